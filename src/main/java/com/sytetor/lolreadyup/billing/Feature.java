/*
 * Each constant carries the product id that BillingManager sends to the store and that
 * BillingChecker builds its preference key from.
 */
package com.sytetor.lolreadyup.billing;

/**
 * Features that can be bought in the app store. Each one is sold under its own product id.
 */
public enum Feature {
    AD_FREE("ad_free");

    private String sku;

    Feature(String sku) {
        this.sku = sku;
    }

    /**
     * The product id the store sells this feature under.
     */
    public String getSku() {
        return sku;
    }
}
