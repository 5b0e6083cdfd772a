/*
 * Dialog for saving a Build under a name the user picks, or for handing the build to
 * EditBuildActivity first. newInstance stores the build in the fragment arguments under
 * "build_argument", onCreate reads it back, and onCreateView fills the name field from it. Save
 * and Edit both copy the field text into the build before they act. Save then adds the build to
 * the app's BuildCache, unless that name is already taken, and shows a success or an error dialog.
 */
package com.sytetor.lolreadyup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.sytetor.lolreadyup.EditBuildActivity;
import com.sytetor.lolreadyup.LolReadyUpApplication;
import com.sytetor.lolreadyup.R;
import com.sytetor.lolreadyup.data.BuildCache;
import com.sytetor.lolreadyup.data.dto.Build;

import org.droidparts.widget.ClearableEditText;

public class AddBuildDialog extends DialogFragment {

	private Build build;
	
	public static AddBuildDialog newInstance(Build build) {
		AddBuildDialog f = new AddBuildDialog();

        // Supply build input as an argument.
		Bundle args = new Bundle();
		args.putSerializable("build_argument", build);
        f.setArguments(args);

        return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Dialog style and theme
	    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
	    // Reading from the arguments lets the build survive fragment re-creation, and doing it in
	    // onCreate means it is set before onCreateView fills in the name.
	    build = (Build) getArguments().getSerializable("build_argument");
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_add_build, container);
		
		// Final so the click listeners below can reach the same BuildCache.
		final BuildCache buildCache = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getUserData();
		
		final ClearableEditText nameEditText = (ClearableEditText) v.findViewById(R.id.build_name_edittext);
		nameEditText.setText(build.getName());

		Button saveButton = (Button) v.findViewById(R.id.save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameEditText.getText().toString();
				// The name goes onto the build before the duplicate check, so a rejected name
				// still stays on the build object.
				build.setName(name);
				// A name that already exists blocks the save. This branch does not dismiss, so the
				// user can change the name and try again.
				if (buildCache.hasBuildNamed(name)) {
					GenericFragmentDialog dialog = GenericFragmentDialog.newErrorDialog(getActivity(), R.string.build_exists_error);
					dialog.show(getActivity().getSupportFragmentManager(), "add_build_error_dialog");
				} else {
					buildCache.addBuild(build);
					// This dialog closes first, and the success dialog is then shown through the
					// activity's fragment manager rather than this fragment's.
					dismiss();
					GenericFragmentDialog.Builder dialogBuilder = new GenericFragmentDialog.Builder(getActivity(), GenericFragmentDialog.GenericFragmentDialogType.INFO_DIALOG_TYPE);
					dialogBuilder.setTitleRes(R.string.build_added);
					dialogBuilder.setMessageRes(R.string.build_added_successfully);
					dialogBuilder.setDismissButton(getString(R.string.ok));
					GenericFragmentDialog dialog = dialogBuilder.build();
					dialog.show(getActivity().getSupportFragmentManager(), "add_build_success_dialog");
				}
			}			
		});

		Button editButton = (Button) v.findViewById(R.id.edit_button);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameEditText.getText().toString();
				build.setName(name);
				Intent intent = new Intent(getActivity(), EditBuildActivity.class);
				// The build goes into the intent under the same key that newInstance uses for the
				// fragment arguments.
				intent.putExtra("build_argument", build);
				intent.putExtra("is_my_build_argument", false);
				// Started through getActivity() rather than this fragment, so the result for request code
				// 1000 is delivered there.
				getActivity().startActivityForResult(intent, 1000);
				dismiss();
			}
		});
		
		Button cancelButton = (Button) v.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return v;
	}
}
