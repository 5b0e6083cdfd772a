/*
 * Runs the app from its launcher through AppHost and checks the ads a user meets. A banner shows
 * on the title screen and on the profile screen that a search opens. An interstitial comes on
 * every twentieth screen shown, seen as the stored screen count going back to 0. After the app is
 * left and opened again, the banner is not bound to a destroyed activity.
 */
package com.sytetor.lolreadyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AdsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a new host with freshly reset
     * statics.
     */
    private final AppHost host = new AppHost();

    private void assertBannerShown() {
        AdFragment ad = (AdFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.ad_fragment);
        assertEquals(View.VISIBLE, ad.adContainer.getVisibility());
        assertTrue(ad.adContainer.getChildAt(0) instanceof MoPubView);
    }

    @Test
    public void bannerOnTitleAndProfileAndAnInterstitialEveryTwentiethScreen() {
        host.startToTitle();
        assertBannerShown();

        EditText search = (EditText) host.view(R.id.summoner_et);
        search.setText("ReadyPlayer");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.waitFor(() -> host.top() instanceof ContentActivity, 10_000);
        assertBannerShown();

        // Screens shown one after another: back to the title, the settings, back, ...
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        List<Integer> counts = new ArrayList<>();
        // Alternates settings and title: on the title screen the menu opens settings, and on any
        // other screen the top screen is finished. Each step records the stored count, 22 readings
        // in all.
        while (counts.size() < 22) {
            if (host.top() instanceof TitleActivity) {
                host.menu(R.id.btn_settings);
            } else {
                host.top().finish();
                host.settle(20);
            }
            counts.add(prefs.getInt("screen_counter_key", -1));
        }
        int shown = counts.indexOf(0);
        // The ad shows where the count first reads 0, and the reading before it must be 19: e.g.
        // 18, 19, 0, 1 puts it on the twentieth screen.
        assertTrue(counts.toString(), shown > 0 && counts.get(shown - 1) == 19);
        for (int i = 1; i < counts.size(); i++) {
            // Every other step adds exactly one.
            if (i != shown) assertEquals(counts.toString(), counts.get(i - 1) + 1, (int) counts.get(i));
        }

        // The user leaves the app and comes back in the same process: the banner keeps no finished screen.
        while (host.top() != null) {
            host.top().finish();
            host.settle(20);
        }
        host.start(host.launcherIntent());
        host.waitFor(() -> host.top() instanceof TitleActivity, 20_000);
        assertBannerShown();
        AdFragment ad = (AdFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.ad_fragment);
        // A view keeps the context it was made with, so a banner still built on the first, now
        // destroyed, title screen would fail here.
        Context banner = ad.adContainer.getChildAt(0).getContext();
        assertFalse(banner instanceof Activity && ((Activity) banner).isDestroyed());
    }
}
