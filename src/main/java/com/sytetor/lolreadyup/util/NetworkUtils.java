/*
 * Checks connectivity through the system ConnectivityManager, which it reaches from any Context.
 */
package com.sytetor.lolreadyup.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when the device has an active network that is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so that case gives
        // false.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
