package com.sytetor.gdpr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**
 * Static consent store backed by SharedPreferences. The constructor must run first, or the static
 * accessors throw IllegalStateException. It also resolves the user's country.
 */
public class GdprManager {

    public static Date lastModified;

    private static SharedPreferences prefs;
    private CountryListener listener;

    private static Context appContext;

    /**
     * Actions queued before onReady, guarded by synchronizing on this queue.
     */
    private static Queue<PendingAction> pendingActions = new LinkedList<>();
    private static boolean ready = false;

    private static HashMap<String, Boolean> permissionMap = new HashMap<>();

    /**
     * Country codes treated as requiring consent. "Unknown" is included, so an unresolved country
     * counts as listed.
     */
    private static final List<String> euCountryCodes = Arrays.asList(
            "AT", // Austria
            "BE", // Belgium
            "BG", // Bulgaria
            "CH", // Switzerland
            "CY", // Cyprus
            "CZ", // Czech Republic
            "DE", // Germany
            "DK", // Denmark
            "EE", // Estonia
            "ES", // Spain
            "FI", // Finland
            "FR", // France
            "GB", // UK
            "GR", // Greece
            "HR", // Croatia
            "HU", // Hungary
            "IE", // Ireland
            "IS", // Iceland
            "IT", // Italy
            "LI", // Liechtenstein
            "LT", // Lithuania
            "LU", // Luxembourg
            "LV", // Latvia
            "MT", // Malta
            "NL", // Netherlands
            "NO", // Norway
            "PL", // Poland
            "PT", // Portugal
            "RO", // Romania
            "SE", // Sweden
            "SI", // Slovenia
            "SK", // Slovakia

            "Unknown"
    );

    public GdprManager(SharedPreferences preferences, Context context, CountryListener countryListener) {
        prefs = preferences;
        listener = countryListener;
        appContext = context;
        lastModified = new Date(prefs.getLong("LastModified",0));
        // Keys that have ever been set, used to rebuild permissionMap.
        Set<String> applicableKeySet = prefs.getStringSet("ApplicablePermissions", new HashSet<String>());

        // When the consent version changes, reset consent and ask again
        String currentGDPRVersion = prefs.getString("currentGDPRVersion", "");

        // Same consent version: stored answers are reloaded into the map.
        if ("dec_2019".equals(currentGDPRVersion)) {
            for (String key : applicableKeySet) {
                permissionMap.put(key, isPermitted(key));
            }
        }
        else {
            // New consent version: inside the list every stored answer is reset to false, outside
            // it is kept. Either way the dialog is flagged to show again.
            for (String key : applicableKeySet) {
                if (GdprManager.isInEu()) {
                    // Revoke the earlier consent
                    setPermitted(key, false);
                }
                else {
                    permissionMap.put(key, isPermitted(key));
                }
            }
            prefs.edit().putString("currentGDPRVersion", "dec_2019").apply();
            prefs.edit().putBoolean("privacyPolicyUpdated", true).apply();
            setHasNotSeenDialog(true);
        }

        // The country is only detected when none is stored; otherwise the listener is told at
        // once.
        if (getUserCountry().equals("Unknown"))
            detectCountry(context);
        else if (listener != null)
            listener.onCountryResolved();
    }

    /**
     * Runs queued actions whose permission is granted and drops the rest. From then on,
     * whenPermitted acts immediately, also when a queued action calls it. Actions run while
     * holding the queue lock.
     */
    public static void onReady() {
        synchronized (pendingActions) {
            ready = true;
            if (!pendingActions.isEmpty()) {
                for (PendingAction pa : pendingActions) {
                    if (GdprManager.isPermitted(pa.permission)) {
                        pa.action.run();
                    }
                }
                pendingActions.clear();
            }
        }
    }

    /**
     * Before onReady the action is queued; after it, the action runs now only if permitted and is
     * otherwise discarded.
     */
    public static void whenPermitted(String key, Runnable whenPermittedAction) {
        synchronized (pendingActions) {
            if (ready) {
                if (GdprManager.isPermitted(key)) {
                    whenPermittedAction.run();
                }
            }
            else {
                pendingActions.add(new PendingAction(whenPermittedAction, key));
            }
        }
    }
    
    /**
     * Unset keys read as not permitted.
     */
    public static boolean isPermitted(String key) {
        if (prefs == null) {
            throw new IllegalStateException("GdprManager must be initialized before being used");
        }
        return prefs.getBoolean(key, false);
    }

    /**
     * Records the answer, stamps lastModified with the current time, and saves the key list and
     * time, each as a separate edit.
     */
    public static void setPermitted(String key, boolean value) {
        if (prefs == null) {
            throw new IllegalStateException("GdprManager must be initialized before being used");
        }
        permissionMap.put(key, value);
        lastModified = Calendar.getInstance().getTime();
        prefs.edit().putBoolean(key, value).apply();
        prefs.edit().putStringSet("ApplicablePermissions", permissionMap.keySet()).apply();
        prefs.edit().putLong("LastModified", lastModified.getTime()).apply();
    }

