// Stand-in for Amazon Mobile Ads' InterstitialAd, written for this project from the app's calls (AmazonInterstitial).
// No ads are served: every load is reported to the listener as failed, on the main thread, and there is never an ad
// to show.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public InterstitialAd(Activity activity) {
        this.activity = activity;
    }

    /** Null detaches the listener; a failure still pending then reaches no one. */
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(InterstitialAd.this, new AdError("no ad: stand-in"));
                }
            }
        });
        return true;
    }

    /** False: no ad was ever loaded, so nothing is shown. */
    public boolean showAd() {
        return false;
    }
}
