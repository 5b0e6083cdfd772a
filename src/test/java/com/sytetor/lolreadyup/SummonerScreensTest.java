/*
 * Exercises the Summoners tab and the profile, match, live-game and runes screens it opens,
 * against the NA data the server serves. Tests drive the UI through AppHost and a few helpers.
 * search types a name and sends the search action, tab switches profile tabs, back presses back
 * and settles, and text and texts read TextViews by id. The standin.riot.data property points the
 * server at another data folder for a single step and is cleared in finally right after. The fixed
 * screen qualifier keeps the number of list rows on screen the same from run to run.
 */
package com.sytetor.lolreadyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sytetor.lolreadyup.data.SummonerRepository;
import com.sytetor.lolreadyup.data.dto.Build;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Summoners tab and the screens it opens, against the game-server stand-in's NA data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SummonerScreensTest {
    private final AppHost host = new AppHost();

    @After
    public void end() {
        host.closeAll();
    }

    @Test
    public void searchOpensTheProfileOrShowsTheServersAnswer() throws Exception {
        host.startToTitle();
        assertTakesText(host.view(R.id.summoner_et));
        search("Nobody Here");
        assertTrue(host.text().contains(host.app.getString(R.string.dialog_summoner_not_found)));
        host.click(R.id.btn_neutral);

        // A file holding only an opening bracket and brace is cut-off JSON. With standin.riot.data
        // pointing at its folder, the summoner lookup fails on the server's side.
        File broken = new File("target/broken-riot/na/summoners.json");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "[{".getBytes());
        System.setProperty("standin.riot.data", "target/broken-riot");
        try {
            // The property is cleared as soon as the search has answered, so the dialog check and
            // the next search use the normal data.
            search("ReadyPlayer");
        } finally {
            System.clearProperty("standin.riot.data");
        }
        assertTrue(host.text().contains(host.app.getString(R.string.riot_side_server_error)));
        host.click(R.id.btn_neutral);

        // A lower-case search still finds the summoner, and the profile receives its id through
        // the summoner_id_argument extra.
        search("readyplayer");
        assertTrue(host.top() instanceof ContentActivity);
        assertEquals("na-s01", host.top().getIntent().getStringExtra("summoner_id_argument"));
        assertEquals("ReadyPlayer", text(R.id.summoner_name_tv));
    }

    @Test
    public void yourSummonerFromTheTabAndFavoritesFromTheProfileMenu() {
        host.startToTitle();
        // With no summoner set, tapping the layout opens the summoner dialog. Once a summoner is
        // set, the same tap opens that summoner's profile instead.
        host.click(R.id.your_summoner_layout);
        assertTakesText(host.view(R.id.summoner_edittext));
        ((EditText) host.view(R.id.summoner_edittext)).setText("ReadyPlayer");
        host.click(R.id.ok_button);
        host.waitFor(() -> host.view(R.id.summoner_edittext) == null, 10_000);
        assertEquals("ReadyPlayer", text(R.id.your_summoner_name_tv));
        assertEquals("na-s01", repository().getCurrentSummonerId());
        host.click(R.id.your_summoner_layout);
        host.waitFor(() -> host.top() instanceof ContentActivity, 10_000);
        assertEquals("na-s01", host.top().getIntent().getStringExtra("summoner_id_argument"));
        back();

        search("Sable Rook");
        assertFalse(favoriteItem().isChecked());
        // The star is toggled by handing the options menu's favourite item straight to
        // onOptionsItemSelected.
        host.top().onOptionsItemSelected(favoriteItem());
        back();
        // Back on the title list, the new favourite is shown as the only entry.
        host.waitFor(() -> texts(R.id.summoner_name_tv).equals(Collections.singletonList("Sable Rook")), 5_000);
        host.clickText("Sable Rook");
        host.waitFor(() -> host.top() instanceof ContentActivity, 10_000);
        assertEquals("na-s09", host.top().getIntent().getStringExtra("summoner_id_argument"));
        assertTrue(favoriteItem().isChecked());
        host.top().onOptionsItemSelected(favoriteItem());
        back();
        // Unstarring empties both the list on screen and the repository's favourite ids.
        host.waitFor(() -> texts(R.id.summoner_name_tv).isEmpty(), 5_000);
        assertEquals(Collections.emptyList(), repository().getFavoriteIds());

        // a profile whose data could not be fetched: the star is tapped before any data is there
        System.setProperty("standin.riot.data", "target/no-riot-data");
        try {
            host.start(new android.content.Intent(host.app, ContentActivity.class).putExtra("summoner_id_argument", "na-s05"));
            host.settle(200);
        } finally {
            System.clearProperty("standin.riot.data");
        }
        // Starring a profile that has no data must neither close the screen nor add a favourite.
        host.top().onOptionsItemSelected(favoriteItem());
        host.settle(50);
        assertTrue(host.top() instanceof ContentActivity);
        assertEquals(Collections.emptyList(), repository().getFavoriteIds());
    }

    @Test
    public void storedSummonerIsFetchedAtStartAndChangedInSettings() {
        // left by an earlier run: the id is stored, its data is not in the cache
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("your_summoner_key", "na-s02").commit();
        // The id was written with commit before startup, so it is already stored when the app
        // starts. Its name appears only once the fetch finishes, hence the wait.
        host.startToTitle();
        host.waitFor(() -> "Nightfall".equals(text(R.id.your_summoner_name_tv)), 10_000);

        // Selects the action bar's home item through the shadow activity, after which the settings
        // button can be clicked.
        shadowOf(host.top()).clickMenuItem(android.R.id.home);
        host.click(R.id.btn_settings);
        host.waitFor(() -> host.top() instanceof SettingsActivity, 5_000);
        host.click(R.id.summoner_button);
        // The dialog opens holding the current summoner's name.
        assertEquals("Nightfall", text(R.id.summoner_edittext));
        ((EditText) host.view(R.id.summoner_edittext)).setText("Ashen Arrow");
        host.click(R.id.ok_button);
        host.waitFor(() -> "Ashen Arrow".equals(text(R.id.summoner_button)), 10_000);
        back();
        assertEquals("Ashen Arrow", text(R.id.your_summoner_name_tv));
        // Changing the summoner in settings updates both the tab's name and the repository's
        // current id.
        assertEquals("na-s03", repository().getCurrentSummonerId());
    }

    @Test
    public void statsTabShowsIconLevelRanksAndTopMasteries() {
        host.startToTitle();
        search("ReadyPlayer");
        assertEquals("ReadyPlayer", text(R.id.summoner_name_tv));
        assertEquals("LEVEL 142", text(R.id.summoner_level_tv));
        assertEquals("Platinum II", text(R.id.ranked_solo_division_tv));
        assertEquals("64 LP", text(R.id.ranked_solo_lp_tv));
        assertEquals("Gold I", text(R.id.ranked_team_5v5_division_tv));
        // The team queue row has no LP view; its miniseries layout holds three children instead.
        assertNull(host.view(R.id.ranked_team_5v5_lp_tv));
        assertEquals(3, ((ViewGroup) host.view(R.id.ranked_team_5v5_miniseries_layout)).getChildCount());
        // Top masteries are listed five deep, highest points first.
        assertEquals(Arrays.asList("Jinx", "Ashe", "Thresh", "Teemo", "Lux"), texts(R.id.top_champion_name_tv));
        assertEquals(Arrays.asList("412330", "158004", "61870", "30125", "14210"), texts(R.id.top_champion_points_tv));
        ImageView icon = (ImageView) host.view(R.id.profile_icon_iv);
        // The icon is loaded asynchronously, so the test waits for a drawable before checking
        // where it came from.
        host.waitFor(() -> icon.getDrawable() != null, 5_000);
        assertEquals(-1, shadowOf(icon.getDrawable()).getCreatedFromResId()); // downloaded, not the fallback
    }

    @Test
    public void matchHistoryNewestFirstOpensDetailsAndAPlayersBuild() {
        host.startToTitle();
        search("ReadyPlayer");
        back();
        // the list as it may come back: oldest first
        Collections.reverse(repository().getSummoner("na-s01").getRecentGames());
        search("ReadyPlayer");
        // Tab 0 is the match history.
        tab(0);
        // the rows that fit on the screen
        assertEquals(Arrays.asList("KDA: 9/3/7", "KDA: 4/4/4", "KDA: 6/2/8", "KDA: 6/6/13"), texts(R.id.match_kda_tv));
        assertEquals(Arrays.asList("Victory", "Defeat", "Victory", "Defeat"), texts(R.id.match_outcome_tv));
        assertEquals(Arrays.asList("Ranked Solo/Duo", "Ranked Solo/Duo", "Ranked Flex", "ARAM"), texts(R.id.match_queue_tv));
        for (int id : new int[] {R.id.match_champion_icon_iv, R.id.match_summoner_spell_1_iv, R.id.match_item_0_iv, R.id.match_item_6_iv}) {
            assertNotNull(((ImageView) host.view(id)).getDrawable());
        }

        // Taps the first row, which opens that match's details.
        host.click(R.id.match_list_item_bg);
        host.waitFor(() -> host.top() instanceof MatchDetailsActivity && host.view(R.id.match_details_game_layout) != null, 10_000);
        assertEquals("Ranked Solo/Duo", text(R.id.match_details_game_mode_tv));
        // Each team lists its five players, and the losing team's first ban has an image.
        assertEquals(5, ((ViewGroup) host.view(R.id.match_details_winning_team_summoner_layout)).getChildCount());
        assertEquals(5, ((ViewGroup) host.view(R.id.match_details_losing_team_summoner_layout)).getChildCount());
        assertNotNull(((ImageView) host.view(R.id.match_details_losing_team_banned_0_imageview)).getDrawable());
        // Tapping a player's name opens the build that player used in the match, passed as a Build
        // in build_argument.
        host.clickText("Nightfall");
        host.waitFor(() -> host.top() instanceof BuildDetailsActivity, 10_000);
        Build build = (Build) host.top().getIntent().getSerializableExtra("build_argument");
        assertEquals("Nightfall", build.getSummonerName());
        assertEquals(12, build.getKills());
        assertTrue(build.getOrder().size() > 0); // from the match's timeline
        // The two backs go from the build to the match details, then from there to the profile.
        back();
        back();
        // the stats tab, shown again on return, keeps its five top champions
        assertEquals(5, texts(R.id.top_champion_name_tv).size());
    }

    @Test
    public void aMatchTheServerDoesNotHaveShowsItsErrorAlone() {
        host.startToTitle();
        // The details screen is started directly with a match id the server has no data for.
        host.start(new android.content.Intent(host.app, MatchDetailsActivity.class).putExtra("match_id_argument", 3251999999L));
        String notFound = host.app.getString(R.string.dialog_match_not_found);
        host.waitFor(() -> host.text().contains(notFound), 10_000);
        // The fetching message must be gone once the error shows, so the error dialog is the only
        // one on screen.
        assertFalse(host.text().contains(host.app.getString(R.string.fetching_match_details)));
        // Confirming closes the details screen and leaves the title screen on top.
        host.click(R.id.btn_positive);
        host.waitFor(() -> host.top() instanceof TitleActivity, 5_000);
    }

    @Test
    public void liveGameTabShowsTheGameAndEachPlayersDetails() {
        host.startToTitle();
        search("Nightfall");
        tab(2);
        // Nightfall is not in a game, so the live tab shows only the not-in-game text.
        host.waitFor(() -> host.view(R.id.summoner_not_in_game_tv) != null, 10_000);
        assertEquals(host.app.getString(R.string.summoner_not_in_game), text(R.id.summoner_not_in_game_tv));
        back();

        search("ReadyPlayer");
        tab(2);
        host.waitFor(() -> host.view(R.id.realtime_game_layout) != null, 10_000);
        assertEquals("Ranked Solo/Duo", text(R.id.realtime_game_mode_tv));
        assertEquals(5, ((ViewGroup) host.view(R.id.realtime_game_team_1_summoner_layout)).getChildCount());
        assertEquals(5, ((ViewGroup) host.view(R.id.realtime_game_team_2_summoner_layout)).getChildCount());
        List<String> ranks = texts(R.id.realtime_match_summoner_division_tv);
        // There are ten ranks, one per player across both teams; a player with no rank shows
        // Unranked.
        assertEquals(Arrays.asList("Platinum IV", "Platinum I", "Gold II", "Platinum II", "Unranked",
                "Bronze I", "Master I", "Gold III", "Gold IV", "Silver II"), ranks);
        assertNotNull(((ImageView) host.view(R.id.realtime_match_champion_mastery_level_iv)).getDrawable());
        // Tapping a player's runes opens the runes page with that player's primary path as the
        // extra.
        host.click(R.id.realtime_match_runes_clickable);
        host.waitFor(() -> host.top() instanceof RunesReforgedActivity, 5_000);
        assertEquals(8000L, host.top().getIntent().getLongExtra("primary_perk_id_argument", 0));
        back();

        host.clickText("ReadyPlayer");
        host.waitFor(() -> host.top() instanceof RealTimeDetailsActivity && host.view(R.id.realtime_details_layout) != null, 10_000);
        assertNull(host.view(R.id.go_to_profile_iv)); // the profile shown below is this player's own
        back();

        host.clickText("Sable Rook");
        host.waitFor(() -> host.top() instanceof RealTimeDetailsActivity && host.view(R.id.realtime_details_layout) != null, 10_000);
        // After the screens are recreated, as a rotation does, the player's details checked below
        // must still be shown.
        assertEquals("one player's details after a rotation", 1, host.recreate());
        assertEquals("Master I", text(R.id.realtime_details_tier_name_tv));
        // A jungle player gets jungle CS as the first extra stat and the jungle lane icon as the
        // role image.
        assertEquals(host.app.getString(R.string.jungle_cs), text(R.id.realtime_details_champion_stats_extra_1_title));
        assertEquals(R.drawable.lane_jungle, shadowOf(((ImageView) host.view(R.id.realtime_details_role_iv)).getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("KDA: 6/6/3", "KDA: 3/7/9", "KDA: 9/4/9"), texts(R.id.match_kda_tv)); // newest first
        host.click(R.id.match_list_item_bg);
        host.waitFor(() -> host.top() instanceof MatchDetailsActivity, 5_000);
        back();
        System.setProperty("standin.riot.data", "target/no-riot-data"); // the profile cannot be fetched
        try {
            // The profile fetch fails, so the not-found dialog must replace the retrieving dialog
            // rather than sit under it.
            host.click(R.id.go_to_profile_iv);
            host.waitFor(() -> host.view(R.id.btn_neutral) != null, 10_000);
        } finally {
            System.clearProperty("standin.riot.data");
        }
        assertTrue(host.text().contains(host.app.getString(R.string.dialog_summoner_not_found)));
        assertFalse(host.text().contains(host.app.getString(R.string.dialog_retrieving_summoner)));
        host.click(R.id.btn_neutral);
        // With the normal data back, the same icon now opens the profile with id na-s09.
        host.click(R.id.go_to_profile_iv);
        host.waitFor(() -> host.top() instanceof ContentActivity, 10_000);
        assertEquals("na-s09", host.top().getIntent().getStringExtra("summoner_id_argument"));
    }

    @Test
    public void aSupportGameWithoutGoldDeltasStillCountsForTheSupportStats() throws Exception {
        // a copy of the game data where one of Copper Wren's two support games (Thresh) was too short for gold deltas
        Path data = Paths.get("target/short-game-riot");
        // Files.walk visits a folder before its contents, so each directory is created before
        // files are copied into it. REPLACE_EXISTING lets a rerun overwrite a copy left in target.
        try (Stream<Path> files = Files.walk(Paths.get("stubs/data/riot"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // The relative part is taken from the source tree and resolved under the copy's
                // root.
                Path to = data.resolve(Paths.get("stubs/data/riot").relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to);
                else Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        File game = data.resolve("na/matches/3251000105.json").toFile();
        ObjectNode match = (ObjectNode) new ObjectMapper().readTree(game);
        for (JsonNode p : match.get("participants")) {
            // Only the participant whose championId is 412 loses goldPerMinDeltas; the rest of the
            // match stays as served.
            if (p.get("championId").asInt() == 412) ((ObjectNode) p.get("timeline")).remove("goldPerMinDeltas");
        }
        new ObjectMapper().writeValue(game, match);

        host.startToTitle();
        // The property is set only after startup, so just this search, the live game and the
        // details read the edited copy.
        System.setProperty("standin.riot.data", data.toString());
        try {
            search("ReadyPlayer");
            tab(2);
            host.waitFor(() -> host.view(R.id.realtime_game_layout) != null, 10_000);
            host.clickText("Copper Wren");
            host.waitFor(() -> host.top() instanceof RealTimeDetailsActivity && host.view(R.id.realtime_details_layout) != null, 10_000);
        } finally {
            System.clearProperty("standin.riot.data");
        }
        assertEquals(host.app.getString(R.string.gold_at_10), text(R.id.realtime_details_champion_stats_extra_1_title));
        // Gold at 10 is averaged over both support games even though one has no deltas: 222.3 plus
        // nothing, divided by two, is 111.15, shown as 111.
        assertEquals("111", text(R.id.realtime_details_champion_stats_extra_1_value)); // 222.3 and none, over two games
        assertEquals("48.0", text(R.id.realtime_details_champion_stats_extra_2_value));
    }

    @Test
    public void fetchErrorsTheServerStandInCannotSendGiveTheirMessages() {
        TitleActivity title = host.startToTitle();
        // The title screen's SummonerListFragment is looked up among its fragments. Its error
        // callback is then called directly with codes the server never sends.
        SummonerListFragment summoners = null;
        for (androidx.fragment.app.Fragment f : title.getSupportFragmentManager().getFragments()) {
            if (f instanceof SummonerListFragment) summoners = (SummonerListFragment) f;
        }
        // Code 499 leads to the connection abort message, and 503 leads to the server-side error.
        summoners.onSummonerFetchError(499);
        host.settle(50);
        assertTrue(host.text().contains(host.app.getString(R.string.connection_error_abort)));
        host.click(R.id.btn_neutral);
        summoners.onSummonerFetchError(503);
        host.settle(50);
        assertTrue(host.text().contains(host.app.getString(R.string.riot_side_server_error)));
    }

    /** The field opens a text keyboard: its input type is of the text class. */
    private static void assertTakesText(View field) {
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) field).getInputType() & InputType.TYPE_MASK_CLASS);
    }

    private void search(String name) {
        // Sends the search action as the keyboard's search key would. The wait ends when either a
        // profile opens or a dialog with a neutral button shows, so callers check which one
        // happened.
        EditText field = (EditText) host.view(R.id.summoner_et);
        field.setText(name);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.waitFor(() -> host.top() instanceof ContentActivity || host.view(R.id.btn_neutral) != null, 10_000);
    }

    /** Taps the profile's tab, as the action bar does. */
    private void tab(int position) {
        // Selects the tab through the action bar's navigation, then lets the new tab settle.
        host.top().getActionBar().setSelectedNavigationItem(position);
        host.settle(50);
    }

    private android.view.MenuItem favoriteItem() {
        // The options menu is read from the shadow of the top activity.
        return shadowOf(host.top()).getOptionsMenu().findItem(R.id.action_favorite);
    }

    private void back() {
        // Each back lets the screen below settle before the next check runs.
        host.top().onBackPressed();
        host.settle(100);
    }

    private SummonerRepository repository() {
        return ((LolReadyUpApplication) host.app).getGameData().getSummonerRepository();
    }

    private String text(int id) {
        View v = host.view(id);
        // Returns null when no view has the id, so a missing view fails an assertEquals instead of
        // throwing.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private List<String> texts(int id) {
        List<String> out = new ArrayList<>();
        // Gives one text per matching view, in the order host.views returns them.
        for (View v : host.views(id)) out.add(((TextView) v).getText().toString());
        return out;
    }
}
