/*
 * Tests GdprManager, whose state is static: how the user's country is found, which countries get
 * the consent dialog, how an older stored consent version changes the answers, and how actions
 * queued by permission wait for onReady. Every test first resets the static fields, because they
 * outlive a test in the same sandbox. Most tests then seed the default SharedPreferences before
 * constructing a manager to load them.
 */
package com.sytetor.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GdprManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

    /** A new process: no answers loaded, nothing queued, not ready. */
    @Before
    public void freshProcess() {
        // New empty containers and ready set to false, as in a new process; a queue left over from
        // another test would otherwise run here.
        ReflectionHelpers.setStaticField(GdprManager.class, "permissionMap", new HashMap<String, Boolean>());
        ReflectionHelpers.setStaticField(GdprManager.class, "pendingActions", new LinkedList<Object>());
        ReflectionHelpers.setStaticField(GdprManager.class, "ready", false);
    }

    /** Constructs the manager with nothing stored and waits until the country is resolved. */
    private String detectedCountry() {
        // With nothing stored, the manager has no saved country and must look it up.
        prefs.edit().clear().commit();
        boolean[] resolved = {false};
        new GdprManager(prefs, app, () -> resolved[0] = true);
        // Waits at most 10 s. Each round idles the main looper so that a callback posted there can
        // run, and yields to the threads working in the background.
        long end = System.currentTimeMillis() + 10_000;
        while (!resolved[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(resolved[0]);
        return GdprManager.getUserCountry();
    }

    @Test
    public void countryFromTheSimThenTheNetworkThenTheServer() {
        server.StandInServer.start();
        // Read by the server through a system property; the finally block clears it so that no
        // later test sees it.
        System.setProperty("standin.country.address", "10.0.0.1"); // the server answers US
        try {
            // The SIM's lower-case code comes back upper-case: "de" gives "DE".
            phone.setSimCountryIso("de");
            assertEquals("DE", detectedCountry());
            assertTrue(GdprManager.isInEu());

            // An empty SIM code counts as none, so the network's country is taken next.
            phone.setSimCountryIso("");
            phone.setNetworkCountryIso("fr");
            assertEquals("FR", detectedCountry());

            phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA); // its network country is not taken
            // With both phone sources out of play the server answers, and outside the EU neither
            // the EU flag nor the dialog applies.
            assertEquals("US", detectedCountry());
            assertFalse(GdprManager.isInEu());
            assertFalse(GdprManager.shouldShowDialog());

            System.setProperty("standin.country.address", "203.0.113.9"); // no country known for it
            // An address with no known country gives "Unknown". That is treated as inside the EU,
            // so the dialog is shown.
            assertEquals("Unknown", detectedCountry());
            assertTrue(GdprManager.isInEu());
            assertTrue(GdprManager.shouldShowDialog());
        } finally {
            System.clearProperty("standin.country.address");
        }
    }

    /**
     * Stores what an earlier run leaves after the dialog: a consent version, a country, one
     * applicable permission granted, and the dialog marked as seen. clear() runs first, so no key
     * from an earlier call remains; the new manager then loads it all.
     */
    private void storedConsent(String version, String country) {
        prefs.edit().clear()
                .putString("currentGDPRVersion", version)
                .putString("UserCountry", country)
                .putStringSet("ApplicablePermissions", Collections.singleton("app_analytics"))
                .putBoolean("app_analytics", true)
                .putBoolean("HasNotSeenDialog", false)
                .commit();
        new GdprManager(prefs, app, null);
    }

    @Test
    public void aNewConsentVersionRevokesAndAsksAgainOnlyInsideTheList() {
        // dec_2019 is the version the manager writes back below, so here the stored answer stands
        // and no dialog is due.
        storedConsent("dec_2019", "DE");
        assertTrue(GdprManager.isPermitted("app_analytics"));
        assertFalse(GdprManager.shouldShowDialog());

        // An older version inside the EU revokes the answer, asks again and stores the newer
        // version.
        storedConsent("may_2018", "DE");
        assertFalse(GdprManager.isPermitted("app_analytics"));
        assertTrue(GdprManager.shouldShowDialog());
        assertEquals("dec_2019", prefs.getString("currentGDPRVersion", null));

        // The same older version outside the EU keeps the answer and asks nothing.
        storedConsent("may_2018", "US");
        assertTrue(GdprManager.isPermitted("app_analytics"));
        assertFalse(GdprManager.shouldShowDialog());
    }

    @Test
    public void queuedActionsRunOnReadyOnlyWhenPermittedAndLaterOnesAtOnce() {
        storedConsent("dec_2019", "DE");
        // Denied before anything is queued, so the second action is held under a permission it
        // lacks.
        GdprManager.setPermitted("personalized_advertising", false);
        List<String> ran = new ArrayList<>();
        GdprManager.whenPermitted("app_analytics", () -> ran.add("analytics"));
        GdprManager.whenPermitted("personalized_advertising", () -> ran.add("ads"));
        assertTrue(ran.isEmpty());

        // onReady runs the held actions whose permission is granted and drops the rest.
        GdprManager.onReady();
        assertEquals(Collections.singletonList("analytics"), ran);

        // Once ready, a granted action runs at once and a denied one is not kept: granting the
        // permission and calling onReady again runs neither "ads" action.
        GdprManager.whenPermitted("app_analytics", () -> ran.add("analytics again"));
        GdprManager.whenPermitted("personalized_advertising", () -> ran.add("ads again"));
        GdprManager.setPermitted("personalized_advertising", true);
        GdprManager.onReady();
        assertEquals(List.of("analytics", "analytics again"), ran);
    }

    @Test
    public void anActionThatAsksForAPermissionOnReadyRunsAndTheQueueGoesOn() {
        storedConsent("dec_2019", "DE");
        List<String> ran = new ArrayList<>();
        // This action queues another while the queue is being run; that one runs at once, before
        // "next screen", as the order of the list shows.
        GdprManager.whenPermitted("app_analytics", () -> {
            ran.add("screen");
            GdprManager.whenPermitted("app_analytics", () -> ran.add("event of the screen"));
        });
        GdprManager.whenPermitted("app_analytics", () -> ran.add("next screen"));
        GdprManager.onReady();
        assertEquals(List.of("screen", "event of the screen", "next screen"), ran);
    }
}
