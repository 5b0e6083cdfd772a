/*
 * Receives the outcome of BillingManager.startSetup, which is delivered on the main thread.
 */
package com.sytetor.lolreadyup.billing;

public interface BillingStateListener {

    /**
     * Called once the store connection is set up; available is false when billing cannot be used.
     */
    void onSetupFinished(boolean available);
}
