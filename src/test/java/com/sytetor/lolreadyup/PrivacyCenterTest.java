/*
 * Opens the privacy center from the title menu and checks its permission rows, last-modified time
 * and policy link. It then declines consent and checks that the choice reaches the preferences and
 * the analytics and ad SDKs. rows flattens each row into name|state|data, so whole rows compare as
 * strings. The analytics event count is taken before the change and compared at the end, to show
 * no screens are reported once consent is declined.
 */
package com.sytetor.lolreadyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.common.MoPub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PrivacyCenterTest {
    private final AppHost host = new AppHost();

    /** Each row of the list: name, state, data. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ViewGroup list = (ViewGroup) host.view(R.id.itemList);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.textViewPermissionName)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.textViewState)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.textViewData)).getText());
        }
        return rows;
    }

    @Test
    public void showsEachPermissionAndChangingConsentAppliesTheAnswers() {
        host.startToTitle();
        host.menu(R.id.btn_privacy);
        assertTrue(host.top() instanceof PrivacyCenterActivity);
        // The advertising ID arrives after the first layout, so the test waits for it before
        // reading the rows.
        host.waitFor(() -> rows().toString().contains("Advertising ID: "), 5_000);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        // The client id and the device's Android ID that the analytics row is expected to list.
        String gaClientId = ((LolReadyUpApplication) host.app).getAnalyticsTracker().get("&cid");
        String androidId = Settings.Secure.getString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID);
        List<String> rows = rows();
        assertEquals(2, rows.size());
        // The exclusive or means exactly one of the two rows is the advertising row, in either
        // order, with a 36-character id.
        assertTrue(rows.toString(), rows.get(0).matches("Personalized advertising\\|Accepted\\|Advertising ID: [0-9a-f-]{36}")
                ^ rows.get(1).matches("Personalized advertising\\|Accepted\\|Advertising ID: [0-9a-f-]{36}"));
        assertTrue(rows.contains("App analytics|Accepted|Google Analytics: " + gaClientId + "\nCrashlytics: " + androidId));
        // Formats the saved LastModified milliseconds in the pattern the screen is expected to
        // use.
        assertEquals(new SimpleDateFormat("MMM d, y 'at' h:mma").format(new Date(prefs.getLong("LastModified", 0))),
                ((TextView) host.view(R.id.textViewLastModified)).getText().toString());

        host.view(R.id.buttonPrivacyPolicy).performClick();
        Intent policy = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://www.example-app.example/privacy/app", policy.getDataString());

        // The count is taken before declining, and the final check expects no new events after it.
        int events = FirebaseAnalytics.getInstance(host.app).getLoggedEvents().size();
        host.click(R.id.buttonChangeConsent);
        assertTrue(host.text().contains(host.app.getString(R.string.personalized_advertising)));
        // Declining leaves both rows Declined with empty data and shows a restart recommendation.
        host.answerConsent(false);
        assertTrue(host.text().contains(host.app.getString(R.string.restart_recommended_msg)));
        assertTrue(rows().contains("Personalized advertising|Declined|"));
        assertTrue(rows().contains("App analytics|Declined|"));
        assertFalse(prefs.getBoolean("personalized_advertising", true));
        assertFalse(prefs.getBoolean("app_analytics", true));
        // Each SDK is told of the refusal: analytics opts out, automatic event logging is off, and
        // the ad SDK is marked as under GDPR.
        assertTrue(GoogleAnalytics.getInstance(host.app).getAppOptOut());
        assertFalse(com.facebook.FacebookSdk.getAutoLogAppEventsEnabled());
        assertEquals(Boolean.TRUE, MoPub.getPersonalInformationManager().gdprApplies());

        // Back on the title screen, no screen is reported any more.
        host.click(R.id.btn_neutral);
        // Finishing the privacy screen returns to the title screen, which would log a screen view
        // if reporting were still on.
        host.top().finish();
        host.waitFor(() -> host.top() instanceof TitleActivity, 5_000);
        assertEquals(events, FirebaseAnalytics.getInstance(host.app).getLoggedEvents().size());
    }
}
