/*
 * Shows one rune's icon, name and HTML-stripped short description, plus an OK button that closes
 * the dialog. The rune travels serialized in the fragment arguments. onCreateView reads it back
 * and loads the icon through the application's rune data.
 */
package com.sytetor.lolreadyup.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetor.lolreadyup.LolReadyUpApplication;
import com.sytetor.lolreadyup.R;
import com.sytetor.lolreadyup.data.RuneData;
import com.sytetor.lolreadyup.data.SpellTextFormatter;

import net.rithms.riot.api.endpoints.static_data.dto.ReforgedRune;

/**
 * "Rune Detail" dialog window, displays the rune's icon, name and short description.
 */
public class RuneDetailDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Storing the rune in the arguments Bundle keeps it across fragment re-creation. onCreateView
     * expects it under this key, so the dialog should always be built through this method.
     */
    public static RuneDetailDialog newInstance(ReforgedRune rune) {
        RuneDetailDialog result = new RuneDetailDialog();

        Bundle args = new Bundle();
        args.putSerializable("reforged_rune_argument", rune);
        result.setArguments(args);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before the dialog is created, hence onCreate.
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_reforged_rune_detail, container);

        // getActivity() is non-null while the view is being created, so the cast to the app's
        // Application class is made here rather than earlier.
        LolReadyUpApplication application =
                (LolReadyUpApplication) getActivity().getApplicationContext();

        final RuneData runeData = application.getGameData().getRuneData();

        // Set rune icon.

        ReforgedRune rune = (ReforgedRune) getArguments().getSerializable(
                "reforged_rune_argument");

        ImageView runeImage = v.findViewById(R.id.reforged_rune_iv);

        // The icon is looked up by rune id, not by name.
        Bitmap bm = runeData.loadRuneIcon(rune.getId(), getActivity());
        runeImage.setImageBitmap(bm);

        // Set name of rune

        TextView name = v.findViewById(R.id.reforged_rune_name_tv);
        name.setText(rune.getName());

        // Set description

        TextView description = v.findViewById(R.id.reforged_rune_description_tv);

        // The short description may carry HTML markup, which is stripped so a plain TextView can
        // show it.
        String descriptionText = SpellTextFormatter.stripHtml(rune.getShortDesc());

        description.setText("" + descriptionText);

        // Handle OK button.

        Button okButton = v.findViewById(R.id.ok_button);
        // OK only dismisses; the dialog changes no data.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
