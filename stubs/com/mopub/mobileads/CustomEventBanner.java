// Stand-in for MoPub's CustomEventBanner (the base of a mediation adapter for banners), written for this project from
// the app's calls (AmazonBanner overrides it). Nothing here loads adapters: MoPub's mediation is not rebuilt.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class CustomEventBanner {
    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerExpanded();

        void onBannerCollapsed();
    }

    protected abstract void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
                                       Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();
}
