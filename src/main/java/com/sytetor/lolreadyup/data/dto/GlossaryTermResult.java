/*
 * Passes searchId back unchanged, so a listener can tell which search a list of terms answers when
 * several have been started; terms is the list itself, not a copy.
 */
package com.sytetor.lolreadyup.data.dto;

import java.util.List;

/**
 * The terms found by one glossary search, tagged with the id of that search.
 */
public class GlossaryTermResult {

    private int searchId;
    private List<GlossaryTerm> terms;

    public GlossaryTermResult(int searchId, List<GlossaryTerm> terms) {
        this.searchId = searchId;
        this.terms = terms;
    }

    public int getSearchId() {
        return searchId;
    }

    public List<GlossaryTerm> getTerms() {
        return terms;
    }
}
