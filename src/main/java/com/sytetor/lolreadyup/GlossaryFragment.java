/*
 * Searches the glossary as the user types, in the language chosen on a spinner, and lists the
 * matching terms. Each searchTerms call draws a new random searchId and starts a
 * GlossaryTermSearchTask with it; the listener forwards only results whose id still equals
 * searchId, through GlossaryHandler to showResults, so answers to superseded searches are dropped.
 * Tapping a row opens GlossaryDetailsActivity with that term, and when nothing matches an add
 * button opens GlossaryAddTermActivity with the typed text and language. The handler is attached
 * and resumed in onResume, paused in onPause and detached in onDestroyView.
 */
package com.sytetor.lolreadyup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sytetor.lolreadyup.data.dto.GlossaryLanguage;
import com.sytetor.lolreadyup.data.dto.GlossaryTerm;
import com.sytetor.lolreadyup.data.dto.GlossaryTermResult;
import com.sytetor.lolreadyup.remote.GlossaryTermListener;
import com.sytetor.lolreadyup.remote.GlossaryTermSearchTask;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;
import com.sytetor.lolreadyup.ui.PausableMessageHandler;
import com.sytetor.lolreadyup.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GlossaryFragment extends Fragment {

    /**
     * Created in onCreate and used only to draw search ids.
     */
    private Random random;

    /**
     * Position in language_array whose entry equals the current language name; stays 0 when no
     * entry matches.
     */
    private int selectedLanguageIndex = 0;

    /**
     * Id of the latest search; searchTerms replaces it on every call that passes the network
     * check, including an empty query, so a pending task's result is discarded once the field is
     * cleared.
     */
    private int searchId = 0;

    private GlossaryHandler handler = new GlossaryHandler();

    private GlossaryTermAdapter adapter;

    /**
     * Delivers search results to showResults; every message is queued, and the fragment reference
     * must be set when one is handled because it is used without a null check.
     */
    private static class GlossaryHandler extends PausableMessageHandler {

        private static final int RESULT = 10;

        protected GlossaryFragment fragment;

        final void setFragment(GlossaryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void handleQueued(Message msg) {
            if (msg.what == GlossaryHandler.RESULT) {
                // Unchecked cast back to the ArrayList that searchCallback put in the Bundle.
                ArrayList<GlossaryTerm> terms = (ArrayList<GlossaryTerm>) msg.getData()
                        .getSerializable("glossary_terms_argument");
                fragment.showResults(terms);
            }
        }

        @Override
        protected boolean shouldQueue(Message msg) {
            return true;
        }
    }

    private GlossaryTermListener searchCallback = new GlossaryTermListener() {
        @Override
        public void onTermResult(GlossaryTermResult result) {
            // If it's result from the latest fetch
            if (result.getSearchId() == searchId) {
                Message msg = new Message();
                msg.what = GlossaryHandler.RESULT;
                Bundle data = new Bundle();
                // Copying into a new ArrayList gives the Bundle a Serializable list that
                // handleQueued can cast back to ArrayList.
                data.putSerializable(
                        "glossary_terms_argument",
                        new ArrayList<GlossaryTerm>(result.getTerms())
                );
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
    };

    private AdapterView.OnItemSelectedListener languageSelectedListener
            = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Re-runs the search with the current field text when the language changes, and does
            // nothing while the fragment has no view.
            if (getView() != null) {
                EditText term = getView().findViewById(R.id.term_et);
                searchTerms(term.getText().toString(), getView());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment GlossaryFragment.
     */
    public static GlossaryFragment newInstance() {
        return new GlossaryFragment();
    }

    public GlossaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        random = new Random();
    }

    @Override
    public void onResume() {
        super.onResume();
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
        handler.setFragment(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.fragment_glossary, container,
                false);

        EditText term_et = root.findViewById(R.id.term_et);
        term_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not implemented
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Not implemented
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new search, so fast typing launches several tasks and the
                // searchId check keeps only the last one's results.
                searchTerms(s.toString(), root);
            }
        });

        ListView termsLV = root.findViewById(R.id.terms_lv);
        // The adapter is kept in a field so showResults and the row click listener share it.
        termsLV.setAdapter(adapter = new GlossaryTermAdapter(requireActivity()));

        // Build our languages list
        String[] languages = requireActivity().getResources().getStringArray(R.array.language_array);
        String currentLanguage = LanguageUtils.getLanguageName(requireActivity());

        // Configure the language spinner
        Spinner languages_spinner = root.findViewById(R.id.language_spinner);

        // Get the currently selected language
        for (int i = 0; i < languages.length; i++) {
            // The spinner's first position is the entry equal to the current language name; if
            // that is the third entry, selectedLanguageIndex becomes 2.
            if (languages[i].equals(currentLanguage)) {
                selectedLanguageIndex = i;
                break;
            }
        }

        // Set a listener for when a term is clicked
        termsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem reads the adapter's current list, so the position refers to the results
                // on screen.
                GlossaryTerm term = (GlossaryTerm) adapter.getItem(position);
                if (term != null) {
                    Intent intent = new Intent(requireActivity(), GlossaryDetailsActivity.class);
                    intent.putExtra("glossary_term_argument", term);
                    requireActivity().startActivity(intent);
                }
            }
        });


        // Spinner entries: the collapsed view uses black text and the dropdown white, both sized
        // in pixels from normal_font_size.
        ArrayAdapter<String> languagesAdapter =
                new ArrayAdapter<String>(requireActivity(),
                        android.R.layout.simple_spinner_item,
                        languages) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        TextView normal_tv = (TextView) v;
                        normal_tv.setTextColor(Color.BLACK);
                        normal_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimensionPixelSize(R.dimen.normal_font_size));
                        return v;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        TextView dropdown_tv = (TextView) v;
                        dropdown_tv.setTextColor(Color.WHITE);
                        dropdown_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimensionPixelSize(R.dimen.normal_font_size));
                        return v;
                    }
                };

        languages_spinner.setAdapter(languagesAdapter);
        // The selection is set without animation and before the listener is attached below, so
        // setting it does not call languageSelectedListener directly.
        languages_spinner.setSelection(selectedLanguageIndex, false);
        languagesAdapter.notifyDataSetChanged();
        languages_spinner.setOnItemSelectedListener(languageSelectedListener);

        // Initialize the results panel
        TextView terms_status_tv = root.findViewById(R.id.terms_status_tv);
        terms_status_tv.setText(R.string.enter_term_above);

        // Add an On-Click listener to the add button
        Button add_button = root.findViewById(R.id.add_term_button);

        add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddTerm();
            }
        });

        return root;
    }

    /**
     * Maps the spinner position into locale_array, so that array must list locales in the same
     * order as language_array; it uses getView() without a check, so it must run while the view
     * exists, as it does from the add button.
     */
    public void openAddTerm() {
        EditText term_et = getView().findViewById(R.id.term_et);
        String term = term_et.getText().toString();

        if (term == null) {
            term = "";
        }

        Spinner langSpinner = getView().findViewById(R.id.language_spinner);
        String[] localeNames = requireActivity().getResources()
                .getStringArray(R.array.locale_array);
        GlossaryLanguage language =
                GlossaryLanguage.localeToGlossaryLanguage(localeNames[langSpinner.getSelectedItemPosition()]);

        Intent intent = new Intent(requireActivity(), GlossaryAddTermActivity.class);
        intent.putExtra("glossary_string_argument", term);
        intent.putExtra("glossary_language_argument", language.toString());
        requireActivity().startActivity(intent);
    }

    /**
     * Without network it only shows an error dialog and leaves searchId unchanged. Otherwise it
     * picks the locale at the spinner position and draws a new searchId; a non-empty term hides
     * the list, status panel and add button and starts the task, while an empty term hides the
     * progress view and shows the enter-term prompt without querying.
     */
    private void searchTerms(String term, View root) {
        if (!NetworkUtils.isNetworkAvailable(requireActivity())) {
            GenericFragmentDialog.newErrorDialog(requireActivity(),
                    R.string.server_error_connection)
                    .show(requireActivity().getSupportFragmentManager(), "error_dialog");
            return;
        }

        ImageView progress = root.findViewById(R.id.terms_pb);
        AnimationDrawable throb = (AnimationDrawable) progress.getBackground();
        throb.start();

        ListView termsLV = root.findViewById(R.id.terms_lv);
        ViewGroup terms_status_layout = root.findViewById(R.id.terms_status_layout);
        TextView terms_status_tv = root.findViewById(R.id.terms_status_tv);
        Button add_button = getView().findViewById(R.id.add_term_button);

        Spinner langSpinner = root.findViewById(R.id.language_spinner);
        String[] localeNames = requireActivity().getResources()
                .getStringArray(R.array.locale_array);
        String locale = localeNames[langSpinner.getSelectedItemPosition()];

        // nextInt(Integer.MAX_VALUE) gives a value from 0 to Integer.MAX_VALUE - 1, which
        // searchCallback compares against each result's id.
        searchId = random.nextInt(Integer.MAX_VALUE);
        if (term.length() > 0) {
            progress.setVisibility(View.VISIBLE);
            termsLV.setVisibility(View.GONE);
            terms_status_layout.setVisibility(View.GONE);
            add_button.setVisibility(View.GONE);
            GlossaryTermSearchTask task = new GlossaryTermSearchTask(
                    requireActivity(), searchCallback,
                    term,
                    GlossaryLanguage.localeToGlossaryLanguage(locale),
                    searchId
            );
            task.execute();
        } else {
            progress.setVisibility(View.GONE);
            termsLV.setVisibility(View.GONE);
            terms_status_layout.setVisibility(View.VISIBLE);
            add_button.setVisibility(View.GONE);
            terms_status_tv.setText(R.string.enter_term_above);
        }
    }

    /**
     * Stops the throbber and either fills the list or, for an empty result, shows the not-found
     * message with the add button; with results, the status panel stays hidden as searchTerms left
     * it.
     */
    private void showResults(List<GlossaryTerm> terms) {
        ImageView progress = getView().findViewById(R.id.terms_pb);
        ListView termsLV = getView().findViewById(R.id.terms_lv);
        ViewGroup terms_status_layout = getView().findViewById(R.id.terms_status_layout);
        Button add_button = getView().findViewById(R.id.add_term_button);

        AnimationDrawable throb = (AnimationDrawable) progress.getBackground();
        throb.stop();
        progress.setVisibility(View.GONE);

        if (terms.size() > 0) {
            termsLV.setVisibility(View.VISIBLE);
            adapter.setTerms(terms);
        } else {
            TextView terms_status_tv = getView().findViewById(R.id.terms_status_tv);
            terms_status_tv.setText(R.string.term_not_found);
            terms_status_layout.setVisibility(View.VISIBLE);
            add_button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the list currently shown; it starts empty, so the ListView has no rows until the first
     * setTerms.
     */
    private class GlossaryTermAdapter extends BaseAdapter {

        private Context context;

        private List<GlossaryTerm> terms;

        public GlossaryTermAdapter(Context context) {
            super();
            this.terms = new ArrayList<GlossaryTerm>();
            this.context = context;
        }

        @Override
        public int getCount() {
            return terms.size();
        }

        @Override
        public Object getItem(int position) {
            return terms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener goes by position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            View row = convertView;

            // A recycled row is reused when the ListView passes one; otherwise a new row is
            // inflated.
            if (row == null) {
                row = mInflater.inflate(R.layout.view_glossary_listview_row, parent, false);
            }

            // Get the model
            GlossaryTerm term = terms.get(position);

            // Set the term view
            TextView term_tv = (TextView) row.findViewById(R.id.term_tv);
            term_tv.setText(term.getTerm());

            // Set the definition view
            TextView definition_tv = (TextView) row.findViewById(R.id.definition_tv);
            definition_tv.setText(term.getShortDescription());

            return row;
        }

        public void setTerms(List<GlossaryTerm> terms) {
            // Keeps the given list itself rather than a copy, and notifyDataSetChanged makes the
            // ListView redraw from it.
            this.terms = terms;
            notifyDataSetChanged();
        }
    }
}
