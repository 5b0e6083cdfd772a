/*
 * Shows one MoPub interstitial at most once every 20 screen views, counting views in the default
 * SharedPreferences. preload makes the first load request; after each dismissal the listener loads
 * the next ad, so one is usually ready when the count reaches the cap.
 */
package com.sytetor.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class InterstitialManager {
    private MoPubInterstitial interstitial;

    public InterstitialManager(Activity activity) {
        interstitial = new MoPubInterstitial(activity, "YOUR_MOPUB_AD_UNIT_ID");
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                // Reloading on dismissal prepares the ad for the next time the cap is reached.
                InterstitialManager.this.interstitial.load();
            }
        });
    }

    public void onScreenShown(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        final int CAP = 20;

        // The count is stored in preferences, so it carries over between sessions.
        int counter = prefs.getInt("screen_counter_key", 0);
        ++counter;
        // E.g. a stored 19 becomes 20 and meets CAP; if an ad is ready it is shown and the count
        // resets to 0, otherwise 20 is stored and each later screen retries.
        if (counter >= CAP) {
            if (interstitial.isReady()) {
                interstitial.show();
                counter = 0;
            }
        }
        edit.putInt("screen_counter_key", counter);
        // apply writes the new count to disk asynchronously.
        edit.apply();
    }

    public void preload() {
        if(interstitial != null) {
            // The constructor does not load, so the first ad is requested here.
            interstitial.load();
        }
    }
}
