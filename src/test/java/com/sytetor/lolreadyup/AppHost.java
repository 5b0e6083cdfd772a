package com.sytetor.lolreadyup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of Android, for the start and the tests: starts the stand-in server, gives Robolectric's
 * MediaPlayer the app's raw media, starts each activity the app asks for (pausing the one below, destroying
 * finished ones), and runs the main looper while the app's background tasks work on their own threads.
 */
final class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    AppHost() {
        server.StandInServer.start();
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(2000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, rawUri(R.raw.loading_loop_music)), media);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, rawUri(R.raw.loading_video)), media);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, rawUri(R.raw.welcome_video)), media);
    }

    private Uri rawUri(int id) {
        return Uri.parse("android.resource://" + app.getPackageName() + "/" + id);
    }

    Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** A VIEW intent as another app sends it, resolved through the manifest's intent filters. */
    Intent viewIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) throw new AssertionError("no activity takes " + uri);
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    Activity start(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> below = topController();
        if (below != null) below.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        controller.setup();
        if (below != null && !below.get().isFinishing()) below.stop();
        return controller.get();
    }

    /** Runs the main looper for about ms milliseconds, starting what the app asks for and ending what finished. */
    void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                    continue; // another app's screen (a browser, the store, a chooser): not hosted here
                }
                start(next);
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing() && c != topController()) {
                    c.pause().stop().destroy();
                    stack.remove(c);
                }
            }
            ActivityController<? extends Activity> top = topController();
            if (top != null && top.get().isFinishing()) {
                stack.remove(top);
                top.pause().stop().destroy();
                ActivityController<? extends Activity> below = topController();
                if (below != null) below.restart().resume();
            }
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds, or fails after the timeout. */
    void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; screen: " + ScreenDump.visibleText(top()));
            settle(20);
        }
    }

    /** No background task running or queued. */
    boolean quiet() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    Activity top() {
        ActivityController<? extends Activity> c = topController();
        return c == null ? null : c.get();
    }

    private ActivityController<? extends Activity> topController() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
