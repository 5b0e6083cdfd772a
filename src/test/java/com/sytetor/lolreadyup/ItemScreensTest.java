/*
 * Walks the item screens: the list reached from the title menu, its one-time filter hint, tag
 * filtering from the filter menu and from ItemsFragment directly, search suggestions, and item
 * details with their builds-into and builds-from grids. ALL is the full list in display order, so
 * each filter step is checked by exact comparison, as is the list's return to it once tags are
 * cleared. names reads rows through the adapter rather than the visible children, so rows scrolled
 * off screen count too. tap scrolls to a row before clicking, because only laid-out children can
 * be clicked.
 */
package com.sytetor.lolreadyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytetor.lolreadyup.data.SettingsPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ItemScreensTest {
    /**
     * The eighteen items in the order the unfiltered list shows them.
     */
    private static final List<String> ALL = Arrays.asList("Amplifying Tome", "B. F. Sword", "Berserker's Greaves",
            "Black Cleaver", "Bloodthirster", "Boots of Speed", "Cloth Armor", "Dagger", "Health Potion", "Infinity Edge",
            "Long Sword", "Luden's Echo", "Needlessly Large Rod", "Plated Steelcaps", "Rabadon's Deathcap",
            "Sorcerer's Shoes", "Warding Totem", "Zhonya's Hourglass");

    private final AppHost host = new AppHost();

    @After
    public void closeScreens() {
        host.closeAll();
    }

    /** From the first run to the items list through the title screen's sliding menu. */
    private ListView openItems() {
        host.startToTitle();
        // Home on the title screen opens the sliding menu that holds btn_items.
        host.menuItem(android.R.id.home);
        host.click(R.id.btn_items);
        // The list appears only after its data loads, so the wait checks for both the activity and
        // items_lv.
        host.waitFor(() -> host.top() instanceof ItemsActivity && host.view(R.id.items_lv) != null, 5_000);
        return (ListView) host.view(R.id.items_lv);
    }

    /** The names that the list's (or grid's) adapter shows, in order. */
    private static List<String> names(AbsListView list, int nameId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for every position, including
            // rows not on screen.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(nameId)).getText().toString());
        }
        return out;
    }

    /** Scrolls to the entry with this name and taps it. */
    private void tap(int listId, int nameId, String name) {
        AbsListView list = (AbsListView) host.view(listId);
        // The position in adapter order, which is also the list's position.
        int i = names(list, nameId).indexOf(name);
        // Scrolls so the row gets laid out, because getChildAt only reaches visible rows.
        list.setSelection(i);
        host.settle(50);
        // The child index is the adapter position minus the first visible one: position 10 with
        // rows from 4 on screen is child 6.
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
        host.settle(50);
    }

    private String shown(int id) {
        View v = host.view(id);
        // Gives null when the view is absent, so one comparison covers both a missing layout and
        // its text.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    @Test
    public void itemsListShowsTheFilterHintOnceFiltersByTagAndSearches() {
        ListView list = openItems();
        // The hint popup opens by itself on the first visit, and its shown flag is saved at once.
        PopupWindow hint = shadowOf(host.app).getLatestPopupWindow();
        assertTrue(hint.isShowing());
        assertEquals("Tap Filter to sort items by tag", ((TextView) hint.getContentView().findViewById(R.id.textview_popup)).getText());
        assertTrue(SettingsPrefs.isFilterTrainingShown(host.app));
        hint.getContentView().performClick();
        assertFalse(hint.isShowing());

        assertEquals(ALL, names(list, R.id.item_name_tv));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("435", ((TextView) first.findViewById(R.id.item_cost_tv)).getText());
        assertNotNull(((ImageView) first.findViewById(R.id.item_iv)).getDrawable());

        host.menuItem(R.id.action_filter);
        // A ticked box keeps only the items that carry every ticked tag: one tag leaves five
        // items, and a second tag narrows them to one.
        host.click(R.id.attack_damage_cb);
        assertEquals(Arrays.asList("B. F. Sword", "Black Cleaver", "Bloodthirster", "Infinity Edge", "Long Sword"),
                names(list, R.id.item_name_tv));
        host.click(R.id.critical_strike_cb);
        assertEquals(Arrays.asList("Infinity Edge"), names(list, R.id.item_name_tv));
        host.click(R.id.attack_damage_cb);
        host.click(R.id.critical_strike_cb);
        assertEquals(ALL, names(list, R.id.item_name_tv));
        host.top().onBackPressed(); // closes the filter menu
        host.settle(20);
        // The filter menu's checkboxes are out of the view tree once the menu is closed.
        assertNull(host.view(R.id.attack_damage_cb));

        assertEquals("one list after a rotation", 1, host.recreate());
        // Search ignores case: SWORD matches both sword items, shown as two suggestion rows with
        // icons.
        ListView suggestions = host.search("SWORD");
        assertEquals(2, suggestions.getChildCount());
        List<String> found = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            found.add(((TextView) suggestions.getChildAt(i).findViewById(R.id.search_item_tv)).getText().toString());
            assertNotNull(((ImageView) suggestions.getChildAt(i).findViewById(R.id.search_item_iv)).getDrawable());
        }
        // The order of the suggestions is not fixed, so the row to tap is found by its text.
        int pick = found.indexOf("Long Sword");
        assertTrue(found.toString(), pick >= 0 && found.contains("B. F. Sword"));
        suggestions.performItemClick(suggestions.getChildAt(pick), pick, pick);
        host.waitFor(() -> host.top() instanceof ItemDetailsActivity && "Long Sword".equals(shown(R.id.item_name_tv)), 5_000);

        // back to the title screen and in again: no second hint
        host.menuItem(android.R.id.home);
        // Two Home presses: details back to the list, then the list back to the title screen.
        host.menuItem(android.R.id.home);
        host.waitFor(() -> host.top() instanceof TitleActivity, 5_000);
        // Keeps the latest popup, so a second hint on the next visit would show up as a different
        // instance in the assertSame below.
        PopupWindow latest = shadowOf(host.app).getLatestPopupWindow();
        host.click(R.id.btn_items);
        host.waitFor(() -> host.top() instanceof ItemsActivity && host.view(R.id.items_lv) != null, 5_000);
        assertSame(latest, shadowOf(host.app).getLatestPopupWindow());
    }

    @Test
    public void itemDetailsOpenTheItemsTheyBuildIntoAndFromWithAWayBackAndRejectAnUnknownId() {
        openItems();
        tap(R.id.items_lv, R.id.item_name_tv, "Long Sword");
        host.waitFor(() -> host.top() instanceof ItemDetailsActivity, 5_000);
        assertEquals(Arrays.asList("Long Sword", "350", "+10 Attack Damage"),
                Arrays.asList(shown(R.id.item_name_tv), shown(R.id.item_cost_tv), shown(R.id.item_description_tv)));
        assertNotNull(((ImageView) host.view(R.id.item_iv)).getDrawable());
        // Long Sword builds into three items and from none, so the builds-from layout is absent.
        assertEquals(Arrays.asList("Infinity Edge", "Black Cleaver", "Bloodthirster"),
                names((AbsListView) host.view(R.id.item_builds_into_title_gv), R.id.item_boi_name_tv));
        assertNull(host.view(R.id.item_builds_from_layout));

        // Tapping a grid entry opens that item's details on top of the current ones.
        tap(R.id.item_builds_into_title_gv, R.id.item_boi_name_tv, "Infinity Edge");
        assertEquals(Arrays.asList("Infinity Edge", "3400"), Arrays.asList(shown(R.id.item_name_tv), shown(R.id.item_cost_tv)));
        assertTrue(shown(R.id.item_description_tv).startsWith("+70 Attack Damage\n+20% Critical Strike Chance\n"));
        // Infinity Edge builds into nothing, so its builds-into layout is gone, and it builds from
        // two items.
        assertNull(host.view(R.id.item_builds_into_layout));
        assertEquals(Arrays.asList("B. F. Sword", "Long Sword"),
                names((AbsListView) host.view(R.id.item_builds_from_title_gv), R.id.item_boi_name_tv));
        tap(R.id.item_builds_from_title_gv, R.id.item_boi_name_tv, "B. F. Sword");
        assertEquals("B. F. Sword", shown(R.id.item_name_tv));

        // Each Home steps back one details screen in the reverse order of opening, and the last
        // one goes to the list.
        host.menuItem(android.R.id.home);
        assertEquals("Infinity Edge", shown(R.id.item_name_tv));
        host.menuItem(android.R.id.home);
        assertEquals("Long Sword", shown(R.id.item_name_tv));
        host.menuItem(android.R.id.home);
        host.waitFor(() -> host.top() instanceof ItemsActivity, 5_000);

        // An id that matches no item: the screen shows an error and leaves out top_layout.
        host.start(new Intent(host.app, ItemDetailsActivity.class).putExtra("item_id_argument", 9999L));
        host.settle(100);
        assertTrue(host.text().toString(), host.text().contains("Unknown item"));
        assertNull(host.view(R.id.top_layout));
    }

    @Test
    public void tagFilterKeepsTheItemsThatCarryEveryCheckedTagAndATapOpensAShownOne() {
        ListView list = openItems();
        ItemsFragment items = (ItemsFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentByTag("items_fragment");
        // Each call replaces the previous tag selection; the calls do not add up.
        items.filterByTags(Arrays.asList("Boots"));
        assertEquals(Arrays.asList("Berserker's Greaves", "Boots of Speed", "Plated Steelcaps", "Sorcerer's Shoes"),
                names(list, R.id.item_name_tv));
        items.filterByTags(Arrays.asList("Armor", "Boots"));
        assertEquals(Arrays.asList("Plated Steelcaps"), names(list, R.id.item_name_tv));
        // The order of the tags does not change the result.
        items.filterByTags(Arrays.asList("Boots", "Armor"));
        assertEquals(Arrays.asList("Plated Steelcaps"), names(list, R.id.item_name_tv));
        // No item carries both tags, so the list is empty instead of falling back to all items.
        items.filterByTags(Arrays.asList("Damage", "Jungle"));
        assertEquals(Collections.emptyList(), names(list, R.id.item_name_tv));
        // An empty tag list shows every item again.
        items.filterByTags(Collections.<String>emptyList());
        assertEquals(ALL, names(list, R.id.item_name_tv));

        // Filtering moves the positions, and tap looks up the shown position so the click opens
        // the filtered row.
        items.filterByTags(Arrays.asList("SpellDamage", "Armor"));
        host.settle(50);
        tap(R.id.items_lv, R.id.item_name_tv, "Zhonya's Hourglass");
        host.waitFor(() -> host.top() instanceof ItemDetailsActivity && "Zhonya's Hourglass".equals(shown(R.id.item_name_tv)), 5_000);
    }
}
