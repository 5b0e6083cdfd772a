// Stand-in for Amazon Mobile Ads' AdTargetingOptions, written for this project from the app's calls (AmazonBanner).
// It keeps the options it is given.
package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Map;

public class AdTargetingOptions {
    private final Map<String, String> advancedOptions = new HashMap<>();

    public AdTargetingOptions setAdvancedOption(String key, String value) {
        advancedOptions.put(key, value);
        return this;
    }
}
