/*
 * Shows one GlossaryTerm read from its arguments: the term, its short and long descriptions, and
 * an attribution line built from the author name and region.
 */
package com.sytetor.lolreadyup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sytetor.lolreadyup.data.dto.GlossaryTerm;

public class GlossaryDetailsFragment extends Fragment {
    private static final String GLOSSARY_TERM_ARGUMENT = "glossary_term_argument";

    private GlossaryTerm term;

    /**
     * The term is stored as a Serializable argument, so GlossaryTerm must stay serializable for
     * onCreate to read it back.
     */
    public static GlossaryDetailsFragment newInstance(GlossaryTerm term) {
        GlossaryDetailsFragment fragment = new GlossaryDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(GLOSSARY_TERM_ARGUMENT, term);
        fragment.setArguments(args);
        return fragment;
    }

    public GlossaryDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here; a fragment built without newInstance would fail.
        term = (GlossaryTerm) getArguments().getSerializable(GLOSSARY_TERM_ARGUMENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_glossary_details, container,
                false);

        TextView term_tv = root.findViewById(R.id.term_tv);
        term_tv.setText(term.getTerm());

        TextView short_desc_tv = root.findViewById(R.id.short_description_tv);
        short_desc_tv.setText(term.getShortDescription());

        TextView long_desc_tv = root.findViewById(R.id.long_description_tv);
        long_desc_tv.setText(term.getLongDescription());

        // A null or empty attribution falls back to the anonymous string resource.
        String attribution = term.getAttribution();
        if (attribution == null || attribution.equals("")) {
            attribution = getString(R.string.anonymous);
        }

        TextView attr_tv = root.findViewById(R.id.attribution_message_tv);
        // Produces text such as "- name (AB)" for region "ab"; the region is uppercased without a
        // null check, so it must be present.
        attr_tv.setText(String.format(
                "- %s (%s)",
                attribution,
                term.getAttributionRegion().toUpperCase()
        ));

        return root;
    }
}
