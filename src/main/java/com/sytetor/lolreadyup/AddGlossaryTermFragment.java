/*
 * Collects a new glossary term, its definition, a long description and an optional attribution
 * from a form, checks them and submits them through an AddGlossaryTerm task for the language
 * passed to newInstance. The task's callback packs the return code into a Message for
 * AddTermHandler, which hands it to showAddTermResult. onResume attaches the fragment and resumes
 * the handler, onPause pauses it and onDestroyView detaches it, so result delivery follows the
 * fragment's lifecycle. A progress dialog shown before submission is found again by its tag and
 * dismissed when the result arrives.
 */
package com.sytetor.lolreadyup;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.sytetor.lolreadyup.data.GameDataManager;
import com.sytetor.lolreadyup.data.SummonerCachedData;
import com.sytetor.lolreadyup.data.dto.GlossaryLanguage;
import com.sytetor.lolreadyup.remote.AddGlossaryTerm;
import com.sytetor.lolreadyup.remote.AddGlossaryTermCallback;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;
import com.sytetor.lolreadyup.ui.PausableMessageHandler;
import com.sytetor.lolreadyup.util.NetworkUtils;

public class AddGlossaryTermFragment extends Fragment {

    /**
     * Argument keys; GlossaryFragment.openAddTerm uses the same literal strings as Intent extra
     * keys.
     */
    private static final String GLOSSARY_STRING_ARGUMENT = "glossary_string_argument";
    private static final String GLOSSARY_LANGUAGE_ARGUMENT = "glossary_language_argument";

    /**
     * Parsed in onCreate from the argument and passed unchanged to the AddGlossaryTerm task.
     */
    private GlossaryLanguage language;

    /**
     * Prefill text for the term field; ignored when null or empty.
     */
    private String initialTerm;

    private AddTermHandler handler = new AddTermHandler();

    /**
     * Routes task results to the fragment; shouldQueue returns true for every message, so all
     * delivery goes through PausableMessageHandler's queue and the pause/resume calls made by the
     * fragment.
     */
    private static class AddTermHandler extends PausableMessageHandler {

        public static final int RESULT = 10;

        /**
         * Set in onResume and cleared in onDestroyView; handleQueued uses it without a null check,
         * so it must be set whenever a queued message is handled.
         */
        protected AddGlossaryTermFragment fragment;

        final void setFragment(AddGlossaryTermFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void handleQueued(Message msg) {
            if (msg.what == AddTermHandler.RESULT) {
                // The return code arrives as its enum name and valueOf restores the constant; a
                // name that matches no constant would throw IllegalArgumentException.
                String rawRC = msg.getData().getString("return_code_argument");
                fragment.showAddTermResult(AddGlossaryTerm.AddGlossaryTermReturnCode.valueOf(rawRC));
            }
        }

        @Override
        protected boolean shouldQueue(Message msg) {
            return true;
        }
    }

    /**
     * Turns the task result into a Message instead of touching the UI, so the dialogs are shown
     * through the handler under its pause rules.
     */
    private AddGlossaryTermCallback callback = new AddGlossaryTermCallback() {

        @Override
        public void onTermAdded(AddGlossaryTerm.AddGlossaryTermReturnCode rc) {
            Message msg = new Message();
            msg.what = AddTermHandler.RESULT;
            Bundle data = new Bundle();
            // name() here pairs with valueOf in handleQueued, and the key string must match on
            // both sides.
            data.putString("return_code_argument", rc.name());
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static AddGlossaryTermFragment newInstance(String term, GlossaryLanguage language) {
        AddGlossaryTermFragment fragment = new AddGlossaryTermFragment();
        Bundle args = new Bundle();
        args.putString(GLOSSARY_STRING_ARGUMENT, term);
        // The language is stored as its string form and onCreate parses it with valueOf, so
        // toString must yield the constant's name.
        args.putSerializable(GLOSSARY_LANGUAGE_ARGUMENT, language.toString());
        fragment.setArguments(args);
        return fragment;
    }

    public AddGlossaryTermFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance.
        initialTerm = getArguments().getString(GLOSSARY_STRING_ARGUMENT);
        String rawLanguage = getArguments().getString(GLOSSARY_LANGUAGE_ARGUMENT);
        language = GlossaryLanguage.valueOf(rawLanguage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attach the fragment before resuming, so handleQueued has a target if resuming delivers
        // queued messages.
        handler.setFragment(this);
        handler.resume();
    }

    @Override
    public void onPause() {
        handler.pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Drop the reference so the handler no longer points at this fragment once its view is
        // gone.
        handler.setFragment(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.fragment_glossary_add_term, container,
                false);

        final EditText termField = root.findViewById(R.id.term_et);

        if (initialTerm != null && !initialTerm.equals("")) {
            termField.setText(initialTerm);
        }

        Button submitButton = root.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read at click time, so each submission sends the text as it is then.
                EditText definitionField = root.findViewById(R.id.definition_et);
                EditText descField = root.findViewById(R.id.description_et);
                CheckBox attrCB = root.findViewById(R.id.attribute_cb);

                String term = termField.getText().toString();
                String definition = definitionField.getText().toString();
                String desc = descField.getText().toString();
                boolean attr = attrCB.isChecked();

                addTerm(term, definition, desc, attr);
            }
        });

