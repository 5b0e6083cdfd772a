/*
 * Dialog fragment whose whole content is described by a Bundle of string-keyed arguments. Builder,
 * or the newProgressDialog and newErrorDialog helpers, writes those keys, and build() attaches
 * them. onCreateDialog reads them back into a GenericDialog.GenericDialogBuilder to choose the
 * layout, title, icon, message, progress state and buttons. Because the setup lives in the
 * arguments, it is rebuilt the same way when the fragment is re-created. Clicks on the positive,
 * neutral and negative buttons reach the hosting activity together with the fragment's tag, so one
 * activity can tell several dialogs apart.
 */
package com.sytetor.lolreadyup.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.sytetor.lolreadyup.R;

public class GenericFragmentDialog extends DialogFragment {
	
	public enum GenericFragmentDialogType {
		INFO_DIALOG_TYPE,
		ERROR_DIALOG_TYPE,
		PROGRESS_DIALOG_TYPE
	}
	
	/**
	 * Implemented by the hosting activity. The tag is the one the dialog was shown with.
	 */
	public interface GenericFragmentDialogListener {
		void onButtonClick(String tag, GenericFragmentDialogButton which);
	}
	
	public enum GenericFragmentDialogButton {
		POSITIVE_BUTTON,
		NEGATIVE_BUTTON,
		NEUTRAL_BUTTON
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
    	GenericDialog.GenericDialogBuilder builder = new GenericDialog.GenericDialogBuilder(getActivity());
    	    	
    	if (args.containsKey("type")) {
			// Builder stores type.toString(), which for an enum without an override is the
			// constant's name, so valueOf maps it back. Without a "type" key, the builder's own
			// default layout is used.
			GenericFragmentDialogType type = GenericFragmentDialogType.valueOf(args.getString("type"));
			switch (type) {
			case INFO_DIALOG_TYPE:
				builder.setLayout(R.layout.fragment_dialog_generic_info);
				break;
			case ERROR_DIALOG_TYPE:
				builder.setLayout(R.layout.fragment_dialog_generic_error);
				break;
			case PROGRESS_DIALOG_TYPE:
				builder.setLayout(R.layout.fragment_dialog_generic_progress);
				break;
			}
		}
    	
    	// A literal title wins over a resource title when both keys are set, and the message below
    	// follows the same rule.
    	if (args.containsKey("title")) {
    		builder.setTitle(args.getString("title"));
    	} else if (args.containsKey("title_res")) { 
    		builder.setTitle(args.getInt("title_res"));
    	}
    	
    	if (args.containsKey("title_image")) {
    		builder.setTitleIcon(args.getInt("title_image"));
    	}
    	
    	if (args.containsKey("message")) {
    		builder.setMessage(args.getString("message"));
    	} else if (args.containsKey("message_res")) { 
    		builder.setMessage(args.getInt("message_res"));
    	}
    	
    	// Applied to the fragment rather than the builder, because DialogFragment controls whether
    	// its dialog can be cancelled.
    	if (args.containsKey("cancelable")) {
    		setCancelable(args.getBoolean("cancelable"));
    	}
    	
    	if (args.containsKey("progress_bar_visible")) {
    		// The indeterminate flag is only read when visibility was given;
    		// Builder.setProgressBar always writes both keys together.
    		builder.setLoading(args.getBoolean("progress_bar_visible"), args.getBoolean("progress_bar_indeterminate"));
    	}
    	
    	// The dismiss button uses the neutral slot and only closes the dialog without notifying
    	// the listener. "neutral_button" below calls the same builder method.
    	if (args.containsKey("dismiss_button")) {
    		builder.setNeutralButton(args.getString("dismiss_button"), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		});
    	}
    	
