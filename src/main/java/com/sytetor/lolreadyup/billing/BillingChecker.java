/*
 * Keeps ownership flags and store prices as static state. initialize must run before ownership is
 * written; until then every ownership check reads false. Each feature's flag is stored under
 * "feature_owned_" plus its product id, e.g. "feature_owned_ad_free". Prices live only in memory
 * and are filled in by BillingManager.
 */
package com.sytetor.lolreadyup.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * Remembers which features the user owns, in the default shared preferences, so the ad checks
 * work without asking the store. Only the answers of the store (through BillingManager and the
 * activity that drives it) change the owned state.
 */
public class BillingChecker {
    private static SharedPreferences preferences;
    /**
     * EnumMap keyed by Feature; a feature that has no price from the store has no entry.
     */
    private static Map<Feature, String> prices = new EnumMap<Feature, String>(Feature.class);

    public static void initialize(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * True when ads are bought off; interstitials are then not shown.
     */
    public static boolean isPurchased() {
        return isFeatureOwned(Feature.AD_FREE);
    }

    /**
     * True when the banner ad should stay hidden.
     */
    public static boolean isAdRemovalPurchased() {
        return isFeatureOwned(Feature.AD_FREE);
    }

    /**
     * The donation is the AD_FREE purchase.
     */
    public static boolean hasDonated() {
        return isFeatureOwned(Feature.AD_FREE);
    }

    /**
     * The store's display price for the feature, or "" until the store has told it.
     */
    public static String getPrice(Feature feature) {
        String price = prices.get(feature);
        return price == null ? "" : price;
    }

    public static void setFeatureOwned(Feature feature, boolean owned) {
        // apply writes to disk in the background, but the in-memory preferences return the new
        // value at once.
        preferences.edit().putBoolean(getOwnedKey(feature), owned).apply();
    }

    /**
     * Called by BillingManager with the prices the store reports.
     */
    static void setPrice(Feature feature, String price) {
        prices.put(feature, price);
    }

    private static boolean isFeatureOwned(Feature feature) {
        // Before initialize nothing is owned.
        return preferences != null && preferences.getBoolean(getOwnedKey(feature), false);
    }

    private static String getOwnedKey(Feature feature) {
        return "feature_owned_" + feature.getSku();
    }
}
