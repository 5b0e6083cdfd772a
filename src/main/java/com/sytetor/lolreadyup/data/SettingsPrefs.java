/*
 * Reads and writes two on/off user settings in the app's default shared preferences. Both read as
 * false until they are first set.
 */
package com.sytetor.lolreadyup.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsPrefs {
    public static boolean isLoadingMusicMuted(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("mute_loading_music", false);
    }

    public static void setLoadingMusicMuted(Context context, boolean mute) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("mute_loading_music", mute);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        editor.commit();
    }

    public static boolean isFilterTrainingShown(Context context) {
        // The application context reaches the same default preferences file, so either context
        // gives the same value.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getBoolean("filter_training_showed", false);
    }

    public static void setFilterTrainingShown(Context context, boolean shown) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("filter_training_showed", shown);
        editor.commit();
    }
}
