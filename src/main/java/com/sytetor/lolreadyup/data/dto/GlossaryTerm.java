/*
 * Holds one glossary entry as a Jackson bean. GlossaryTermSearchTask reads a JSON array of these
 * through the no-argument constructor and setters, and the Serializable form lets an entry be
 * passed on as it is.
 */
package com.sytetor.lolreadyup.data.dto;

import java.io.Serializable;

/**
 * A glossary entry as the glossary server sends it.
 */
public class GlossaryTerm implements Serializable {

    private static final long serialVersionUID = 1L;

    private String term;
    /**
     * The short and long descriptions are the values that AddGlossaryTerm sends as definition and
     * description.
     */
    private String shortDescription;
    private String longDescription;
    /** Summoner name of the author; null or empty when anonymous. */
    private String attribution;
    /** Region short name of the author, e.g. "na". */
    private String attributionRegion;

    /**
     * Jackson needs this no-argument constructor to build each term before setting its properties.
     */
    public GlossaryTerm() {

    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getAttribution() {
        return attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public String getAttributionRegion() {
        return attributionRegion;
    }

    public void setAttributionRegion(String attributionRegion) {
        this.attributionRegion = attributionRegion;
    }
}
