/*
 * Checks the loading screen's rules using preference values set before launch: the saved data
 * version, the app version that saved it, and the chosen language. A launch passes through consent
 * when it is asked and then reaches the update dialog. A system property makes downloads fail, so
 * each case ends on the error dialog without real data. recordRequests collects the addresses
 * requested, which the language test searches for the expected locale.
 */
package com.sytetor.lolreadyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the loading screen: when it asks to update, what it saves, which data locale it asks for. */
@RunWith(RobolectricTestRunner.class)
public class LoadingRulesTest {
    private final AppHost host = new AppHost();
    /**
     * The app's default preferences, which the loading screen reads and writes; each test fills
     * them in before starting.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);

    @After
    public void end() {
        host.closeAll();
        // Cleared after each test, so a test that fails partway leaves downloads working for the
        // next test.
        System.clearProperty("standin.offline");
    }

    /** The saved data version matches but an older app saved it: update. The app version is noted at once, the
     *  data version only after a good download, so a failed one leaves the old version for the next start. */
    @Test
    public void anAppUpdateAsksForTheDataAgainAndAFailedDownloadKeepsTheOldVersion() {
        // welcome_fragment_shown skips the welcome step. The saved app version differs from the
        // running 3.0.2, which brings the update prompt even though version_key matches.
        prefs.edit().putBoolean("welcome_fragment_shown", true).putString("version_key", "9.24.1")
                .putString("current_app_version", "3.0.1").commit();
        host.start(host.launcherIntent());
        host.waitFor(() -> host.view(R.id.buttonAcceptCard) != null, 20_000);
        host.answerConsent(true);
        host.waitFor(() -> host.view(R.id.btn_positive) != null, 20_000);
        assertTrue(host.text().contains(host.app.getString(R.string.update_available)));
        assertEquals("3.0.2", prefs.getString("current_app_version", ""));

        // Set only after the dialog is up, so only the download fails and the version check does
        // not.
        System.setProperty("standin.offline", "true");
        host.click(R.id.btn_positive);
        host.waitFor(() -> host.text().contains(host.app.getString(R.string.update_error_msg)), 20_000);
        host.click(R.id.btn_neutral);
        // After the error the app closes its last screen.
        host.waitFor(() -> host.top() == null, 5_000);
        assertEquals("9.24.1", prefs.getString("version_key", ""));
    }

    /** The download asks for the data of the app's language: de_DE, es_MX for any Spanish, pt_BR for any
     *  Portuguese, ja_JP, and en_US for a language the app has no data for. */
    @Test
    public void theDownloadAsksForTheDataOfTheAppLanguage() {
        List<String> requests = host.recordRequests();
        prefs.edit().putBoolean("welcome_fragment_shown", true).commit();
        // Each pair is the app language and the locale folder expected in the request path; zh has
        // no data of its own, so it gets en_US.
        String[][] cases = {{"de", "de_DE"}, {"es", "es_MX"}, {"pt", "pt_BR"}, {"ja", "ja_JP"}, {"zh", "en_US"}};
        for (String[] c : cases) {
            prefs.edit().putString("current_language", c[0]).commit();
            host.start(host.launcherIntent());
            host.waitFor(() -> host.view(R.id.btn_positive) != null || host.view(R.id.buttonAcceptCard) != null, 20_000);
            // Consent may or may not be asked, so it is answered only when its button is present.
            if (host.view(R.id.buttonAcceptCard) != null) host.answerConsent(true);
            host.waitFor(() -> host.view(R.id.btn_positive) != null, 20_000);
            System.setProperty("standin.offline", "true");
            host.click(R.id.btn_positive);
            host.waitFor(() -> host.view(R.id.btn_neutral) != null, 20_000);
            host.click(R.id.btn_neutral);
            // Cleared on every round, so the next launch reaches the update dialog before
            // downloads are cut off again.
            System.clearProperty("standin.offline");
            assertTrue(c[0], requests.contains("https://data.app-resources.example:8443/data/9.24.1/" + c[1] + "/champions/champions.json"));
        }
    }
}
