package com.sytetor.gdpr;

/**
 * Called when country detection finishes, or at once when a country is already stored.
 */
public interface CountryListener {
    public void onCountryResolved();
}