    	// Each callback casts getActivity()'s result to GenericFragmentDialogListener at click time. If it
    	// does not implement the interface, the click throws ClassCastException.
    	if (args.containsKey("positive_button")) {
    		builder.setPositiveButton(args.getString("positive_button"), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				((GenericFragmentDialogListener) getActivity()).onButtonClick(getTag(), GenericFragmentDialogButton.POSITIVE_BUTTON);
    			}
    		});
    	}
    	
    	if (args.containsKey("neutral_button")) {
    		builder.setNeutralButton(args.getString("neutral_button"), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				((GenericFragmentDialogListener) getActivity()).onButtonClick(getTag(), GenericFragmentDialogButton.NEUTRAL_BUTTON);
    			}
    		});
    	}
    	
    	if (args.containsKey("negative_button")) {
    		builder.setNegativeButton(args.getString("negative_button"), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				((GenericFragmentDialogListener) getActivity()).onButtonClick(getTag(), GenericFragmentDialogButton.NEGATIVE_BUTTON);
    			}
    		});
    	}
    	
		return builder.create();
	}
	
    @Override
    public void onDestroyView() {
    	// Clear the dismiss message so a retained dialog is not dismissed along with its view
    	if (getDialog() != null && getRetainInstance())
    		getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
    
    public static class Builder {
    	/**
    	 * Each Builder wraps a single fragment instance, so calling build() again returns the same
    	 * object with the same arguments Bundle.
    	 */
    	private GenericFragmentDialog dialog;
    	private Bundle arguments;
    	private GenericFragmentDialogType type;
    	
    	public Builder(Context context, GenericFragmentDialogType type) {
    		this.type = type;
    		dialog = new GenericFragmentDialog();
	    	arguments = new Bundle();
	    	// Stored as the enum name so that onCreateDialog can restore it with valueOf.
	    	arguments.putString("type", type.toString());
    	}
    	
    	public Builder setTitleRes(int titleRes) {
    		arguments.putInt("title_res", titleRes);
    		return this;
    	}
    	
    	public Builder setTitle(String title) {
    		arguments.putString("title", title);
    		return this;
    	}
    	
    	public Builder setTitleImage(int titleImage) {
    		arguments.putInt("title_image", titleImage);
    		return this;
    	}
    	
    	public Builder setMessageRes(int messageRes) {
    		arguments.putInt("message_res", messageRes);
    		return this;
    	}
    	
    	public Builder setMessage(String message) {
    		arguments.putString("message", message);
    		return this;
    	}
    	
    	public Builder setProgressBar(boolean visible, boolean indeterminate) {
    		arguments.putBoolean("progress_bar_visible", visible);
    		arguments.putBoolean("progress_bar_indeterminate", indeterminate);
    		return this;
    	}
    	
    	public Builder setCancelable(boolean cancelable) {
    		arguments.putBoolean("cancelable", cancelable);
    		return this;
    	}
    	
    	public Builder setDismissButton(String dismissButton) {
    		arguments.putString("dismiss_button", dismissButton);
    		return this;
    	}
    	
    	public Builder setPositiveButton(String positiveButton) {
    		arguments.putString("positive_button", positiveButton);
    		return this;
    	}
    	
    	public Builder setNeutralButton(String neutralButton) {
    		arguments.putString("neutral_button", neutralButton);
    		return this;
    	}
    	
    	public Builder setNegativeButton(String negativeButton) {
    		arguments.putString("negative_button", negativeButton);
    		return this;
    	}
    	
    	/**
    	 * Attaches the collected arguments to the dialog
    	 * @return the dialog fragment
    	 */
    	public GenericFragmentDialog build() {
    		dialog.setArguments(arguments);
    		return dialog;
    	}
    }
    
    /**
     * Progress dialog: literal message, a visible indeterminate bar, and no buttons. The user
     * cannot cancel it.
     */
    public static GenericFragmentDialog newProgressDialog(Context context, String message) {
    	GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(context, GenericFragmentDialogType.PROGRESS_DIALOG_TYPE);
    	builder.setMessage(message);
    	builder.setProgressBar(true, true);
    	builder.setCancelable(false);
    	return builder.build();
    }
    
    public static GenericFragmentDialog newProgressDialog(Context context, int messageResId) {
    	// The resource is resolved to text first, so the dialog stores a "message" string rather
    	// than "message_res".
    	return newProgressDialog(context, context.getString(messageResId));
    }
    
    public static GenericFragmentDialog newErrorDialog(Context context, String message) {
    	// Error dialog with the error title resource, the error icon, the given message and an OK
    	// dismiss button. "cancelable" is not set, so the DialogFragment default applies.
    	GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(context, GenericFragmentDialogType.ERROR_DIALOG_TYPE);
    	builder.setTitleRes(R.string.error);
    	builder.setTitleImage(R.drawable.inset_error_dialog);
    	builder.setMessage(message);
    	builder.setDismissButton(context.getString(R.string.ok));
    	return builder.build();
    }
    
    public static GenericFragmentDialog newErrorDialog(Context context, int messageResId) {
    	// Resolves the resource to text, like the progress variant, and then uses the string
    	// overload.
    	return newErrorDialog(context, context.getString(messageResId));
    }
    
    /**
     * Same as newErrorDialog(Context, int).
     */
    public static GenericFragmentDialog newErrorDialogFromResId(Context context, int messageResId) {
    	return newErrorDialog(context, context.getString(messageResId));
    }
    
}
