package com.sytetor.lolreadyup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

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
        installProviders();
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(2000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, rawUri(R.raw.loading_loop_music)), media);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, rawUri(R.raw.loading_video)), media);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, rawUri(R.raw.welcome_video)), media);
    }

    /** Android creates the content providers that the manifest declares when the process starts. */
    @SuppressWarnings("unchecked")
    private void installProviders() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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

    /** The first run as a user goes through it: launcher, welcome (Ready), consent (accept both), update (OK),
     *  download, title screen. */
    TitleActivity startToTitle() {
        start(launcherIntent());
        waitFor(() -> top() instanceof WelcomeActivity, 10_000);
        click(R.id.welcome_dialog_ready_button);
        waitFor(() -> top() instanceof LoadingActivity && view(R.id.buttonAcceptCard) != null, 20_000);
        answerConsent(true);
        waitFor(() -> view(R.id.btn_positive) != null, 20_000);
        click(R.id.btn_positive);
        waitFor(() -> top() instanceof TitleActivity, 60_000);
        return (TitleActivity) top();
    }

    /** Answers every card of the consent dialog (each opens when the one before is answered), then Done. */
    void answerConsent(boolean accept) {
        for (int i = 0; i < 10 && view(R.id.buttonDone) == null; i++) {
            for (View button : views(accept ? R.id.buttonAcceptCard : R.id.buttonDeclineCard)) button.performClick();
            settle(50);
        }
        click(R.id.buttonDone);
    }

    /** The shown views with this id in the top activity's windows, the topmost window first. */
    List<View> views(int id) {
        List<View> found = new ArrayList<>();
        List<View> windows = ScreenDump.windows(top());
        for (int i = windows.size() - 1; i >= 0; i--) collect(windows.get(i), id, found);
        return found;
    }

    private static void collect(View v, int id, List<View> found) {
        if (!v.isShown()) return;
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    View view(int id) {
        List<View> found = views(id);
        return found.isEmpty() ? null : found.get(0);
    }

    void click(int id) {
        View v = view(id);
        if (v == null) throw new AssertionError("nothing shown with id " + app.getResources().getResourceEntryName(id)
                + "; screen: " + ScreenDump.visibleText(top()));
        v.performClick();
        settle(20);
    }

    /** The screen's text, dialogs included. */
    List<String> text() {
        return ScreenDump.visibleText(top());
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

    /** Statics outlive a test in Robolectric's sandbox; a new process starts without them. Clears those that the
     *  first run sets: the consent store's queue and answers, the MoPub stand-in's start, the ad singletons and
     *  the store's prices. */
    void freshProcess() {
        ReflectionHelpers.setStaticField(com.sytetor.gdpr.GdprManager.class, "permissionMap", new HashMap<String, Boolean>());
        ReflectionHelpers.setStaticField(com.sytetor.gdpr.GdprManager.class, "pendingActions", new LinkedList<Object>());
        ReflectionHelpers.setStaticField(com.sytetor.gdpr.GdprManager.class, "ready", false);
        ReflectionHelpers.setStaticField(com.mopub.common.MoPub.class, "sdkInitialized", false);
        ReflectionHelpers.setStaticField(com.mopub.common.MoPub.class, "personalInfoManager", null);
        ReflectionHelpers.setStaticField(BaseActivity.class, "adManager", null);
        ReflectionHelpers.setStaticField(AdFragment.class, "adView", null);
        ReflectionHelpers.setStaticField(com.sytetor.lolreadyup.billing.BillingChecker.class, "prices",
                new EnumMap<>(com.sytetor.lolreadyup.billing.Feature.class));
    }

    /** The next start of the app: every activity ends, a new process starts (statics cleared,
     *  Application.onCreate) and the launcher intent starts the app. */
    void restart() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).get().finish();
            stack.get(i).pause().stop().destroy();
        }
        stack.clear();
        freshProcess();
        app.onCreate();
        start(launcherIntent());
    }

    /** Clicks a button of the title screen's sliding menu, opening the menu with the action bar's home button if
     *  it is closed. */
    void menu(int buttonId) {
        if (view(buttonId) == null) {
            shadowOf(top()).clickMenuItem(android.R.id.home);
            settle(20);
        }
        click(buttonId);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
