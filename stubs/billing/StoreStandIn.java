/*
 * Stand-in for the app store's billing service (Google Play In-app Billing / Amazon In-App Purchasing),
 * written for this project: the store is always reachable and knows the app's one product and its price,
 * nothing is owned, and a purchase is never paid (it answers UNPAID, or ALREADY_OWNED for an owned product).
 * Only a test's own call to setPurchased makes a product owned; nothing in the app calls it.
 */
package billing;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class StoreStandIn {

    /** What the store answers to a purchase request. */
    public enum Answer { ALREADY_OWNED, UNPAID }

    private static final String PRODUCT_ID = "ad_free";
    private static final String PRODUCT_PRICE = "$0.99";

    private static final Set<String> owned = Collections.synchronizedSet(new HashSet<String>());

    private StoreStandIn() {
    }

    public static boolean isAvailable() {
        return true;
    }

    /** The display price of a product the store sells, null for any other id. */
    public static String getPrice(String productId) {
        return PRODUCT_ID.equals(productId) ? PRODUCT_PRICE : null;
    }

    public static boolean isOwned(String productId) {
        return owned.contains(productId);
    }

    public static Answer purchase(String productId) {
        return isOwned(productId) ? Answer.ALREADY_OWNED : Answer.UNPAID;
    }

    /** For tests only: records (or withdraws) a purchase of the product in the store. */
    public static void setPurchased(String productId, boolean purchased) {
        if (purchased) {
            owned.add(productId);
        } else {
            owned.remove(productId);
        }
    }
}
