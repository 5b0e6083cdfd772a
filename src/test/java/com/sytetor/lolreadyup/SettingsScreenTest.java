/*
 * Checks the settings screen end to end through AppHost. Each test reaches SettingsActivity from
 * the title screen's menu and changes a control as a user would. It answers the confirmation
 * dialog, then reads the stored preferences and the GameDataManager state. The language test also
 * relaunches through the launcher intent, to see the stored setting applied at the next start.
 */
package com.sytetor.lolreadyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.sytetor.lolreadyup.data.GameDataManager;
import com.sytetor.lolreadyup.data.SummonerRepository;
import com.sytetor.lolreadyup.data.dto.Build;

import java.util.Arrays;

import net.rithms.riot.constant.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsScreenTest {
    private final AppHost host = new AppHost();

    /** The summoner dialog of the settings screen: name, OK, and the button shows the summoner found. */
    private void setYourSummoner(String name) {
        // The lookup runs asynchronously. The method waits up to ten seconds until the button
        // shows the name and the dialog's OK button is gone, which only a name found in the
        // current region satisfies.
        host.click(R.id.summoner_button);
        ((EditText) host.view(R.id.summoner_edittext)).setText(name);
        host.click(R.id.ok_button);
        host.waitFor(() -> name.equals(((Button) host.view(R.id.summoner_button)).getText().toString())
                && host.view(R.id.ok_button) == null, 10_000);
    }

    @Test
    public void regionChangeClearsTheSummonerDataAndTheNewRegionIsUsed() {
        host.startToTitle();
        host.menu(R.id.btn_settings);
        assertTrue(host.top() instanceof SettingsActivity);
        assertTrue(host.text().contains("North America"));
        setYourSummoner("ReadyPlayer");

        GameDataManager data = ((LolReadyUpApplication) host.app).getGameData();
        SummonerRepository summoners = data.getSummonerRepository();
        // A favourite, a saved build and the cache file are set up here, so the region change
        // below has something of each kind to clear.
        summoners.addFavorite(summoners.getCurrentSummoner());
        Build build = new Build();
        build.setName("My Annie");
        data.getUserData().addBuild(build);
        assertTrue(host.app.getFileStreamPath("summoner_data_cache.json").exists());

        // The user picks Europe West and confirms. (setSelection(int) would be told to the listener twice under
        // Robolectric: once by its shadow, once by the spinner itself; the two-argument form only by the spinner.)
        ((Spinner) host.view(R.id.region_spinner)).setSelection(Arrays.asList(Platform.values()).indexOf(Platform.EUW), false);
        // The new region is not applied until the confirmation dialog's positive button is
        // pressed.
        host.waitFor(() -> host.view(R.id.btn_positive) != null, 5_000);
        assertTrue(host.text().contains(host.app.getString(R.string.dialog_change_region_msg)));
        host.click(R.id.btn_positive);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        assertEquals("EUW", prefs.getString("region_key", null));
        assertEquals(Platform.EUW, data.getRegion());
        // The summoner key is kept in the preferences but emptied, not removed.
        assertEquals("", prefs.getString("your_summoner_key", null));
        assertTrue(summoners.getFavoriteIds().isEmpty());
        assertFalse(host.app.getFileStreamPath("summoner_data_cache.json").exists());
        assertTrue(data.getUserData().getBuilds().isEmpty());
        // With no summoner set, the button falls back to the summoner_not_set text.
        assertEquals(host.app.getString(R.string.summoner_not_set), ((Button) host.view(R.id.summoner_button)).getText().toString());
        assertTrue(host.text().contains("Europe West"));

        // Summoners are now looked up on Europe West.
        setYourSummoner("Nordlicht");
        // The id now carries the euw prefix, which shows the lookup went to the newly chosen
        // region.
        assertEquals("euw-s01", prefs.getString("your_summoner_key", null));
    }

    @Test
    public void languageAndMutedMusicTakeEffectAtTheNextStart() {
        host.startToTitle();
        host.menu(R.id.btn_settings);
        // The mute checkbox takes effect at once, without any dialog, as the preference check
        // further down shows.
        host.click(R.id.mute_music_checkbox);
        assertTrue(((CheckBox) host.view(R.id.mute_music_checkbox)).isChecked());

        ((Spinner) host.view(R.id.language_spinner)).setSelection(1, false); // Deutsch
        host.waitFor(() -> host.view(R.id.btn_positive) != null, 5_000);
        assertTrue(host.text().contains(host.app.getString(R.string.language_change_confirmation)));
        // Confirming stores the language code and shows a warning that the change applies only
        // after a restart.
        host.click(R.id.btn_positive);
        assertTrue(host.text().contains(host.app.getString(R.string.language_change_warning)));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        assertEquals("de", prefs.getString("current_language", null));
        assertTrue(prefs.getBoolean("mute_loading_music", false));

        // Next start: the data is downloaded again, now in German, with the music off.
        host.newProcess();
        host.start(host.launcherIntent());
        host.waitFor(() -> host.view(R.id.btn_positive) != null, 20_000);
        LoadingActivity loading = (LoadingActivity) host.top();
        // The loading screen's private backgroundMusic player is read by reflection. With mute
        // stored, it must not be playing.
        assertFalse(ReflectionHelpers.<android.media.MediaPlayer>getField(loading, "backgroundMusic").isPlaying());
        host.click(R.id.btn_positive);
        host.waitFor(() -> host.top() instanceof TitleActivity, 60_000);
        // A German title for champion id 1 shows that the new download used the stored language.
        assertEquals("das Glutkind", ((LolReadyUpApplication) host.app).getGameData().getChampionData().getChampion(1).getTitle());
    }
}
