// Stand-in for Amazon Mobile Ads' AdRegistration, written for this project from the app's calls (AmazonBanner,
// AmazonInterstitial). It keeps the app key and the testing flag; nothing is registered anywhere.
package com.amazon.device.ads;

public class AdRegistration {
    private static volatile String appKey;
    private static volatile boolean testingEnabled;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void enableTesting(boolean enable) {
        testingEnabled = enable;
    }
}
