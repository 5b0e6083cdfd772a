/*
 * Opens the app by view intents for app-scheme and web links and checks that each lands on its
 * screen. The first link is a cold start that skips the welcome screen: after consent it reaches
 * the title screen, and region and language come from the device. Build and counter-pick links
 * open TitleActivity's pager on page 2 or 3 with the champion chosen in that page's spinner. They
 * also ask the builds service for that champion, which is confirmed through the host's recorded
 * requests.
 */
package com.sytetor.lolreadyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /**
     * Base of the builds service. The asserted requests add the endpoint, the lower-cased region
     * and the champion id.
     */
    private static final String BUILDS = "https://data.app-resources.example:8443/BuildApp/jaxrs/builds/";
    private final AppHost host = new AppHost();

    @After
    public void end() {
        host.closeAll();
    }

    /** A cold start (fresh install) by a link: no welcome screen (region and language set up from the device), no
     *  update question; then each link form with the data already loaded. The host starts a new TitleActivity for
     *  each link (it does not keep singleTask's one instance), so each goes through TitleActivity.onCreate. */
    @Test
    public void linksThroughTheLoadingScreenOpenTheirScreens() {
        // The list fills as requests are made, so the waits below can poll it.
        List<String> requests = host.recordRequests();
        host.start(host.viewIntent(Uri.parse("lolreadyup://build/22")));
        host.waitFor(() -> host.view(R.id.buttonAcceptCard) != null, 20_000);
        // Accepts the consent cards so loading can go on to the title screen.
        host.answerConsent(true);
        host.waitFor(() -> host.top() instanceof TitleActivity, 60_000);
        host.settle(100);
        assertChampionPage(2, "Ashe");
        // Champion 22 is Ashe, and region NA is sent as na.
        host.waitFor(() -> requests.contains(BUILDS + "pro_builds?region=na&champion=22"), 5_000);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        assertTrue(prefs.getBoolean("welcome_fragment_shown", false));
        assertEquals("NA", prefs.getString("region_key", ""));
        assertEquals("en", prefs.getString("current_language", ""));

        // Every later link opens while the data is already loaded.
        open("http://www.game-guide.example/champions", ChampionsActivity.class);
        open("lolreadyup://champion/103", ChampionDetailsActivity.class);
        assertTrue(host.text().contains("Ahri"));
        open("http://www.game-guide.example/item/3031", ItemDetailsActivity.class);
        assertTrue(host.text().contains("Infinity Edge"));
        // A counter-pick link for champion 99 opens page 3 with Lux.
        open("lolreadyup://counter-pick/99", TitleActivity.class);
        assertChampionPage(3, "Lux");
        host.waitFor(() -> requests.contains(BUILDS + "counter_picks?region=na&champion=99"), 5_000);
        open("http://www.game-guide.example/build/103", TitleActivity.class);
        assertChampionPage(2, "Ahri");
    }

    /**
     * Starts the link, waits up to 20 s until the given screen class is on top, and then lets
     * pending work settle.
     */
    private void open(String link, Class<?> screen) {
        host.start(host.viewIntent(Uri.parse(link)));
        host.waitFor(() -> screen.isInstance(host.top()), 20_000);
        host.settle(100);
    }

    private void assertChampionPage(int page, String champion) {
        TitleActivity title = (TitleActivity) host.top();
        assertEquals(page, ((ViewPager) title.findViewById(R.id.pager)).getCurrentItem());
        // FragmentPagerAdapter tags its fragments "android:switcher:" followed by the pager id and
        // the position, so this finds the page's fragment. It is null if that page has not been
        // created.
        Fragment f = title.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        assertEquals(champion, ((Spinner) f.getView().findViewById(R.id.champion_spinner)).getSelectedItem());
    }
}
