/*
 * Robolectric tests that go from the first run to the champions grid and then check the grid's
 * cells, the search suggestions and the tabbed details screen. Every test starts with
 * openChampions, which waits for the free rotation before it opens the grid, so the free marks are
 * already known when the cells are read. One AppHost drives the activities, clicks and waits, and
 * it is closed after each test. Checks read adapter cells and TextView texts directly rather than
 * matching pixels.
 */
package com.sytetor.lolreadyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChampionScreensTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own host and starts
     * with no screens open.
     */
    private final AppHost host = new AppHost();

    /**
     * Runs even when a test fails, so screens a test left open never carry into the next one.
     */
    @After
    public void closeScreens() {
        host.closeAll();
    }

    /** From the first run to the champions grid through the title screen's sliding menu. */
    private GridView openChampions() {
        host.startToTitle();
        // the free rotation comes from the game server after the data has loaded
        host.waitFor(() -> ((LolReadyUpApplication) host.app).getGameData().getFreeChampionIds().size() == 5, 10_000);
        // The home item opens the sliding menu, which holds the champions button clicked next.
        host.menuItem(android.R.id.home);
        host.click(R.id.btn_champions);
        // Waits for the grid view as well as the activity, because the activity can be on top
        // before its layout is in place.
        host.waitFor(() -> host.top() instanceof ChampionsActivity && host.view(R.id.champions_gv) != null, 5_000);
        return (GridView) host.view(R.id.champions_gv);
    }

    /**
     * Casts the champion_tv child to TextView, so a cell without that child throws instead of
     * returning a name.
     */
    private static String name(View cell) {
        return ((TextView) cell.findViewById(R.id.champion_tv)).getText().toString();
    }

    @Test
    public void gridListsEveryChampionByNameAfterTheMarkedFreeOnesAndATapOpensOne() {
        GridView grid = openChampions();
        List<String> names = new ArrayList<>();
        List<String> marked = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh cell for each position, so every
            // entry is checked and not only the children that have been laid out.
            View cell = grid.getAdapter().getView(i, null, grid);
            names.add(name(cell));
            if (cell.findViewById(R.id.champion_is_free_iv).getVisibility() == View.VISIBLE) marked.add(name(cell));
            assertNotNull(((ImageView) cell.findViewById(R.id.champion_iv)).getDrawable());
        }
        // The five free champions come first and then the whole roster in alphabetical order, so
        // free ones appear twice. For example, Annie is at 0 and again at 6, giving 5 + 12 = 17
        // entries.
        assertEquals(Arrays.asList("Annie", "Ashe", "Garen", "Lux", "Thresh", "Ahri", "Annie", "Ashe", "Garen", "Jinx",
                "Lee Sin", "Lux", "Master Yi", "Teemo", "Thresh", "Tryndamere", "Yasuo"), names);
        // The free icon shows on both copies of a free champion, so five free champions give ten
        // marks.
        assertEquals(Arrays.asList("Annie", "Ashe", "Garen", "Lux", "Thresh", "Annie", "Ashe", "Garen", "Lux", "Thresh"), marked);
        // The assertion expects recreate to report a single grid, so recreating must not stack a
        // second one.
        assertEquals("one grid after a rotation", 1, host.recreate());
        // Recreation replaces the views, so the grid is read again and the old reference is not
        // used.
        grid = (GridView) host.view(R.id.champions_gv);

        // Position 5 is the first entry after the five free ones, which is Ahri. getChildAt needs
        // that cell to be laid out.
        grid.performItemClick(grid.getChildAt(5), 5, 0);
        host.waitFor(() -> host.top() instanceof ChampionDetailsActivity && host.text().contains("Ahri"), 5_000);
    }

    @Test
    public void searchSuggestsMatchingNamesWithIconsAndAPickOpensTheChampion() {
        openChampions();
        // "AS" matches without regard to case or position in the name. Ashe is suggested once even
        // though the grid lists it twice, and the order asserted is the one the list gives.
        ListView suggestions = host.search("AS");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < suggestions.getChildCount(); i++) {
            View row = suggestions.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.search_item_tv)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.search_item_iv)).getDrawable());
        }
        assertEquals(Arrays.asList("Master Yi", "Ashe", "Yasuo"), names);

        // Position 2 of the three suggestions is Yasuo, and that is the name the details screen
        // must show.
        suggestions.performItemClick(suggestions.getChildAt(2), 2, 2);
        host.waitFor(() -> host.top() instanceof ChampionDetailsActivity && host.text().contains("Yasuo"), 5_000);
    }

    /**
     * Returns the first fragment of the requested type on the top activity. If none is found it
     * throws an AssertionError naming the type, so the failure says which page was absent rather
     * than ending in a null dereference.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Returns null when the view is absent, so assertEquals reports null instead of the test
     * stopping on a cast.
     */
    private String shown(int id) {
        View v = host.view(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    @Test
    public void detailsShowOverviewWithSkinsAbilitiesAndLoreInTheirTabs() {
        GridView grid = openChampions();
        // Position 1 is Ashe, the second entry of the free group.
        grid.performItemClick(grid.getChildAt(1), 1, 0); // Ashe
        host.waitFor(() -> host.top() instanceof ChampionDetailsActivity, 5_000);

        // overview: portrait, title, the ten stats, the tips, the skins from the skins host
        assertNotNull(((ImageView) host.view(R.id.champion_iv)).getDrawable());
        assertEquals("the Ice Archer", shown(R.id.champion_title_tv));
        // The ten stat views in display order. Values are compared as shown strings, for example
        // 539.0 for health and 0.658 for attack speed.
        int[] stats = {R.id.health_tv, R.id.health_regen_tv, R.id.mana_tv, R.id.mana_regen_tv, R.id.attack_damage_tv,
                R.id.attack_speed_tv, R.id.armor_tv, R.id.magic_resist_tv, R.id.range_tv, R.id.movement_speed_tv};
        List<String> values = new ArrayList<>();
        for (int id : stats) values.add(shown(id));
        assertEquals(Arrays.asList("539.0", "3.5", "280.0", "7.0", "61.0", "0.658", "26.0", "30.0", "600.0", "325.0"), values);
        String tips = shown(R.id.champion_tips_tv);
        // Each tip begins with a bullet and no space after it.
        assertTrue(tips, tips.contains("•Falcon Scout can look over walls") && tips.contains("•She has no dash"));
        ViewPager skins = (ViewPager) host.view(R.id.skin_pager);
        assertEquals(3, skins.getAdapter().getCount());
        // Waits for the progress bar to leave the layout before the skin page is read.
        host.waitFor(() -> host.view(R.id.progress_bar) == null, 10_000); // hidden once the image has come
        List<String> skinPage = AppHost.texts(skins.getChildAt(0));
        // The first page shows the skin name and its position out of three.
        assertEquals(Arrays.asList("Classic", "1/3"), skinPage);
        assertNotNull(((ImageView) skins.getChildAt(0).findViewById(R.id.skin_imageView)).getDrawable());

        // The tabs are action-bar navigation items, and index 1 is the abilities tab. settle gives
        // the pager time to follow before its current item is checked.
        host.top().getActionBar().setSelectedNavigationItem(1);
        host.settle(100);
        assertEquals(1, ((ViewPager) host.view(R.id.pager)).getCurrentItem());
        List<String> abilities = AppHost.texts(page(ChampionAbilitiesFragment.class).getView());
        // Texts come in layout order: the passive first, then four abilities, each with label and
        // value pairs. Falcon Scout has no Cost row, and Frozen Arrow's cooldown has three values,
        // one per rank.
        assertEquals(Arrays.asList("Passive", "Frost Shot",
                "Attacks slow the target, and slowed targets take extra damage from Ashe.",
                "Volley Focus", "Cost:", "50 Mana", "Cooldown:", "0",
                "After four attacks Ashe fires a flurry of arrows, each dealing 105/110/120/125/130% Attack damage.",
                "Arrow Fan", "Cost:", "70 Mana", "Range:", "1200", "Cooldown:", "14/11.5/9/6.5/4",
                "Fires arrows in a cone, dealing 20/35/50/65/80 (+100% Attack damage) physical damage to each enemy hit.",
                "Falcon Scout", "Range:", "25000", "Cooldown:", "90",
                "Sends a falcon spirit that reveals the area it flies over for 5 seconds.",
                "Frozen Arrow", "Cost:", "100 Mana", "Range:", "25000", "Cooldown:", "100/80/60",
                "Fires a huge arrow that stuns the first champion hit for up to 3.5 seconds and deals 200/400/600 "
                        + "(+100% Ability power) magic damage."), abilities);

        // Index 2 is the lore tab, which holds a single text.
        host.top().getActionBar().setSelectedNavigationItem(2);
        host.settle(100);
        assertEquals(Arrays.asList("A queen of the frozen north whose arrows of ice unite her people and chill her enemies."),
                AppHost.texts(page(ChampionLoreFragment.class).getView()));
    }
}
