// Stand-in for Amazon Mobile Ads' AdListener, written for this project from the app's calls (AmazonBanner,
// AmazonInterstitial implement it).
package com.amazon.device.ads;

public interface AdListener {
    void onAdLoaded(Ad ad, AdProperties adProperties);

    void onAdFailedToLoad(Ad ad, AdError adError);

    void onAdExpanded(Ad ad);

    void onAdCollapsed(Ad ad);

    void onAdDismissed(Ad ad);
}