    public static HashMap<String, Boolean> getPermissions() {
        return permissionMap;
    }

    public static boolean shouldShowDialog() {
        if (prefs == null) {
            throw new IllegalStateException("GdprManager must be initialized before being used");
        }
        // Shown only while unseen and while the country is in the list, including "Unknown".
        return prefs.getBoolean("HasNotSeenDialog", true) && isInEu();
    }

    public static void setHasNotSeenDialog(boolean hasNotSeenDialog) {
        if (prefs == null) {
            throw new IllegalStateException("GdprManager must be initialized before being used");
        }
        prefs.edit().putBoolean("HasNotSeenDialog", hasNotSeenDialog).apply();
    }

    public static String getUserCountry() {
        if (prefs == null) {
            throw new IllegalStateException("GdprManager must be initialized before being used");
        }
        return prefs.getString("UserCountry", "Unknown");
    }

    public static void setUserCountry(String country) {
        if (prefs == null) {
            throw new IllegalStateException("GdprManager must be initialized before being used");
        }
        prefs.edit().putString("UserCountry", country).apply();
    }

    public static boolean isInEu() {
        // Exact, case-sensitive match after trimming; SIM codes are upper-cased before they are
        // stored.
        final String userCountry = getUserCountry().trim();
        for (String code : euCountryCodes) {
            if (userCountry.equals(code)) return true;
        }
        return false;
    }

    /**
     * Uses the SIM or network country first, and falls back to the web service only when neither
     * gives a two-letter code.
     */
    private void detectCountry(Context context) {
        String userCountry = readSimCountry(context).trim();
        Log.v("GdprManager", "Detected country code from sim as " + userCountry);

        if (userCountry.equals("Unknown"))
            fetchCountryFromWebservice();
        else {
            setUserCountry(userCountry);
            if (listener != null) listener.onCountryResolved();
        }
    }

    private String readSimCountry(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Get carrier region from SIM
            String carrierCountry = telephonyManager.getSimCountryIso();
            // Only a two-letter code is accepted; otherwise the network country is tried on
            // non-CDMA phones.
            if (carrierCountry != null && carrierCountry.length() == 2) {
                return carrierCountry.toUpperCase(Locale.US);
            }

            // Fall back to the network country on non-CDMA phones
            if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String locationCountry = telephonyManager.getNetworkCountryIso();
                if (locationCountry != null && locationCountry.length() == 2) {
                    return locationCountry.toUpperCase(Locale.US);
                }
            }
        } catch (Exception e) {
            Log.w("GdprManager", e.getMessage());
        }
        // Any exception or missing code yields "Unknown".
        return "Unknown";
    }

    private void fetchCountryFromWebservice() {
        GdprManager.CountryCodeTask task = new GdprManager.CountryCodeTask(listener);
        task.execute();
    }

    static class CountryCodeTask extends AsyncTask<Void, Void, String> {

        private CountryListener listener;

        CountryCodeTask(CountryListener listener) {
            this.listener = listener;
        }

        /**
         * Runs off the main thread and returns "Unknown" on any failure or timeout (2 s connect, 2
         * s read). The body is returned as read, with a trailing newline.
         */
        protected String fetchCountryCode(Void... ignored) {
            String result = "Unknown";

            HttpsURLConnection urlConnection = null;
            try {
                URL url = new URL("https://ws.appstudio.example:8443/Mgmt/api/geo/get-country-code");
                urlConnection = (HttpsURLConnection)url.openConnection();
                urlConnection.setConnectTimeout(2000);
                urlConnection.setReadTimeout(2000);
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                result = readStream(in);
                in.close();
            } catch (Exception e) {
                Log.w("GdprManager", e.getMessage());
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return result;
        }

        protected void onCountryFetched(String countryCode) {
            Log.v("GdprManager", "Detected country code from webservice as " + countryCode);

            // Trimming removes the newline added by readStream. The result is stored even when it
            // is "Unknown", so a later constructor tries detection again.
            GdprManager.setUserCountry(countryCode.trim());

            if (listener != null) listener.onCountryResolved();
        }

        protected void reportProgress(Void... ignored) {}

        @Override
        protected String doInBackground(Void[] ignored) {
            return fetchCountryCode(ignored);
        }

        @Override
        protected void onPostExecute(String countryCode) {
            onCountryFetched(countryCode);
        }

        @Override
        protected void onProgressUpdate(Void[] ignored) {
            reportProgress(ignored);
        }

        private static String readStream(InputStream is) {

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder stringBuilder = new StringBuilder();

            String line;
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    // Each line gets a "\n", so "DE" arrives as "DE\n".
                    stringBuilder.append(line).append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return stringBuilder.toString();
        }
    }
}
