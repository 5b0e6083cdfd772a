/*
 * Shows a build's name in an editable field with edit, remove and cancel buttons. The build
 * arrives serialized in the fragment arguments and is read back in onCreate. Edit copies the typed
 * name onto that build and hands it to EditBuildActivity, remove shows a yes/no confirmation
 * dialog, and cancel just closes.
 */
package com.sytetor.lolreadyup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sytetor.lolreadyup.EditBuildActivity;
import com.sytetor.lolreadyup.R;
import com.sytetor.lolreadyup.data.dto.Build;

import org.droidparts.widget.ClearableEditText;

/**
 * Dialog that lets the user edit or remove a build. Removing asks the user to confirm
 * first.
 */
public class BuildEditDialog extends androidx.fragment.app.DialogFragment {

    private Build build;

    /**
     * Create a new remove build dialog.
     *
     * @param build The build object.
     * @return Remove build dialog.
     */
    public static BuildEditDialog newInstance(Build build) {
        BuildEditDialog result = new BuildEditDialog();

        Bundle args = new Bundle();

        // The key must match the one read in onCreate, so the dialog has to be created through
        // newInstance; otherwise getArguments() returns null there and onCreate fails.
        args.putSerializable("build_argument", build);

        result.setArguments(args);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect when called before the dialog is built, which is why it sits
        // in onCreate rather than onCreateView.
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);

        this.build = (Build) getArguments().getSerializable("build_argument");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_remove_build, container);

        final ClearableEditText name = v.findViewById(R.id.build_name_edittext);
        // The field starts with the build's current name, so pressing edit without typing keeps
        // that name.
        name.setText(this.build.getName());

        // The edit button stores the typed name on the build and then opens EditBuildActivity
        // with it.
        Button editButton = v.findViewById(R.id.edit_button);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set name, go to edit build activity.

                BuildEditDialog.this.build.setName(name.getText().toString());

                // The build sent here already carries the name typed into the field, because
                // setName runs just before the intent is built.
                Intent intent = new Intent(getActivity(), EditBuildActivity.class);
                intent.putExtra("build_argument", build);
                intent.putExtra("is_my_build_argument", true);

                // The activity, not this fragment, starts EditBuildActivity with request code
                // 1000, so the result is delivered to the host activity's onActivityResult.
                getActivity().startActivityForResult(intent, 1000);

                // Dismissed after the launch, so the dialog is gone when the user returns from
                // editing.
                dismiss();
            }
        });

        Button removeButton = v.findViewById(R.id.remove_button);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Display an "are you sure?" dialog.

                GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(getActivity(),
                        GenericFragmentDialog.GenericFragmentDialogType.INFO_DIALOG_TYPE);
                builder.setTitleRes(R.string.build_remove_confirm_title);
                builder.setMessageRes(R.string.build_remove_confirm_msg);
                builder.setPositiveButton(getString(R.string.yes));
                builder.setNegativeButton(getString(R.string.no));

                // The confirmation is shown under a fixed tag on the activity's fragment manager,
                // so it outlives this dialog.
                GenericFragmentDialog dialog = builder.build();
                dialog.show(getActivity().getSupportFragmentManager(), "remove_build_confirmation_dialog");
            }
        });

        Button cancelButton = v.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
