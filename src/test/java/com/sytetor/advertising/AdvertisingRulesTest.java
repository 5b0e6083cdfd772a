/*
 * Checks two ad rules under Robolectric. The Amazon banner and interstitial adapters fail with
 * UNSPECIFIED while personalized advertising is not permitted, and get as far as a NO_FILL answer
 * once it is. InterstitialManager lets the screen count run on past the point where an ad is due
 * until one has been preloaded. Both tests share one activity and its default SharedPreferences,
 * where the country and the screen count are written and read back.
 */
package com.sytetor.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.sytetor.gdpr.GdprManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AdvertisingRulesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    /** The answer of each Amazon adapter, banner then interstitial, to a load with an app id. */
    private List<MoPubErrorCode> amazonAnswers() {
        List<MoPubErrorCode> answers = new ArrayList<>();
        // Both adapters get the same server extras, with the app id under "app_id"; their local
        // extras maps stay empty.
        Map<String, String> serverExtras = Collections.singletonMap("app_id", "amazon-app");
        new AmazonBanner().loadBanner(activity, new CustomEventBanner.CustomEventBannerListener() {
            public void onBannerLoaded(View bannerView) { }
            public void onBannerFailed(MoPubErrorCode errorCode) { answers.add(errorCode); }
            public void onBannerExpanded() { }
            public void onBannerCollapsed() { }
        }, new HashMap<String, Object>(), serverExtras);
        new AmazonInterstitial().loadInterstitial(activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() { }
            public void onInterstitialFailed(MoPubErrorCode errorCode) { answers.add(errorCode); }
            public void onInterstitialShown() { }
            public void onInterstitialDismissed() { }
        }, new HashMap<String, Object>(), serverExtras);
        // Runs what is queued on the main looper, so answers that come through it are in the list
        // before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    @Test
    public void amazonIsAskedOnlyWithPersonalizedAdvertising() {
        // The country DE puts the user inside the EU, where the consent answers decide.
        prefs.edit().putString("UserCountry", "DE").commit();
        // Built only for what it loads into GdprManager's static state from these prefs; the
        // instance is dropped and the calls below are static.
        new GdprManager(prefs, activity, null);
        GdprManager.setPermitted("personalized_advertising", false);
        assertEquals(List.of(MoPubErrorCode.UNSPECIFIED, MoPubErrorCode.UNSPECIFIED), amazonAnswers());
        GdprManager.setPermitted("personalized_advertising", true);
        // The request reached Amazon's stand-in, which has no ad.
        assertEquals(List.of(MoPubErrorCode.NO_FILL, MoPubErrorCode.NO_FILL), amazonAnswers());
        // Read straight from AdRegistration's static field after both loads have run.
        assertFalse("real ads are asked for, not test ads",
                ReflectionHelpers.<Boolean>getStaticField(com.amazon.device.ads.AdRegistration.class, "testingEnabled"));
    }

    @Test
    public void withNoAdReadyTheCountGoesOnAndTheFirstLaterScreenWithOneShowsIt() {
        InterstitialManager ads = new InterstitialManager(activity);
        // Starting at 18, three screens take the count to 19, 20 and 21: an interstitial is due on
        // the way, but with none loaded the count only grows.
        prefs.edit().putInt("screen_counter_key", 18).commit();
        ads.onScreenShown(activity);
        ads.onScreenShown(activity);
        ads.onScreenShown(activity);
        assertEquals(21, prefs.getInt("screen_counter_key", -1));
        // preload starts a load, and idling the main looper runs what it queued there, so an ad is
        // ready for the next screen.
        ads.preload();
        shadowOf(Looper.getMainLooper()).idle();
        ads.onScreenShown(activity);
        // 0 means that this screen showed the ad and the count was reset.
        assertEquals(0, prefs.getInt("screen_counter_key", -1));
    }
}
