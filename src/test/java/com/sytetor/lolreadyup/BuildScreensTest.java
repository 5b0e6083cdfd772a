/*
 * Drives the saved-build screens from the app's first start. It covers saving a build from a
 * player's row of a match, and the build's details: skill order, item order, runes and a shared
 * picture. It also covers editing and removing a saved build, a saved build that no player of its
 * match fits, pro builds fetched by champion and lane, and counter picks grouped by champion. Each
 * test checks the screen text and, where something is stored, what BuildCache reads back. Every
 * test ends by closing all screens, since the app keeps views in static fields.
 */
package com.sytetor.lolreadyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import com.sytetor.lolreadyup.data.BuildCache;
import com.sytetor.lolreadyup.data.BuildFactory;
import com.sytetor.lolreadyup.data.dto.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.rithms.riot.api.ApiConfig;
import net.rithms.riot.api.RiotApi;
import net.rithms.riot.api.endpoints.match.dto.Match;
import net.rithms.riot.api.endpoints.match.dto.ParticipantIdentity;
import net.rithms.riot.api.endpoints.match.dto.Player;
import net.rithms.riot.constant.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Saved builds, build details, pro builds and counter picks, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BuildScreensTest {
    private final AppHost h;

    public BuildScreensTest() {
        // A new host per test instance, so each test starts in a freshly reset process with the
        // server running.
        h = new AppHost();
    }

    @After
    public void leaveTheApp() {
        h.closeAll();
    }

    @Test
    public void aBuildSavedFromAMatchIsOnMyBuildsAndReadBackAfterARestart() {
        h.startToTitle();
        EditText search = (EditText) h.view(R.id.summoner_et);
        search.setText("ReadyPlayer");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        h.waitFor(() -> h.top() instanceof ContentActivity, 10_000);
        // Waiting on the row's KDA text means that tab 0's list of matches has loaded.
        h.selectTab(0);
        h.waitFor(() -> h.text().contains("KDA: 9/3/7"), 10_000);
        h.clickText("KDA: 9/3/7");
        h.waitFor(() -> h.top() instanceof MatchDetailsActivity && h.text().contains("Victory"), 10_000);
        // Tapping the player's name in match details opens that player's build.
        h.clickText("ReadyPlayer");
        h.waitFor(() -> h.text().contains("ReadyPlayer's build"), 10_000);

        // The first save is accepted. The same name a second time is refused with the "exists"
        // message, and the dialog is then cancelled.
        menu(R.id.action_add);
        ((EditText) h.view(R.id.build_name_edittext)).setText("Late Jinx");
        h.click(R.id.save_button);
        assertTrue(h.text().contains(h.app.getString(R.string.build_added_successfully)));
        h.click(R.id.btn_neutral);
        menu(R.id.action_add);
        ((EditText) h.view(R.id.build_name_edittext)).setText("Late Jinx");
        h.click(R.id.save_button);
        assertTrue(h.text().contains(h.app.getString(R.string.build_exists_error)));
        h.click(R.id.btn_neutral);
        h.click(R.id.cancel_button);

        // A new BuildCache reads the storage itself, so a single stored build shows that the
        // refused save wrote nothing.
        List<Build> stored = new BuildCache(h.app).getBuilds();
        assertEquals(1, stored.size());
        assertEquals("Late Jinx", stored.get(0).getName());
        // The build keeps the match id, the first rune and three order entries, all taken from
        // that match's data.
        assertEquals(3251000106L, stored.get(0).getMatchId());
        assertEquals(8021, stored.get(0).getPerk0().getPerkId());
        assertEquals(3, stored.get(0).getOrder().size());

        // Three screens are finished to get back to the title screen, whose tab 1 lists the saved
        // builds.
        for (int i = 0; i < 3; i++) {
            h.top().finish();
            h.settle(50);
        }
        h.selectTab(1);
        assertTrue(h.text().contains("Late Jinx"));
    }

    /**
     * NATIVE graphics mode makes drawing give real pixels, which the picture comparison below
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the shared picture is really drawn
    public void buildDetailsShowTheBuildAndShareItAsAnImage() throws Exception {
        h.startToTitle();
        // The match is fetched through the app's own RiotApi once the app has started.
        Match match = ((LolReadyUpApplication) h.app).getRiotApi().getMatch(Platform.NA, 3251000104L);
        ArrayList<Player> players = new ArrayList<>();
        // The players go into an ArrayList, a Serializable list that an intent extra can carry.
        for (ParticipantIdentity identity : match.getParticipantIdentities()) players.add(identity.getPlayer());
        // Match details is started directly, with the match id and players as extras.
        h.start(new Intent(h.app, MatchDetailsActivity.class)
                .putExtra("match_id_argument", 3251000104L).putExtra("match_players_argument", players));
        h.waitFor(() -> h.text().contains("Victory"), 10_000);
        h.clickText("ReadyPlayer");
        h.waitFor(() -> h.text().contains("ReadyPlayer's build"), 10_000);
        assertTrue(h.text().containsAll(Arrays.asList("KDA: 6/2/8", "Gold: 14k", "CS: 189")));

        ViewGroup chart = h.top().findViewById(R.id.match_summoner_ability_order_chart);
        int[] skills = {R.drawable.ability_q, R.drawable.ability_w, R.drawable.ability_e, R.drawable.ability_q,
                R.drawable.ability_q, R.drawable.ability_r, R.drawable.ability_q, R.drawable.ability_w, R.drawable.ability_q};
        for (int i = 0; i < skills.length; i++) {
            // mResource is ImageView's private field holding the id last set with
            // setImageResource; there is one icon per skill point, in order.
            assertEquals(skills[i], (int) ReflectionHelpers.<Integer>getField(chart.getChildAt(i), "mResource"));
        }
        // The checkbox switches the item view to the list of single purchases, which is read in
        // order from the name views.
        h.click(R.id.toggle_view_checkbox_box);
        List<String> bought = new ArrayList<>();
        for (View v : h.views(R.id.view_build_order_detail_item_name_tv)) bought.add(((TextView) v).getText().toString());
        assertEquals(Arrays.asList("Long Sword", "Health Potion", "Warding Totem", "Boots of Speed", "B. F. Sword",
                "Dagger", "Berserker's Greaves", "Health Potion"), bought);

        h.click(R.id.build_details_runes_clickable);
        h.waitFor(() -> h.top() instanceof RunesReforgedActivity, 5_000);
        // The runes screen gets the secondary tree's id and the six chosen perks as extras, and it
        // shows both trees' names.
        assertEquals(8100L, h.top().getIntent().getLongExtra("secondary_perk_id_argument", 0));
        assertEquals(Arrays.asList(8005L, 9111L, 9104L, 8014L, 8139L, 8135L),
                h.top().getIntent().getSerializableExtra("perk_ids_argument"));
        assertTrue(h.text().containsAll(Arrays.asList("PRECISION", "DOMINATION")));
        // Back from runes, then over to the profile and back again, ending on build details.
        h.top().finish();
        h.settle(50);
        h.click(R.id.go_to_profile_iv);
        h.waitFor(() -> h.top() instanceof ContentActivity && h.text().contains("ReadyPlayer"), 10_000);
        h.top().finish();
        h.settle(50);

        Activity details = h.top();
        // No settle() runs before the chooser is read from the started intents, so it is still
        // waiting there.
        shadowOf(details).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(h.app).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The picture is read back through the content resolver from the stream URI that the
        // intent carries.
        Bitmap shared = BitmapFactory.decodeStream(h.app.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));
        View card = details.findViewById(R.id.match_summoner_details_layout);
        // The card drawn as it is on screen, to compare with the shared picture.
        Bitmap plain = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(plain));
        assertEquals(card.getWidth(), shared.getWidth());
        assertEquals(card.getHeight(), shared.getHeight());
        // the picture is the card, with the watermark in its bottom right corner and nowhere else
        assertFalse(shared.sameAs(plain));
        // The centre pixel must match, and at least one pixel in the bottom-right 40 by 40 square
        // must differ.
        int x = shared.getWidth() / 2, y = shared.getHeight() / 2;
        assertEquals(plain.getPixel(x, y), shared.getPixel(x, y));
        boolean marked = false;
        for (int i = shared.getWidth() - 40; i < shared.getWidth(); i++) {
            for (int j = shared.getHeight() - 40; j < shared.getHeight(); j++) marked |= shared.getPixel(i, j) != plain.getPixel(i, j);
        }
        assertTrue(marked);
    }

    @Test
    public void aSavedBuildIsEditedInPlaceAndRemoved() throws Exception {
        ((LolReadyUpApplication) h.app).getGameData().getUserData().addBuild(savedFromMatch(3251000104L, 4, "Bot Jinx"));
        // The build is stored before the app starts, so tab 1 already lists it.
        h.startToTitle();
        h.selectTab(1);
        h.clickText("Bot Jinx");
        h.waitFor(() -> h.top() instanceof BuildDetailsActivity && h.text().contains("KDA: 6/2/8"), 10_000);
        // One more round, so that the match fetched again has been applied before the name is
        // checked.
        h.settle(50);
        assertTrue("the stored name stays when the match is fetched again", h.text().contains("Bot Jinx"));
        Activity details = h.top();

        // The delete item's dialog also holds the name field and the edit button; the new name is
        // typed before editing.
        menu(R.id.action_del);
        ((EditText) h.view(R.id.build_name_edittext)).setText("Bot Jinx 2");
        h.click(R.id.edit_button);
        h.waitFor(() -> h.top() instanceof EditBuildActivity, 5_000);
        Activity edit = h.top();
        select((Spinner) h.view(R.id.summoner_spell_spinner_2), "Barrier");
        h.click(R.id.save_button);
        // Saving finishes the edit screen, and its result is then handed to details by hand, since
        // settle() does not pass results on.
        h.waitFor(() -> h.top() == details, 5_000);
        h.deliverResult(edit, details);
        h.settle(50);
        assertTrue(h.text().contains("Bot Jinx 2"));
        // Three children in the order layout: reloading after the edit does not add them a second
        // time.
        assertEquals("the item order shows once", 3,
                ((ViewGroup) details.findViewById(R.id.match_summoner_build_order_event_layout)).getChildCount());
        List<Build> stored = new BuildCache(h.app).getBuilds();
        assertEquals(1, stored.size());
        assertEquals("Bot Jinx 2", stored.get(0).getName());
        // The second spell is stored as chosen, and the build is marked as edited.
        assertEquals(21, stored.get(0).getSpell2Id());
        assertTrue(stored.get(0).isEdited());

        menu(R.id.action_del);
        // Remove, then confirm; the neutral button closes the success message, and details goes
        // back to the title screen.
        h.click(R.id.remove_button);
        h.click(R.id.btn_positive);
        assertTrue(h.text().contains(h.app.getString(R.string.build_removed_successfully)));
        h.click(R.id.btn_neutral);
        h.waitFor(() -> h.top() instanceof TitleActivity, 5_000);
        // A second of frames lays out the emptied list before the empty message is looked for.
        h.frames();
        assertTrue(h.text().contains(h.app.getString(R.string.no_builds_found)));
        assertTrue(new BuildCache(h.app).getBuilds().isEmpty());
    }

    @Test
    public void aSavedBuildThatNoPlayerOfItsMatchFitsShowsTheErrorAlone() throws Exception {
        Build build = savedFromMatch(3251000104L, 4, "Bot Jinx");
        // One extra kill makes the stored stats differ from those of every player of the match, so
        // none is matched.
        build.setKills(build.getKills() + 1);
        ((LolReadyUpApplication) h.app).getGameData().getUserData().addBuild(build);
        h.startToTitle();
        h.selectTab(1);
        h.clickText("Bot Jinx");
        String notFound = h.app.getString(R.string.dialog_summoner_not_found);
        h.waitFor(() -> h.text().contains(notFound), 10_000);
        // The loading message is gone once the error shows.
        assertFalse(h.text().contains(h.app.getString(R.string.fetching_match_details)));
    }

    @Test
    public void proBuildsComeFromTheServerByChampionAndLane() {
        h.startToTitle();
        h.selectTab(2);
        // Four builds for the first champion by name, all with the same champion id.
        h.waitFor(() -> shownBuilds().size() == 4, 10_000);
        for (Build build : shownBuilds()) assertEquals(103, build.getChampionId()); // Ahri, first by name
        Spinner champions = page(2).findViewById(R.id.champion_spinner);
        ConnectivityManager network = h.app.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network the pick is refused: an error dialog shows, and the spinner goes
        // back to the champion still shown.
        shadowOf(network).setActiveNetworkInfo(null);
        select(champions, "Jinx");
        h.settle(50);
        assertTrue(h.text().contains(h.app.getString(R.string.server_error_connection)));
        h.click(R.id.btn_neutral);
        assertEquals("the champion whose builds are shown", "Ahri", champions.getSelectedItem());
        // The saved network info is put back, and the same pick then loads that champion's four
        // builds.
        shadowOf(network).setActiveNetworkInfo(connected);
        select(champions, "Jinx");
        h.waitFor(() -> shownBuilds().size() == 4 && shownBuilds().get(0).getChampionId() == 222, 10_000);
        ((Spinner) page(2).findViewById(R.id.lane_spinner)).setSelection(2); // Lane.MID
        // Once the lane filter is set, one of the four builds remains.
        h.settle(50);
        assertEquals(1, shownBuilds().size());
        h.clickText("Nightfall's build");
        h.waitFor(() -> h.top() instanceof BuildDetailsActivity && h.text().contains("KDA: 6/2/14"), 10_000);
        // A pro build's details offer to add it to the user's builds.
        assertTrue(h.text().containsAll(Arrays.asList("Nightfall's build", "Add to my builds")));
    }

    @Test
    public void counterPicksAreGroupedByChampion() {
        h.startToTitle();
        h.selectTab(3);
        h.waitFor(() -> h.text().contains("Yasuo"), 10_000);
        List<String> text = h.text();
        int jinx = text.indexOf("Jinx");
        // In the grouped list, the line right after a champion's name is that champion's build
        // count.
        assertEquals("Builds available: 2", text.get(jinx + 1));
        // The groups come in this order, which is alphabetical here.
        assertTrue(jinx < text.indexOf("Lux") && text.indexOf("Lux") < text.indexOf("Yasuo"));
        // Tapping the group's name opens it and shows its builds.
        h.clickText("Jinx");
        h.clickText("Hollow Crown's build");
        h.waitFor(() -> h.top() instanceof BuildDetailsActivity && h.text().contains("KDA: 10/2/10"), 10_000);
        assertTrue(h.text().contains("Hollow Crown's build"));
    }

    /** Taps an item of the action bar's options menu. */
    private void menu(int id) {
        // A hidden item fails the test here instead of being clicked.
        assertTrue(shadowOf(h.top()).getOptionsMenu().findItem(id).isVisible());
        shadowOf(h.top()).clickMenuItem(id);
        h.settle(50);
    }

    private static void select(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // No match leaves the selection as it was; if several match, the last one wins.
            if (name.equals(String.valueOf(spinner.getItemAtPosition(i)))) spinner.setSelection(i);
        }
    }

    private List<Build> shownBuilds() {
        List<Build> builds = new ArrayList<>();
        // Read from the adapter, so rows that are not laid out count too.
        ListView list = page(2).findViewById(R.id.pro_builds_lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) builds.add((Build) list.getAdapter().getItem(i));
        return builds;
    }

    /** The view of the title screen's page at this position (the pager keeps its neighbours too). */
    private View page(int position) {
        // The tag that FragmentPagerAdapter gives its fragments; getView() is null if that page
        // was never created.
        return ((TitleActivity) h.top()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** A build as match details hands it on when a player's row is tapped, named as the user saves it. */
    private Build savedFromMatch(long matchId, int participantId, String name) throws Exception {
        // A client of its own with the key "key", separate from the app's.
        RiotApi api = new RiotApi(new ApiConfig().setKey("key"));
        Match match = api.getMatch(Platform.NA, matchId);
        // The timeline is attached before createBuild gets the match.
        match.setTimeline(api.getTimelineByMatchId(Platform.NA, matchId));
        // participantId counts from 1, so 4 is the entry at index 3.
        Build build = BuildFactory.createBuild(match.getParticipants().get(participantId - 1), match);
        // The build's time moves on by the game's length, seconds times 1000 to make milliseconds:
        // e.g. 1800 s adds 1,800,000 ms.
        build.setTime(new Date(build.getTime().getTime() + match.getGameDuration() * 1000L));
        build.setName(name);
        return build;
    }
}
