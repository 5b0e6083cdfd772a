// Stand-in for MoPub's banner view (MoPubView), written for this project from the app's calls (AdFragment). It is an
// empty frame: it keeps the ad unit, activity and receiver state it is given, and loads and shows no ad.
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private String adUnitId;
    private Activity activity;
    private boolean screenStateReceiverRegistered;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Serves no ad: the view stays empty. */
    public void loadAd() {
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only sets a flag; the real view registers a receiver for screen on and off.
     */
    public void registerScreenStateBroadcastReceiver() {
        screenStateReceiverRegistered = true;
    }

    public void unregisterScreenStateBroadcastReceiver() {
        screenStateReceiverRegistered = false;
    }
}
