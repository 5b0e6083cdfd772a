// Stand-in for Amazon Mobile Ads' AdSize, written for this project from the app's calls (AmazonBanner uses
// SIZE_320x50).
package com.amazon.device.ads;

public class AdSize {
    public static final AdSize SIZE_320x50 = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
