/*
 * Drives the title screen under Robolectric. It selects each action-bar tab and checks the pager
 * position and the fragment on that page, then opens each menu entry's screen and backs out, and
 * finally opens and closes the donate and about dialogs. Every action goes through the AppHost
 * field, and its settle and waitFor calls sit between each action and the assertion on its result.
 */
package com.sytetor.lolreadyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {
    private final AppHost host = new AppHost();

    @After
    public void end() {
        // JUnit runs this even when the test fails, so closeAll is never skipped.
        host.closeAll();
    }

    @Test
    public void theFourTabsAndTheEightMenuEntriesOpenTheirScreens() {
        TitleActivity title = host.startToTitle();
        ActionBar bar = title.getActionBar();
        ViewPager pager = title.findViewById(R.id.pager);
        String[] names = {"SUMMONERS", "MY BUILDS", "PRO BUILDS", "COUNTER PICKS"};
        Class<?>[] pages = {SummonerListFragment.class, MyBuildsFragment.class, ProBuildsFragment.class, CounterPicksFragment.class};
        assertEquals(4, bar.getTabCount());
        // Walking from the last tab down means each selection moves away from the tab chosen just
        // before it.
        for (int i = 3; i >= 0; i--) {
            bar.getTabAt(i).select();
            host.settle(50);
            assertEquals(names[i], bar.getTabAt(i).getText());
            assertEquals(i, pager.getCurrentItem());
            // The tag form android:switcher:<pager id>:<position> is how FragmentPagerAdapter
            // names the fragments it adds, so page i is found directly. A null view would mean the
            // page fragment exists but was never laid out.
            Fragment page = title.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            assertTrue(pages[i].isInstance(page) && page.getView() != null);
        }

        int[] entries = {R.id.btn_champions, R.id.btn_items, R.id.btn_glossary, R.id.btn_settings, R.id.btn_feedback,
                R.id.btn_privacy};
        Class<?>[] screens = {ChampionsActivity.class, ItemsActivity.class, GlossaryActivity.class,
                SettingsActivity.class, FeedbackActivity.class, PrivacyCenterActivity.class};
        for (int i = 0; i < entries.length; i++) {
            openMenu();
            host.click(entries[i]);
            Class<?> screen = screens[i];
            host.waitFor(() -> screen.isInstance(host.top()) && !host.top().isFinishing(), 10_000);
            host.top().onBackPressed();
            // The test waits to be back on the title before the next entry, because openMenu acts
            // on whatever activity is on top.
            host.waitFor(() -> host.top() == title, 10_000);
        }
        openMenu();
        host.click(R.id.btn_donate);
        assertTrue(host.view(R.id.donate_dialog_donate_button) != null);
        host.click(R.id.donate_dialog_close_button);
        openMenu();
        host.click(R.id.btn_about);
        assertTrue(host.text().contains("Version 3.0.2"));
        host.click(R.id.about_dialog_close_button);
        assertTrue(host.view(R.id.about_dialog_close_button) == null);
    }

    private void openMenu() {
        // A visible about entry is taken as the sign that the menu is already open. The home item
        // is clicked only when that entry is missing.
        if (host.view(R.id.btn_about) == null) shadowOf((Activity) host.top()).clickMenuItem(android.R.id.home);
        host.settle(20);
    }
}
