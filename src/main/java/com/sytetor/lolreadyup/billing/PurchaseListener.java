/*
 * Receives each purchase outcome from BillingManager.purchase, posted to the main thread.
 */
package com.sytetor.lolreadyup.billing;

public interface PurchaseListener {

    void onPurchaseFinished(Feature feature, PurchaseResult result);
}
