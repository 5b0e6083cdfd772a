// Stand-in for Amazon Mobile Ads' AdError, written for this project from the app's calls (AmazonBanner,
// AmazonInterstitial receive it). It carries the reason a load failed.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
