/*
 * Checks the consent step of the first run for both country answers the server can give. For a
 * country in the list, LoadingActivity shows cards that must each be answered before Done appears.
 * Otherwise both consents are granted and no cards show. Each test ends on the title screen and
 * then checks that Firebase, the app's analytics tracker and the Facebook SDK's automatic logging
 * follow the analytics answer. The country and the answers are read from the default
 * SharedPreferences the app writes to.
 */
package com.sytetor.lolreadyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The consent asked on the first run, by the country the stand-in server answers for the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ConsentTest {
    private final AppHost host = new AppHost();
    /**
     * These are the same default preferences the app writes the country and the consent answers
     * to.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);

    /**
     * Returns the events recorded by the FirebaseAnalytics instance for this application.
     */
    private List<Pair<String, android.os.Bundle>> firebaseEvents() {
        return FirebaseAnalytics.getInstance(host.app).getLoggedEvents();
    }

    @Test
    public void inTheListEachCardIsAnsweredBeforeDoneAndDeclinedAnalyticsSendsNothing() {
        host.start(host.launcherIntent());
        host.waitFor(() -> host.top() instanceof WelcomeActivity, 10_000);
        host.click(R.id.welcome_dialog_ready_button);
        // The card buttons appear only after the server has answered with the country, so the wait
        // allows up to 20 s.
        host.waitFor(() -> host.top() instanceof LoadingActivity && host.view(R.id.buttonAcceptCard) != null, 20_000);
        assertEquals("DE", prefs.getString("UserCountry", null));
        assertTrue(host.text().contains(host.app.getString(R.string.personalized_advertising)));
        assertTrue(host.text().contains(host.app.getString(R.string.app_analytics)));
        // Done stays hidden until every card has an answer.
        assertNull(host.view(R.id.buttonDone));
        host.top().recreate(); // turned: the same dialog stays, once
        host.settle(100);
        // After recreation the consent title must appear exactly once, so the dialog is kept and
        // not shown a second time.
        assertEquals(1, Collections.frequency(host.text(), host.app.getString(R.string.gdpr_consent_title, "LoL Ready Up")));

        // The first buttonAcceptCard found belongs to the first card.
        host.view(R.id.buttonAcceptCard).performClick(); // the first card: personalized advertising
        host.settle(100);
        assertNull(host.view(R.id.buttonDone));
        List<View> decline = host.views(R.id.buttonDeclineCard);
        // Each card has its own decline button, and the last one in the list belongs to the second
        // card.
        decline.get(decline.size() - 1).performClick(); // the second card: app analytics
        host.settle(100);
        assertTrue(prefs.getBoolean("personalized_advertising", false));
        assertFalse(prefs.getBoolean("app_analytics", true));
        host.click(R.id.buttonDone);
        // Done stores HasNotSeenDialog as false, which marks the consent as already asked.
        assertFalse(prefs.getBoolean("HasNotSeenDialog", true));

        // Another dialog with a positive button comes before the title screen, and it has to be
        // accepted.
        host.waitFor(() -> host.view(R.id.btn_positive) != null, 20_000);
        host.click(R.id.btn_positive);
        host.waitFor(() -> host.top() instanceof TitleActivity, 60_000);
        // Analytics was declined, so Firebase logged nothing, the tracker sent no hits and
        // automatic logging is off, even though advertising was accepted.
        assertTrue(firebaseEvents().isEmpty());
        assertTrue(((LolReadyUpApplication) host.app).getAnalyticsTracker().getSentHits().isEmpty());
        assertFalse(com.facebook.FacebookSdk.getAutoLogAppEventsEnabled());
    }

    @Test
    public void outsideTheListBothAreGrantedWithoutADialogAndAnalyticsRuns() {
        // Set before the start so the server answers with a different country. It is cleared in
        // finally so later tests get the default answer even if this one fails.
        System.setProperty("standin.country.address", "10.0.0.1");
        try {
            host.start(host.launcherIntent());
            host.waitFor(() -> host.top() instanceof WelcomeActivity, 10_000);
            // The first LoadingActivity asked the server; the answer comes while the welcome screen is up.
            host.waitFor(() -> "US".equals(prefs.getString("UserCountry", null)), 5_000);
            host.click(R.id.welcome_dialog_ready_button);
            host.waitFor(() -> host.view(R.id.btn_positive) != null, 20_000);
            // No cards are shown, yet both consent preferences read as granted.
            assertNull(host.view(R.id.buttonAcceptCard));
            assertTrue(prefs.getBoolean("personalized_advertising", false));
            assertTrue(prefs.getBoolean("app_analytics", false));
            host.click(R.id.btn_positive);
            host.waitFor(() -> host.top() instanceof TitleActivity, 60_000);
        } finally {
            System.clearProperty("standin.country.address");
        }
        boolean titleTracked = false;
        for (Pair<String, android.os.Bundle> e : firebaseEvents()) {
            // Scans all logged events because their order is not fixed. The |= keeps the flag true
            // once a title-screen event is found.
            titleTracked |= TitleActivity.class.getName().equals(e.second.getString("screen_name"));
        }
        assertTrue(titleTracked);
        boolean titleHit = false;
        for (Map<String, String> hit : ((LolReadyUpApplication) host.app).getAnalyticsTracker().getSentHits()) {
            // A hit counts when its "&cd" value is the title activity's class name.
            titleHit |= TitleActivity.class.getName().equals(hit.get("&cd"));
        }
        assertTrue(titleHit);
        assertTrue(com.facebook.FacebookSdk.getAutoLogAppEventsEnabled());
    }
}
