/*
 * Builds the about dialog. onCreate sets a frameless dialog style. onCreateView fills the layout
 * with the app name and the installed version name, and wires the close button to dismiss.
 */
package com.sytetor.lolreadyup.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sytetor.lolreadyup.R;

/**
 * Shows the app's name and version.
 */
public class AboutDialogFragment extends DialogFragment {

    /**
     * Takes no arguments, so the fragment has nothing to keep in a Bundle.
     */
    public static AboutDialogFragment newInstance() {
        return new AboutDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created; later calls do not
        // change it.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.dialog_about, container);

        ((TextView) v.findViewById(R.id.about_dialog_app_name_text)).setText(R.string.app_name);

        // The version is the one the package was installed with
        String versionName = "";
        // versionName stays "" if the lookup fails, so the text shows the version format with an
        // empty value.
        try {
            versionName = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) v.findViewById(R.id.about_dialog_version_text))
                .setText(String.format(getString(R.string.about_version), versionName));

        Button closeButton = (Button) v.findViewById(R.id.about_dialog_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