        return root;
    }

    /**
     * Runs its checks in a fixed order (term, definition, description, a current summoner when
     * attribution is asked for, then network) and stops at the first failure with one error
     * dialog; for example an empty definition plus an empty description reports only the
     * definition.
     */
    private void addTerm(String term, String definition, String longDescription, boolean attributed) {
        GameDataManager gdm =
                ((LolReadyUpApplication) requireActivity().getApplication())
                        .getGameData();

        SummonerCachedData currentSummoner = gdm.getSummonerRepository().getCurrentSummoner();

        if (term == null || term.equals("")) {
            GenericFragmentDialog.newErrorDialog(requireActivity(),
                    R.string.no_glossary_term_error)
                    .show(requireActivity().getSupportFragmentManager(), "error_dialog");
            return;
        }

        if (definition == null || definition.equals("")) {
            GenericFragmentDialog.newErrorDialog(requireActivity(),
                    R.string.no_glossary_definition_error)
                    .show(requireActivity().getSupportFragmentManager(), "error_dialog");
            return;
        }

        if (longDescription == null || longDescription.equals("")) {
            GenericFragmentDialog.newErrorDialog(requireActivity(),
                    R.string.no_glossary_description_error)
                    .show(requireActivity().getSupportFragmentManager(), "error_dialog");
            return;
        }

        // Only attributed submissions need a summoner; passing this check also guarantees
        // getSummoner() is non-null for the name lookup below.
        if (attributed && (currentSummoner == null || currentSummoner.getSummoner() == null)) {
            GenericFragmentDialog.newErrorDialog(requireActivity(),
                    R.string.no_glossary_user_error)
                    .show(requireActivity().getSupportFragmentManager(), "error_dialog");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(requireActivity())) {
            GenericFragmentDialog.newErrorDialog(requireActivity(),
                    R.string.server_error_connection)
                    .show(requireActivity().getSupportFragmentManager(), "error_dialog");
            return;
        }

        // Unattributed terms send an empty string, never null.
        String attribution = "";
        if (attributed) {
            attribution = currentSummoner.getSummoner().getName();
        }
        String region = gdm.getRegion().getName();

        // The "progress_dialog" tag is how showAddTermResult finds and dismisses this dialog.
        GenericFragmentDialog.newProgressDialog(requireActivity(),
                R.string.adding_term)
                .show(requireActivity().getSupportFragmentManager(), "progress_dialog");

        new AddGlossaryTerm(requireActivity(), term, definition, longDescription,
                attribution, region, language, callback).execute();
    }

    /**
     * Dismisses the progress dialog if it is still present, then shows one dialog per known return
     * code; a code outside the three cases only dismisses the progress dialog.
     */
    private void showAddTermResult(AddGlossaryTerm.AddGlossaryTermReturnCode rc) {
        GenericFragmentDialog progress = (GenericFragmentDialog) requireActivity()
                .getSupportFragmentManager().findFragmentByTag("progress_dialog");
        if (progress != null) {
            progress.dismiss();
        }

        switch (rc) {
            case ADD_GLOSSARY_TERM_RETURN_CODE_SUCCESS:
                GenericFragmentDialog.Builder success =
                        new GenericFragmentDialog.Builder(requireActivity(),
                                GenericFragmentDialog.GenericFragmentDialogType.INFO_DIALOG_TYPE);
                success.setTitleRes(R.string.term_added);
                success.setMessageRes(R.string.term_added_msg);
                success.setNeutralButton(getString(R.string.ok));
                success.build().show(requireActivity().getSupportFragmentManager(),
                        "term_added_dialog");
                break;
            case ADD_GLOSSARY_TERM_RETURN_CODE_ALREADY_EXISTS:
                GenericFragmentDialog.newErrorDialog(requireActivity(),
                        R.string.term_exists_glossary_error)
                        .show(requireActivity().getSupportFragmentManager(), "error_dialog");
                break;
            case ADD_GLOSSARY_TERM_RETURN_CODE_UNKNOWN:
                GenericFragmentDialog.newErrorDialog(requireActivity(),
                        R.string.unknown_glossary_error)
                        .show(requireActivity().getSupportFragmentManager(), "error_dialog");
                break;
        }
    }
}
