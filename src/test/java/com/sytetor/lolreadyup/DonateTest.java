/*
 * Drives the donate dialog from the title screen's menu. Donating fails, and a restore with
 * nothing bought finds nothing and leaves the ads. Once StoreStandIn records the ad_free purchase,
 * a restore stores ownership, hides the ad container, thanks the user in place of the donate
 * button and stops the screen counter.
 */
package com.sytetor.lolreadyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import billing.StoreStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DonateTest {
    private final AppHost host = new AppHost();

    @After
    public void withdrawThePurchase() {
        // setPurchased is a static call, so the purchase is withdrawn after the test to keep it
        // from carrying into later tests.
        StoreStandIn.setPurchased("ad_free", false);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the message is really laid out in the dialog's width
    public void donatingIsUnpaidRestoreFindsNothingAndOnlyARecordedPurchaseHidesTheAds() {
        TitleActivity title = host.startToTitle();
        AdFragment ad = (AdFragment) title.getSupportFragmentManager().findFragmentById(R.id.ad_fragment);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);

        host.menu(R.id.btn_donate);
        assertTrue(host.text().contains("Donate $0.99"));
        TextView message = (TextView) host.view(R.id.donate_text);
        // The text layout's height must fit within the view's height, meaning no line is cut off.
        // This needs the native graphics mode.
        assertTrue("the whole message shows", message.getLayout().getHeight() <= message.getHeight());
        host.click(R.id.donate_dialog_donate_button);
        assertTrue(host.text().contains(host.app.getString(R.string.donate_failure_msg)));
        host.click(R.id.btn_neutral);
        // With nothing bought, the restore still shows its success title, but ownership stays
        // false and the ads stay visible.
        host.click(R.id.restore_purchases_text);
        assertTrue(host.text().contains(host.app.getString(R.string.restore_purchases_success_title)));
        host.click(R.id.btn_neutral);
        assertFalse(prefs.getBoolean("feature_owned_ad_free", true));
        assertEquals(View.VISIBLE, ad.adContainer.getVisibility());

        // Only after the store records the purchase does a restore set feature_owned_ad_free and
        // hide the ad container.
        StoreStandIn.setPurchased("ad_free", true);
        host.click(R.id.restore_purchases_text);
        host.click(R.id.btn_neutral);
        assertTrue(prefs.getBoolean("feature_owned_ad_free", false));
        assertEquals(View.GONE, ad.adContainer.getVisibility());
        host.click(R.id.donate_dialog_close_button);
        host.menu(R.id.btn_donate);
        assertTrue(host.text().contains(host.app.getString(R.string.donate_thank_you)));
        // Once the purchase is owned, the thank-you text replaces the donate button.
        assertNull(host.view(R.id.donate_dialog_donate_button));

        // No interstitial is counted any more.
        int screens = prefs.getInt("screen_counter_key", 0);
        host.click(R.id.donate_dialog_close_button);
        host.menu(R.id.btn_settings);
        // Opening settings leaves screen_counter_key unchanged, so no interstitial is counted
        // while the purchase is owned.
        assertEquals(screens, prefs.getInt("screen_counter_key", 0));
    }
}
