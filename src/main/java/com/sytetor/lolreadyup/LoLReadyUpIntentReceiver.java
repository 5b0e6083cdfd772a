package com.sytetor.lolreadyup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytetor.lolreadyup.data.NotificationEntry;

import java.util.Date;
import java.util.List;

/**
 * Listens for intents broadcast:
 *  - On boot to recreate any alarms that were pending during shutdown
 *  - On initiation of the notification alarm
 */
public class LoLReadyUpIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action is treated like any non-boot intent, that is, as an alarm.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            // On boot every stored entry is scheduled again with its original id and contents.
            List<NotificationEntry> notifications = NotificationHelper.getScheduledNotifications(context);

            for (NotificationEntry entry : notifications) {
                Date now = new Date();

                Date scheduledDate = new Date(entry.when);

                //Alarms whose time passed during shutdown fire ten minutes from now
                if (now.after(scheduledDate))
                    scheduledDate = new Date(now.getTime() + 600000L);

                NotificationHelper.scheduleNotification(context, entry.id, scheduledDate, entry.interval, entry.message, entry.action, entry.sound, entry.recurring);
            }

        }
        else {
            // A missing extra reads as 0, which never matches 1000, so such alarms do nothing
            // here.
            int notificationId = intent.getIntExtra("notification_id_key", 0);

            // Only id 1000 reaches the game data; every other id is ignored.
            if (notificationId == 1000) {
                LolReadyUpApplication app = (LolReadyUpApplication)context.getApplicationContext();
                app.getGameData().handleNotificationAlarm();
            }
        }
    }
}
