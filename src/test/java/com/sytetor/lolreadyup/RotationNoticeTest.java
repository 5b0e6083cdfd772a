/*
 * Checks the free-rotation notice. A saved rotation is compared with the current one, and a
 * champion that left gives a notification. The saved list is then replaced, and a repeating
 * four-hour alarm and the boot broadcast schedule the next check. The second test writes a
 * rotation file under target and points the data source at it through a system property. It then
 * fires the alarm, which shows the check also runs from the alarm in a new process.
 */
package com.sytetor.lolreadyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RotationNoticeTest {
    private final AppHost host = new AppHost();

    @After
    public void end() {
        host.closeAll();
    }

    @Test
    public void aChampionLeavingTheRotationGivesANoticeAndTheAlarmAndBootCheckAgain() throws Exception {
        // An earlier run saved a rotation with Teemo (17), who is not free any more.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        // The saved list is a bracketed, comma-separated id string, the same form the app writes
        // back below.
        prefs.edit().putString("free_champion_rotation_key", "[1, 17, 22]").commit();
        host.newProcess();
        host.startToTitle();
        NotificationManager notices = host.app.getSystemService(NotificationManager.class);
        // Notification id 0 is the rotation notice. The test waits for it because the check runs
        // in the background.
        host.waitFor(() -> shadowOf(notices).getNotification(0) != null, 10_000);
        Notification notice = shadowOf(notices).getNotification(0);
        assertTrue(notice.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().contains("Lux - Mage / Support\n"));
        // The stored rotation now holds the current free ids in place of the saved ones.
        assertEquals("[1, 22, 86, 99, 412]", prefs.getString("free_champion_rotation_key", ""));

        // Tapping the notice opens the champions screen through the custom URI, and opening that
        // screen clears the notice.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(Uri.parse("lolreadyup://champions"), tap.getData());
        host.start(tap);
        host.waitFor(() -> host.top() instanceof ChampionsActivity, 20_000);
        assertTrue(shadowOf(notices).getAllNotifications().isEmpty());

        AlarmManager alarms = host.app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm check = shadowOf(alarms).peekNextScheduledAlarm();
        // 4 × 3,600,000 ms is four hours between checks, and the first trigger lies more than
        // three hours ahead.
        assertEquals(4 * 3600_000L, check.getIntervalMs());
        assertTrue(check.getTriggerAtMs() > System.currentTimeMillis() + 3 * 3600_000L);
        // Cancelled first, so the next scheduled alarm found is the one the fired check sets.
        alarms.cancel(check.operation);
        check.operation.send();
        host.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null, 10_000);

        ShadowAlarmManager.ScheduledAlarm again = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals("the alarm carries the time it was set for now", again.getTriggerAtMs(),
                shadowOf(again.operation).getSavedIntent().getLongExtra("notification_time_key", 0));
        alarms.cancel(again.operation);
        // With no alarm left, only the boot broadcast can set it again.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.settle(50);
        assertEquals(4 * 3600_000L, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void theAlarmInANewProcessFetchesTheRotationAndGivesTheNotice() throws Exception {
        host.startToTitle();
        host.newProcess();
        // A rotation file for the na region whose ids differ from the previous rotation.
        File rotation = new File("target/new-rotation/na/champion-rotations.json");
        rotation.getParentFile().mkdirs();
        Files.write(rotation.toPath(), "{\"freeChampionIds\":[17,22,86,99,412]}".getBytes());
        // Cleared in the finally block, so a failed wait does not leave later tests reading this
        // folder.
        System.setProperty("standin.riot.data", "target/new-rotation");
        NotificationManager notices = host.app.getSystemService(NotificationManager.class);
        try {
            AlarmManager alarms = host.app.getSystemService(AlarmManager.class);
            // Sends the scheduled alarm's intent at once instead of waiting four hours.
            shadowOf(alarms).peekNextScheduledAlarm().operation.send();
            host.waitFor(() -> shadowOf(notices).getNotification(0) != null, 10_000);
        } finally {
            System.clearProperty("standin.riot.data");
        }
        String text = shadowOf(notices).getNotification(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        // The notice text is built from the rotation read from the folder.
        assertTrue(text, text.contains("Teemo - Marksman / Assassin\n"));
    }
}
