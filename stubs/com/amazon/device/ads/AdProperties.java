// Stand-in for Amazon Mobile Ads' AdProperties, written for this project from the app's calls (a parameter type of
// AdListener.onAdLoaded). The stand-ins never load an ad, so none is ever made.
package com.amazon.device.ads;

public class AdProperties {
    AdProperties() {
    }
}
