// Stand-in for Google Analytics v4's HitBuilders, written for this project from the app's calls (AnalyticsTracker).
// Each builder makes the parameter map of one hit ("&t" hit type, then its own keys).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Only the setters the app calls are here; the real builders also have, for example,
 * EventBuilder.setValue and the generic set and setCustomDimension.
 */
public class HitBuilders {
    static class HitBuilder {
        final Map<String, String> hit = new HashMap<>();

        HitBuilder(String hitType) {
            hit.put("&t", hitType);
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("&el", label);
            return this;
        }
    }

    public static class TimingBuilder extends HitBuilder {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            hit.put("&utc", category);
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            hit.put("&utv", variable);
            return this;
        }

        public TimingBuilder setValue(long value) {
            hit.put("&utt", Long.toString(value));
            return this;
        }

        public TimingBuilder setLabel(String label) {
            hit.put("&utl", label);
            return this;
        }
    }
}
