/*
 * Each call builds a new BillingManager, with no listeners set and no state shared between
 * managers.
 */
package com.sytetor.lolreadyup.billing;

/**
 * Hands out the billing manager for the app store.
 */
public class BillingProvider {

    public static BillingManager getBillingManager() {
        return new BillingManager();
    }
}
