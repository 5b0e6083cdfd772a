// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), written for this project from the
// app's calls (AnalyticsTracker, LoadingActivity, PrivacyCenterActivity). One instance per application; events are
// recorded in a list, only while collection is enabled, and sent nowhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context context;
    /** On unless switched off, as with the real SDK when the manifest does not say otherwise. */
    private volatile boolean collectionEnabled = true;
    private final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new FirebaseAnalytics(application);
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /**
     * Any name is recorded, even null or empty; the real SDK drops events whose names break its
     * rules, such as names over 40 characters.
     */
    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        synchronized (loggedEvents) {
            loggedEvents.add(Pair.create(name, params == null ? new Bundle() : new Bundle(params)));
        }
    }

    /** The events recorded so far (name, parameters), oldest first. */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (loggedEvents) {
            return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
        }
    }
}
