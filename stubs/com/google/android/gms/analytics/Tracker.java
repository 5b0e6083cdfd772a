// Stand-in for Google Analytics v4's Tracker, written for this project from the app's calls (AnalyticsTracker,
// LolReadyUpApplication, PrivacyCenterActivity). Hits are recorded in a list instead of being sent; none are kept
// while the app is opted out (GoogleAnalytics.setAppOptOut).
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    /** Values set on the tracker, added to every hit: "&tid" tracking id, "&cid" client id, "&cd" screen name. */
    private final Map<String, String> values = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        values.put("&tid", trackingId);
        values.put("&cid", GoogleAnalytics.CLIENT_ID);
    }

    public String get(String key) {
        return values.get(key);
    }

    public void setScreenName(String screenName) {
        values.put("&cd", screenName);
    }

    /** Records the hit together with the tracker's values, unless the app is opted out. */
    public void send(Map<String, String> params) {
        if (analytics.getAppOptOut()) {
            return;
        }
        Map<String, String> hit = new HashMap<>(values);
        hit.putAll(params);
        synchronized (sentHits) {
            sentHits.add(hit);
        }
    }

    /** The hits recorded so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return Collections.unmodifiableList(new ArrayList<>(sentHits));
        }
    }
}
