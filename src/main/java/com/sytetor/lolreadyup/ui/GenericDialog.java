/*
 * Provides a themed dialog built on one generic layout, in which the title, icon and buttons are
 * made visible as each is set and the loading indicators switch on and off. A nested builder
 * creates the dialog immediately, and its setters forward to the dialog's show methods and return
 * the builder so calls can be chained. Each of the three buttons runs its optional listener with
 * the matching DialogInterface constant and then dismisses the dialog. The overridden dismiss
 * stops the frame animation when its view is showing before closing.
 */
package com.sytetor.lolreadyup.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytetor.lolreadyup.R;

public class GenericDialog extends Dialog {

    /**
     * The dialog exists from construction onward, so every setter changes it immediately, and each
     * call to create returns that same instance.
     */
    public static class GenericDialogBuilder {

        private GenericDialog dialog;

        public GenericDialogBuilder(Context context) {
            dialog = new GenericDialog(context);
        }

        public GenericDialogBuilder setBackground(int backgroundResource) {
            ((ViewGroup) dialog.findViewById(R.id.dialog_layout)).setBackgroundResource(backgroundResource);
            return this;
        }

        /**
         * Order matters here: replacing the content view drops anything set earlier, and every
         * later setter and dismiss look up ids that the new layout must also contain.
         */
        public GenericDialogBuilder setLayout(int layoutResource) {
            dialog.setContentView(layoutResource);
            return this;
        }
        
        public GenericDialogBuilder setTitle(int titleTextResource) {
            dialog.showTitle(dialog.getContext().getString(titleTextResource));
            return this;
        }

        public GenericDialogBuilder setTitle(String title) {
            dialog.showTitle(title);
            return this;
        }

        public GenericDialogBuilder setTitleIcon(int titleIconResource) {
            dialog.showTitleIcon(dialog.getContext().getResources().getDrawable(titleIconResource));
            return this;
        }

        public GenericDialogBuilder setMessage(int messageTextResource) {
            dialog.showMessage(dialog.getContext().getString(messageTextResource));
            return this;
        }
        
        public GenericDialogBuilder setMessage(String message) {
            dialog.showMessage(message);
            return this;
        }
        
        public GenericDialogBuilder setLoading(boolean show, boolean indeterminate) {
            dialog.showLoading(show, indeterminate);
            return this;
        }

        public GenericDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            dialog.showPositiveButton(text, listener);
            return this;
        }

        public GenericDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            dialog.showNegativeButton(text, listener);
            return this;
        }

        public GenericDialogBuilder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            dialog.showNeutralButton(text, listener);
            return this;
        }

        public GenericDialog create() {
            return dialog;
        }
    }

    public GenericDialog(Context context) {
        // The content view is set here, so the id lookups in the show methods work before the
        // dialog is ever shown.
        super(context, R.style.AppDialogTheme);
        setContentView(R.layout.dialog_generic);
    }

    @Override
    public void dismiss() {
        // If there was an animation running, it doesn't stop automatically
        ImageView pb = findViewById(R.id.pb);
        // The current layout must contain the pb view, and its background must be an
        // AnimationDrawable, or this check or cast throws.
        if (pb.getVisibility() == View.VISIBLE)
            ((AnimationDrawable) pb.getBackground()).stop();

        super.dismiss();
    }

    public void showTitle(String title) {
        TextView titleTv = (TextView) findViewById(R.id.textview_title);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(title);
    }

    public void showTitleIcon(Drawable iconImageDrawable) {
        ImageView iconIv = (ImageView) findViewById(R.id.imageview_title);
        iconIv.setVisibility(View.VISIBLE);
        iconIv.setImageDrawable(iconImageDrawable);
    }

    public void showMessage(String message) {
        TextView messageTv = (TextView) findViewById(R.id.textview_message);
        messageTv.setText(message);
    }

    public void showLoading(boolean show, boolean indeterminate) {

        // Indeterminate mode animates the frame drawable behind the image view. Determinate mode
        // shows the ProgressBar instead. Each call touches only the view for the mode it names.
        if (indeterminate) {
            ImageView pb = findViewById(R.id.pb);

            if (show)
                ((AnimationDrawable) pb.getBackground()).start();

            pb.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            ProgressBar determinate = (ProgressBar) findViewById(R.id.determinate_pb);
            // Progress goes back to 0 on every call, including calls that hide the bar.
            determinate.setProgress(0);
            determinate.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void showPositiveButton(String text, final DialogInterface.OnClickListener onClickListener) {
        Button positiveButton = (Button) findViewById(R.id.btn_positive);
        positiveButton.setVisibility(View.VISIBLE);
        // A second call replaces both the text and the listener, so the last call wins.
        positiveButton.setText(text);
        
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog open. A null
                // listener just closes the dialog.
                if (onClickListener != null)
                    onClickListener.onClick(GenericDialog.this, DialogInterface.BUTTON_POSITIVE);

                dismiss();
            }
        });
    }

    public void showNegativeButton(String text, final DialogInterface.OnClickListener onClickListener) {
        Button negativeButton = (Button) findViewById(R.id.btn_negative);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(text);
        
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works the same way as the positive button, but reports BUTTON_NEGATIVE.
                if (onClickListener != null)
                    onClickListener.onClick(GenericDialog.this, DialogInterface.BUTTON_NEGATIVE);

                dismiss();
            }
        });
    }

    public void showNeutralButton(String text, final DialogInterface.OnClickListener onClickListener) {
        Button neutralButton = (Button) findViewById(R.id.btn_neutral);
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(text);
        
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works the same way as the positive button, but reports BUTTON_NEUTRAL.
                if (onClickListener != null)
                    onClickListener.onClick(GenericDialog.this, DialogInterface.BUTTON_NEUTRAL);

                dismiss();
            }
        });
    }
}
