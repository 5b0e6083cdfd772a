// Stand-in for MoPub's MoPubErrorCode, written for this project from the app's calls (the constants AmazonBanner and
// AmazonInterstitial report).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * Only three of the real enum's many codes.
     */
    NO_FILL,
    ADAPTER_CONFIGURATION_ERROR,
    UNSPECIFIED
}
