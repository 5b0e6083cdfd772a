/*
 * Walks the app's launch paths through AppHost. On a first run it goes from the welcome screen
 * through consent and the data download to the title screen. A later launch reuses the saved
 * files, and offline launches are tried with and without saved data. System properties such as
 * standin.offline change what a launch meets. Each test clears them in finally, since they are
 * JVM-wide and would otherwise leak into later tests.
 */
package com.sytetor.lolreadyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sytetor.lolreadyup.data.GameDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.rithms.riot.constant.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final AppHost host = new AppHost();

    /**
     * Closes whatever each test left open, so the next test starts again from the launcher.
     */
    @After
    public void end() {
        host.closeAll();
    }

    /** Launcher -> welcome (lists, unknown then known name) -> consent -> update -> download -> title. */
    @Test
    public void firstRunSetsUpAndDownloadsTheData() {
        host.start(host.launcherIntent());
        host.waitFor(() -> host.top() instanceof WelcomeActivity, 10_000);
        Spinner regions = (Spinner) host.view(R.id.welcome_dialog_region_spinner);
        Spinner languages = (Spinner) host.view(R.id.welcome_dialog_language_spinner);
        // The region list has one entry per Platform value, with North America preselected; ten
        // languages are offered, with English preselected.
        assertEquals(Platform.values().length, regions.getCount());
        assertEquals("North America", regions.getSelectedItem());
        assertEquals(10, languages.getCount());
        assertEquals("English", languages.getSelectedItem());

        EditText name = (EditText) host.view(R.id.welcome_dialog_summoner_edittext);
        assertEquals(InputType.TYPE_CLASS_TEXT, name.getInputType() & InputType.TYPE_MASK_CLASS); // a text keyboard
        name.setText("Nobody Here");
        // An unknown name comes first. The not-found dialog's neutral button must leave the user
        // on the welcome screen to try again.
        host.click(R.id.welcome_dialog_ready_button);
        String notFound = host.app.getString(R.string.dialog_summoner_not_found);
        host.waitFor(() -> host.text().contains(notFound), 10_000);
        host.click(R.id.btn_neutral);
        assertTrue(host.top() instanceof WelcomeActivity);

        // The name is typed in lower case, yet the stored summoner carries the spelling
        // ReadyPlayer, so the lookup does not depend on case.
        name.setText("readyplayer");
        host.click(R.id.welcome_dialog_ready_button);
        // The consent card appears on the loading screen, and answerConsent(true) accepts it
        // before the update prompt.
        host.waitFor(() -> host.top() instanceof LoadingActivity && host.view(R.id.buttonAcceptCard) != null, 20_000);
        GameDataManager data = ((LolReadyUpApplication) host.app).getGameData();
        assertEquals("ReadyPlayer", data.getSummonerRepository().getCurrentSummoner().getSummoner().getName());
        host.answerConsent(true);
        host.waitFor(() -> host.view(R.id.btn_positive) != null, 20_000);
        assertTrue(host.text().contains(host.app.getString(R.string.update_available)));
        // The watcher is attached before the update is accepted, so every progress message of the
        // loading text view is recorded. The loop below checks only that each message appears, not
        // their order.
        List<String> progress = new ArrayList<>();
        ((TextView) host.top().findViewById(R.id.loading_message_textview)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                progress.add(s.toString());
            }
        });
        host.click(R.id.btn_positive);
        host.waitFor(() -> host.top() instanceof TitleActivity, 60_000);
        for (int step : new int[] {R.string.updating_champions, R.string.updating_item_images,
                R.string.updating_summoner_spells, R.string.update_complete, R.string.loading_rune_data}) {
            assertTrue(progress.contains(host.app.getString(step)));
        }

        // The download lands under filesDir/resources, and version_key records the data version
        // that was fetched.
        File res = new File(host.app.getFilesDir(), "resources");
        assertTrue(new File(res, "champions/champions.json").isFile());
        assertTrue(new File(res, "items/item_3031.png").isFile());
        assertEquals("9.24.1", PreferenceManager.getDefaultSharedPreferences(host.app).getString("version_key", ""));
        assertTrue(data.isLoaded());
        // Twelve champions must be loaded exactly, while items and spells are checked only against
        // lower bounds.
        assertEquals(12, data.getChampionData().getChampionIds().size());
        assertTrue(data.getItemData().getAllItems().size() >= 10);
        assertTrue(data.getSummonerSpellData().getSpellNames().size() >= 5);
        for (long path : new long[] {8000, 8100, 8200}) assertNotNull(data.getRuneData().getRunePath(path));
    }

    /** A relaunch in a new process loads the saved data without a download; a new server version asks first. */
    @Test
    public void laterRunLoadsTheSavedDataAndANewVersionAsksToUpdate() {
        host.startToTitle();
        File json = new File(host.app.getFilesDir(), "resources/champions/champions.json");
        // Sets a marker timestamp. If the relaunch rewrote champions.json, its modification time
        // would change, so reading 1000 afterwards means the saved file was used without a
        // download. setLastModified returns false where it cannot set the time, hence the assert.
        assertTrue(json.setLastModified(1000));
        host.newProcess();
        host.start(host.launcherIntent());
        host.waitFor(() -> host.top() instanceof TitleActivity, 20_000);
        assertEquals(1000, json.lastModified());
        assertTrue(data().isLoaded());

        // A server version different from the saved 9.24.1 makes the launch offer an update
        // instead of going on to the title screen.
        System.setProperty("standin.data.version", "9.25.1");
        try {
            host.newProcess();
            host.start(host.launcherIntent());
            host.waitFor(() -> host.view(R.id.btn_positive) != null, 20_000);
            assertTrue(host.text().contains(host.app.getString(R.string.update_available)));
        } finally {
            System.clearProperty("standin.data.version");
        }
    }

    /** No key: the offline prompt; No quits, Yes goes on with the saved data. */
    @Test
    public void offlineWithSavedDataAsksThenQuitsOrGoesOn() {
        host.startToTitle();
        String keyError = host.app.getString(R.string.key_error_msg);
        // With standin.offline set, the launch cannot reach the server and shows the key error
        // prompt.
        System.setProperty("standin.offline", "true");
        try {
            host.newProcess();
            host.start(host.launcherIntent());
            host.waitFor(() -> host.text().contains(keyError), 20_000);
            // The negative answer closes the app, so no activity is left on top.
            host.click(R.id.btn_negative);
            host.waitFor(() -> host.top() == null, 5_000);

            host.start(host.launcherIntent());
            host.waitFor(() -> host.text().contains(keyError), 20_000);
            // The positive answer goes on offline with the data that startToTitle saved, the same
            // twelve champions.
            host.click(R.id.btn_positive);
            host.waitFor(() -> host.top() instanceof TitleActivity, 20_000);
            assertEquals(12, data().getChampionData().getChampionIds().size());
        } finally {
            System.clearProperty("standin.offline");
        }
    }

    /** No server and no saved data: after the consent (country unknown) and the offline prompt, the abort dialog. */
    @Test
    public void offlineFirstRunEndsWithTheAbortDialog() {
        System.setProperty("standin.offline", "true");
        try {
            host.start(host.launcherIntent());
            host.waitFor(() -> host.top() instanceof WelcomeActivity, 10_000);
            // The ready button is pressed with the name field left empty, and it still leads to
            // the consent card.
            host.click(R.id.welcome_dialog_ready_button);
            host.waitFor(() -> host.view(R.id.buttonAcceptCard) != null, 20_000);
            host.answerConsent(true);
            host.waitFor(() -> host.view(R.id.btn_positive) != null, 20_000);
            assertTrue(host.text().contains(host.app.getString(R.string.key_error_msg)));
            // With no saved data, going on leads to the abort dialog. Its neutral button closes
            // the app with nothing loaded.
            host.click(R.id.btn_positive);
            host.waitFor(() -> host.text().contains(host.app.getString(R.string.connection_error_abort)), 20_000);
            host.click(R.id.btn_neutral);
            host.waitFor(() -> host.top() == null, 5_000);
            assertFalse(data().isLoaded());
        } finally {
            System.clearProperty("standin.offline");
        }
    }

    private GameDataManager data() {
        return ((LolReadyUpApplication) host.app).getGameData();
    }
}
