// Stand-in for Amazon Mobile Ads' Ad (what its listener callbacks name as the source), written for this project from
// the app's calls (AmazonBanner, AmazonInterstitial).
package com.amazon.device.ads;

public interface Ad {
}
