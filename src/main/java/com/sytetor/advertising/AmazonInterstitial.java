/*
 * Adapts Amazon interstitial ads to MoPub's custom interstitial interface. loadInterstitial keeps
 * MoPub's listener, fails early without the personalized-advertising permission or an "app_id"
 * server extra, then creates an InterstitialAd whose anonymous listener relays load, failure and
 * dismissal. showInterstitial relies on loadInterstitial having created interstitialAd.
 */
package com.sytetor.advertising;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;
import com.sytetor.gdpr.GdprManager;
import com.sytetor.lolreadyup.R;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class AmazonInterstitial extends CustomEventInterstitial {
    private CustomEventInterstitialListener listener;
    private InterstitialAd interstitialAd;

    @Override
    protected void loadInterstitial(
            Context context,
            CustomEventInterstitialListener listener,
            Map<String, Object> localExtras,
            Map<String, String> serverExtras) {

        // Kept in the field for showInterstitial; the anonymous listener below uses the method
        // parameter directly.
        this.listener = listener;

        if(!GdprManager.isPermitted(context.getString(R.string.permission_personalized_advertising))) {
            listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            return;
        }

        if (serverExtras.containsKey("app_id")) {
            AdRegistration.setAppKey(serverExtras.get("app_id"));

            interstitialAd = new InterstitialAd((Activity) context);

            // Collapse and dismissal both become onInterstitialDismissed, expansion is not
            // reported, and every load error becomes NO_FILL.
            interstitialAd.setListener(new AdListener() {
                @Override
                public void onAdLoaded(Ad ad, AdProperties adProperties) { listener.onInterstitialLoaded(); }

                @Override
                public void onAdFailedToLoad(Ad ad, AdError adError) { listener.onInterstitialFailed(MoPubErrorCode.NO_FILL); }

                @Override
                public void onAdExpanded(Ad ad) { }

                @Override
                public void onAdCollapsed(Ad ad) { listener.onInterstitialDismissed(); }

                @Override
                public void onAdDismissed(Ad ad) { listener.onInterstitialDismissed(); }
            });

            interstitialAd.loadAd();
        } else {
            listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
        // interstitialAd is null when loading stopped before it was created; only the listener is
        // detached here.
        if(interstitialAd != null) {
            interstitialAd.setListener(null);
        }
    }

    @Override
    protected void showInterstitial() {
        interstitialAd.showAd();
        // Reported as shown right after showAd returns, not from an Amazon callback.
        listener.onInterstitialShown();
    }

}
