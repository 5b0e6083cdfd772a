/*
 * Wraps the StoreStandIn calls for setup, purchase and ownership. startSetup and purchase ask
 * StoreStandIn synchronously on the calling thread, then post the answer to the main looper. The
 * answer goes to whichever listener is set when the posted runnable runs, so a listener set after
 * the call but before that moment still receives it. isPurchased answers directly and uses no
 * listener.
 */
package com.sytetor.lolreadyup.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import billing.StoreStandIn;

/**
 * Talks to the app store's billing service: sets up the connection, buys features and reports
 * which ones the user owns. Answers arrive later on the main thread, through the listeners.
 */
public class BillingManager {
    private BillingStateListener billingStateListener;
    private PurchaseListener purchaseListener;
    /**
     * Bound to the main looper, so listener calls run on the main thread whichever thread called
     * in.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public void setBillingStateListener(BillingStateListener listener) {
        billingStateListener = listener;
    }

    public void setPurchaseListener(PurchaseListener listener) {
        purchaseListener = listener;
    }

    /**
     * Connects to the store and reads the prices of the features. The listener set at the time
     * the answer arrives is told whether billing is available.
     */
    public void startSetup(Activity activity) {
        final boolean available = StoreStandIn.isAvailable();
        // When the store is unavailable no prices are read; features never priced keep returning
        // "" from BillingChecker.getPrice.
        if (available) {
            for (Feature feature : Feature.values()) {
                String price = StoreStandIn.getPrice(feature.getSku());
                // A null price leaves any earlier price for that feature in place.
                if (price != null) {
                    BillingChecker.setPrice(feature, price);
                }
            }
        }
        // Posted whether or not billing is available, so a set listener hears exactly once per
        // startSetup call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (billingStateListener != null) {
                    billingStateListener.onSetupFinished(available);
                }
            }
        });
    }

    /**
     * The store keeps no connection that is tied to the activity, so nothing is resumed.
     */
    public void resume() {
    }

    /**
     * The store keeps no connection that is tied to the activity, so nothing is paused.
     */
    public void pause() {
    }

    /**
     * Purchases do not go through an activity of the store, so no result belongs to billing.
     *
     * @return true if the result was billing's own
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Asks the store to sell the feature. A feature that was bought before answers ALREADY_OWNED;
     * a purchase that is not paid answers FAILED.
     */
    public void purchase(final Feature feature) {
        final PurchaseResult result;
        // Every answer other than ALREADY_OWNED is reported as FAILED.
        if (StoreStandIn.purchase(feature.getSku()) == StoreStandIn.Answer.ALREADY_OWNED) {
            result = PurchaseResult.ALREADY_OWNED;
        } else {
            result = PurchaseResult.FAILED;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseFinished(feature, result);
                }
            }
        });
    }

    /**
     * Asks the store whether the user owns the feature.
     */
    public boolean isPurchased(Feature feature) {
        return StoreStandIn.isOwned(feature.getSku());
    }
}
