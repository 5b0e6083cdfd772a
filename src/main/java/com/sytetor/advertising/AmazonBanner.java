/*
 * Adapts Amazon banner ads to MoPub's custom banner interface, so MoPub can ask this class for a
 * 320x50 banner and get load, expand and collapse events back. loadBanner keeps MoPub's listener,
 * stops if GdprManager does not permit personalized advertising, and needs an "app_id" server
 * extra before it builds and loads an AdLayout. The class is the AdLayout's own AdListener, so the
 * Amazon callbacks below report through the saved listener. onInvalidate detaches and destroys the
 * layout.
 */
package com.sytetor.advertising;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.sytetor.gdpr.GdprManager;
import com.sytetor.lolreadyup.R;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class AmazonBanner extends CustomEventBanner implements AdListener {
    private CustomEventBanner.CustomEventBannerListener listener;
    private AdLayout adLayout;

    @Override
    protected void loadBanner(
            Context context,
            CustomEventBanner.CustomEventBannerListener listener,
            Map<String, Object> localExtras,
            Map<String, String> serverExtras) {

        // Saved first because every Amazon callback below reports through this field.
        this.listener = listener;

        // Fails before any Amazon SDK call, so no app key is set and no layout is made without
        // permission.
        if(!GdprManager.isPermitted(context.getString(R.string.permission_personalized_advertising))) {
            listener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
            return;
        }

        if (serverExtras.containsKey("app_id")) {
            AdRegistration.setAppKey(serverExtras.get("app_id"));

            // Converts the fixed 320x50 dp size to pixels, e.g. density 2.0 gives a 640x100 px
            // layout, centred by Gravity.CENTER in a FrameLayout parent.
            float density = context.getApplicationContext().getResources().getDisplayMetrics().density;

            // The cast requires the caller's context to be an Activity; any other Context throws
            // ClassCastException.
            adLayout = new AdLayout((Activity)context, AdSize.SIZE_320x50);
            adLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    (int)(320 * density),
                    (int)(50 * density),
                    Gravity.CENTER));
            adLayout.setTimeout(5000);

            // Registering this object routes the load result to onAdLoaded or onAdFailedToLoad
            // below.
            adLayout.setListener(this);

            AdRegistration.enableTesting(false);

            AdTargetingOptions adOptions = new AdTargetingOptions()
                    .setAdvancedOption("ec","100000");

            adLayout.loadAd(adOptions);
        } else {
            // No AdLayout is created on this path, so MoPub is told the adapter is misconfigured.
            listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }

    }

    @Override
    protected void onInvalidate() {
        // adLayout is null when loadBanner returned early or was never called.
        if (adLayout == null) {
            return;
        }
        // Detaching the listener first stops late Amazon callbacks from reaching MoPub after
        // invalidation.
        adLayout.setListener(null);
        adLayout.destroy();
        adLayout = null;
    }

    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
        // Hands MoPub the same AdLayout view built in loadBanner as the banner to display.
        listener.onBannerLoaded(adLayout);
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError adError) {
        // Every Amazon load error becomes NO_FILL; the AdError details are not passed on.
        listener.onBannerFailed(MoPubErrorCode.NO_FILL);
    }

    @Override
    public void onAdCollapsed(Ad ad) {
        listener.onBannerCollapsed();
    }

    @Override
    public void onAdDismissed(Ad ad) {
        // Dismissal is reported to MoPub as a collapse, the same as onAdCollapsed.
        listener.onBannerCollapsed();
    }

    @Override
    public void onAdExpanded(Ad ad) {
        listener.onBannerExpanded();
    }

}
