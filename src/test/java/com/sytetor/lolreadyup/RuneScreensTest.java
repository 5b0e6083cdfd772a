/*
 * Drives the app's runes page under Robolectric. Each test reaches the title screen through
 * AppHost, then opens RunesReforgedActivity with an intent shaped like the one a build's runes
 * start. It reads the page back from its perk-tree fragments. The rows helper turns each tree page
 * into per-row image alphas, so the marked runes can be compared as nested lists.
 */
package com.sytetor.lolreadyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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
public class RuneScreensTest {
    private final AppHost host = new AppHost();

    /**
     * Runs after every test, so activities and dialogs opened by one test are not left on top for
     * the next.
     */
    @After
    public void closeScreens() {
        host.closeAll();
    }

    /** The intent that a build's runes (BuildDetailsFragment) start. */
    private Intent runes(long primary, long secondary) {
        // These are six chosen perk ids. The alphas checked below show four of them marked on the
        // first path's page, one per row, and two on the second path's page.
        ArrayList<Long> perkIds = new ArrayList<>(Arrays.asList(8010L, 9111L, 9104L, 8014L, 8126L, 8135L));
        return new Intent(host.app, RunesReforgedActivity.class).putExtra("primary_perk_id_argument", primary)
                .putExtra("secondary_perk_id_argument", secondary).putExtra("perk_ids_argument", perkIds);
    }

    /** Per row of the page, the alpha of each rune: 255 chosen, 40 not. */
    private static List<List<Integer>> rows(View page) {
        List<List<Integer>> rows = new ArrayList<>();
        // Rows are read in this fixed order of the four layouts. A row with no children yields an
        // empty list, as the second path's fourth row does.
        for (int id : new int[] {R.id.linear_layout_1, R.id.linear_layout_2, R.id.linear_layout_3, R.id.linear_layout_4}) {
            ViewGroup row = page.findViewById(id);
            List<Integer> alphas = new ArrayList<>();
            for (int i = 0; i < row.getChildCount(); i++) alphas.add(((ImageView) row.getChildAt(i)).getImageAlpha());
            rows.add(alphas);
        }
        return rows;
    }

    @Test
    public void runesPageMarksTheChosenRunesOfBothPathsOpensARuneAndClosesOnAnUnknownPath() {
        // Reaches the title screen first, with the app's game data loaded, before the runes page
        // is started on top of it.
        host.startToTitle();
        Activity page = host.start(runes(8000L, 8100L));
        host.settle(100);
        assertEquals("PRECISION", page.getActionBar().getTabAt(0).getText());
        assertEquals("DOMINATION", page.getActionBar().getTabAt(1).getText());
        List<View> trees = new ArrayList<>();
        // Tree views are taken in the fragment manager's order, and the test expects the primary
        // path's page to come first.
        for (Fragment f : ((FragmentActivity) page).getSupportFragmentManager().getFragments()) {
            if (f instanceof PerkTreeFragment) trees.add(f.getView());
        }
        assertEquals(Arrays.asList(Arrays.asList(40, 40, 255), Arrays.asList(255, 40), Arrays.asList(255, 40),
                Arrays.asList(255, 40)), rows(trees.get(0)));
        assertEquals(Arrays.asList(Arrays.asList(255, 40), Arrays.asList(40, 40), Arrays.asList(255, 40),
                Arrays.asList()), rows(trees.get(1)));
        assertNotNull(((ImageView) trees.get(0).findViewById(R.id.keystone_iv)).getDrawable());

        ((ViewGroup) trees.get(0).findViewById(R.id.linear_layout_1)).getChildAt(2).performClick();
        // The tap on the third rune of row one, the one marked 255 above, opens its description
        // dialog; the settle lets that dialog show.
        host.settle(50);
        assertTrue(host.text().toString(), host.text().containsAll(Arrays.asList("Conqueror",
                "Hitting champions builds stacks of adaptive force.")));
        host.click(R.id.ok_button);
        assertNull(host.view(R.id.ok_button));

        Activity old = host.start(runes(8400L, 8100L)); // a path that is not in the data
        host.settle(100);
        assertTrue(host.text().toString(), host.text().containsAll(Arrays.asList("Old runes",
                "This game used runes from before Runes Reforged, which cannot be shown.")));
        // The neutral button finishes only the page that could not show its path. The earlier
        // runes page must be back on top and still running.
        host.click(R.id.btn_neutral);
        assertTrue(old.isFinishing());
        assertEquals(page, host.top());
        assertFalse(page.isFinishing());
    }
}
