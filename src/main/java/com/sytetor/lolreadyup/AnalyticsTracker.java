package com.sytetor.lolreadyup;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.sytetor.gdpr.GdprManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Each report goes to three backends, and only inside GdprManager.whenPermitted for
 * "app_analytics". When that isn't permitted, nothing is sent anywhere.
 */
public class AnalyticsTracker {
    /**
     * Reports a screen view to Google Analytics, Firebase Analytics and Facebook Analytics,
     * when "app_analytics" is permitted.
     * @param context  The context to use for retrieving analytics trackers.
     * @param screenName  The screen name to report.
     */
    public static void trackScreen(final Context context, final String screenName) {
        GdprManager.whenPermitted("app_analytics", new Runnable() {
            @Override
            public void run() {
                LolReadyUpApplication application = (LolReadyUpApplication)context.getApplicationContext();
                Tracker analytics = application.getAnalyticsTracker();

                // Set the screen on the tracker before sending the hit, so the hit is recorded for
                // this screen.
                analytics.setScreenName(screenName);
                analytics.send((new HitBuilders.ScreenViewBuilder()).build());

                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", screenName);
                firebaseAnalytics.logEvent("screen_view", bundle);

                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                Bundle params = new Bundle();
                params.putString("screen", screenName);
                logger.logEvent("screen_view", params);
            }
        });
    }

    /**
     * Reports an event to Google Analytics, Firebase Analytics and Facebook Analytics,
     * when "app_analytics" is permitted.
     * @param context  The context to use for retrieving analytics trackers.
     * @param category  The category of the event.
     * @param action  The action of the event.
     * @param label  The label of the event.
     */
    public static void trackEvent(final Context context, final String category, final String action, final String label) {
        GdprManager.whenPermitted("app_analytics", new Runnable() {
            @Override
            public void run() {
                LolReadyUpApplication application = (LolReadyUpApplication)context.getApplicationContext();
                Tracker analytics = application.getAnalyticsTracker();

                // For Firebase and Facebook below, category becomes the event name itself. Action
                // and label travel as parameters: item_category and item_name for Firebase, action
                // and label for Facebook.
                analytics.send((new HitBuilders.EventBuilder()).setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build());

                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                bundle.putString("item_category", action);
                bundle.putString("item_name", label);
                firebaseAnalytics.logEvent(category, bundle);

                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                Bundle params = new Bundle();
                params.putString("action", action);
                params.putString("label", label);
                logger.logEvent(category, params);
            }
        });
    }

    /**
     * Reports an event with a value to Google Analytics, Firebase Analytics and Facebook Analytics,
     * when "app_analytics" is permitted.
     * @param context  The context to use for retrieving analytics trackers.
     * @param category  The category of the event.
     * @param action  The action of the event.
     * @param label  The label of the event.
     * @param value  The value of the event.
     */
    public static void trackValueEvent(final Context context, final String category, final String action, final String label, final int value) {
        GdprManager.whenPermitted("app_analytics", new Runnable() {
            @Override
            public void run() {
                LolReadyUpApplication application = (LolReadyUpApplication) context.getApplicationContext();
                Tracker analytics = application.getAnalyticsTracker();

                analytics.send((new HitBuilders.TimingBuilder())
                        .setCategory(category)
                        .setValue(value)
                        .setVariable(action)
                        .setLabel(label)
                        .build());

                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                bundle.putString("item_category", action);
                bundle.putString("item_name", label);
                // Firebase receives the value as a long. Facebook receives it as the event's
                // value-to-sum, widened to double.
                bundle.putLong("value", value);
                firebaseAnalytics.logEvent(category, bundle);

                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                Bundle params = new Bundle();
                params.putString("action", action);
                params.putString("label", label);
                logger.logEvent(category, value, params);
            }
        });
    }
}
