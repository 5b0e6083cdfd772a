// Stand-in for Amazon Mobile Ads' banner view (AdLayout), written for this project from the app's calls
// (AmazonBanner). It is an empty frame: no ads are served, so every load is reported to the listener as failed, on
// the main thread.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
    private final AdSize adSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int timeout;
    private AdListener listener;
    private AdTargetingOptions targetingOptions;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
        this.adSize = adSize;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** Null detaches the listener; a failure still pending then reaches no one. */
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        this.targetingOptions = options;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdLayout.this, new AdError("no ad: stand-in"));
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
