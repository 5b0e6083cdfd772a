/*
 * Schedules, posts and keeps a record of the app's notifications. scheduleNotification writes an
 * entry to a JSON object stored under "all_notifications_key" in the default shared preferences,
 * keyed by the notification id as a string. It then sets an AlarmManager alarm that broadcasts to
 * LoLReadyUpIntentReceiver with the id, time, message, action and sound as extras.
 * showNotification posts a notification and drops the stored entry for one-shot notifications, and
 * getScheduledNotifications reads the stored entries back. Each save, remove and read parses the
 * whole stored string, and saves and removes write it back whole.
 */
package com.sytetor.lolreadyup;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.sytetor.lolreadyup.data.NotificationEntry;

public class NotificationHelper {

    public static void scheduleNotification(Context context, int notificationId, Date when, long interval, String message,
            String action, String sound, boolean recurring) {
        // A null time returns before anything is saved or scheduled.
        if (when == null) {
            return;
        }

        Intent notificationIntent = new Intent(context, LoLReadyUpIntentReceiver.class);
        notificationIntent.putExtra("notification_id_key", notificationId);
        notificationIntent.putExtra("notification_time_key", when.getTime());
        notificationIntent.putExtra("notification_message_key", message);
        notificationIntent.putExtra("notification_action_key", action);
        notificationIntent.putExtra("notification_sound_key", sound);

        // The entry is saved before the alarm is set. Scheduling an id again overwrites its stored
        // entry.
        saveNotification(context, notificationId, when.getTime(), interval, message, action, sound, recurring);

        // The request code is the notification id, so each id has its own PendingIntent, and
        // setting an alarm with it replaces any earlier alarm for that id. FLAG_UPDATE_CURRENT
        // gives an existing PendingIntent the new extras.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (recurring) {
            // The first delivery is near the given time, then about every interval milliseconds;
            // for example, 86400000 repeats roughly daily. The system may shift each delivery to
            // batch alarms.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, when.getTime(), interval, alarmIntent);
        } else {
            // A one-shot alarm at wall-clock time that wakes the device. The interval is stored
            // but not used here.
            am.set(AlarmManager.RTC_WAKEUP, when.getTime(), alarmIntent);
        }
    }

    public static void showNotification(Context context, int notificationId, String message, String sound, boolean recurring) {
        if (message == null) {
            message = "";
        }
        if (sound == null) {
            sound = "";
        }
        // The sound resource is referenced without its file extension
        if (sound.contains(".")) {
            // Only the last extension is cut, so "alert.mp3" becomes "alert" and "a.b.ogg" becomes
            // "a.b".
            sound = sound.substring(0, sound.lastIndexOf('.'));
        }

        // Displays the notification
        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Synthesizes an explicit intent for an Activity into a PendingIntent
        Intent notificationIntent = new Intent(context, LoadingActivity.class);
        notificationIntent.setData(Uri.parse("lolreadyup://champions"));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is always 0, so the id as action is what makes intents differ under
        // Intent.filterEquals. Each id then gets its own PendingIntent, and FLAG_UPDATE_CURRENT
        // doesn't overwrite another id's.
        notificationIntent.setAction(String.valueOf(notificationId));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Expanded text style with the app name as title
        androidx.core.app.NotificationCompat.BigTextStyle bts = new androidx.core.app.NotificationCompat.BigTextStyle();
        bts.setBigContentTitle(context.getString(R.string.app_name));
        bts.bigText(message);

        // Posting with an id already shown replaces that notification instead of adding a second
        // one.
        notificationManager.notify(
            notificationId,
            new androidx.core.app.NotificationCompat.Builder(context.getApplicationContext())
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(bts)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent)
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound))
                .setWhen(System.currentTimeMillis())
                .build()
        );

        // Recurring entries stay stored because their alarm keeps firing. A one-shot entry is
        // removed once it has been shown.
        if (!recurring) {
            removeNotification(context, notificationId);
        }
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears posted notifications only; the stored entries and alarms set by
        // scheduleNotification are left as they are.
        notificationManager.cancelAll();
    }

    /**
     * Reads the stored object, or "{}" when none is stored yet, adds or replaces this id's entry
     * and writes the whole object back.
     */
    public static void saveNotification(Context context, int notificationId, long when, long interval, String message,
                                        String action, String sound, boolean recurring) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String rawNotifications = prefs.getString("all_notifications_key", "{}");

        try {
            JSONObject json = new JSONObject(rawNotifications);
            JSONObject notification = new JSONObject();
            notification.put("notification_id_key", notificationId);
            notification.put("notification_time_key", when);
            notification.put("notification_interval_key", interval);
            notification.put("notification_message_key", message);
            notification.put("notification_action_key", action);
            notification.put("notification_sound_key", sound);
            notification.put("notification_recurring_key", recurring);

            // The key is the id as text, e.g. 7 becomes "7", so one id holds at most one entry.
            json.put(Integer.toString(notificationId), notification);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("all_notifications_key", json.toString());
            // commit writes synchronously; its success flag is ignored.
            editor.commit();
        } catch (JSONException e) {
            // If the stored string is not valid JSON, nothing is written and the entry is not
            // saved, yet scheduleNotification still sets the alarm.
            e.printStackTrace();
        }
    }

    public static void removeNotification(Context context, int notificationId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String rawNotifications = prefs.getString("all_notifications_key", "{}");

        try {
            JSONObject json = new JSONObject(rawNotifications);

            // Removing an id that isn't stored changes nothing, but the object is still written
            // back.
            json.remove(Integer.toString(notificationId));

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("all_notifications_key", json.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list when nothing is stored or the stored string can't be parsed. Order
     * follows the JSON object's key iteration, not the scheduled times.
     */
    public static List<NotificationEntry> getScheduledNotifications(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String rawNotifications = prefs.getString("all_notifications_key", "{}");
        List<NotificationEntry> entries = new ArrayList<NotificationEntry>();

        try {
            JSONObject json = new JSONObject(rawNotifications);
            Iterator keys = json.keys();
            while (keys.hasNext()) {
                Object next = keys.next();
                // Values that are not JSON objects are skipped rather than failing the read.
                if (json.get((String) next) instanceof JSONObject) {
                    JSONObject j = (JSONObject) json.get((String) next);
                    // A null message, action or sound was saved as an absent key and reads as
                    // null again. Any other missing or mistyped field throws and ends the loop,
                    // so only entries read before it are returned.
                    int notificationId = j.getInt("notification_id_key");
                    long when = j.getLong("notification_time_key");
                    long interval = j.getLong("notification_interval_key");
                    String message = j.optString("notification_message_key", null);
                    String action = j.optString("notification_action_key", null);
                    String sound = j.optString("notification_sound_key", null);
                    boolean recurring = j.getBoolean("notification_recurring_key");

                    entries.add(new NotificationEntry(notificationId, when, interval, message, action, sound, recurring));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entries;
    }
}
