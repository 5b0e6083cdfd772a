/*
 * Plays the part of Android around the app under Robolectric. It keeps its own stack of
 * ActivityControllers, the last one being the top screen. Every helper that acts on the screen
 * ends in settle(), which idles the main looper, starts the activities the app asked for, destroys
 * those that finished and resumes the one that becomes top. It then sleeps briefly so that work
 * off the looper progresses. View lookups go through the top activity's windows from the topmost
 * down and see only shown views.
 */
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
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
    /**
     * Ordered bottom to top; an entry leaves the list when its activity is destroyed.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    AppHost() {
        // Statics are reset before the server and the providers start, so nothing they set up
        // meets state left from an earlier test.
        freshProcess();
        server.StandInServer.start();
        installProviders();
        // Robolectric's MediaPlayer plays only sources it has info for; each of the three raw
        // files gets a 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(2000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, rawUri(R.raw.loading_loop_music)), media);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, rawUri(R.raw.loading_video)), media);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, rawUri(R.raw.welcome_video)), media);
    }

    /** Android creates the content providers that the manifest declares when the process starts. */
    @SuppressWarnings("unchecked")
    private void installProviders() {
        try {
            // GET_PROVIDERS fills info.providers, and GET_META_DATA adds each provider's
            // meta-data, which a provider may read when it is created.
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
            // With no providers declared, info.providers is null and the loop throws; that and any
            // provider class that fails to load end as an AssertionError.
            for (ProviderInfo provider : info.providers) {
                // create(provider) attaches the ProviderInfo and runs onCreate, as process start
                // does.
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
        // Resolved from the manifest's launcher activity; null if there is none, which start()
        // would then fail on.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** A VIEW intent as another app sends it, resolved through the manifest's intent filters. */
    Intent viewIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Flags 0: the best match among the activities whose filters take the intent, or null if
        // none does.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) throw new AssertionError("no activity takes " + uri);
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /**
     * Follows Android's order. The screen below is paused, then the new one is pushed and set up
     * (created, started, resumed). Only after that is the one below stopped, unless it is
     * finishing, since settle() destroys finishing screens.
     */
    @SuppressWarnings("unchecked")
    Activity start(Intent intent) {
        Class<? extends Activity> cls;
        try {
            // The intent must name a component; an implicit intent has none and fails here with a
            // NullPointerException.
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> below = topController();
        if (below != null) below.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // Pushed before setup, so the new activity already counts as the top while it is being
        // created.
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
            // Each call takes the next intent the app started, so the loop ends once none is
            // waiting.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // An implicit intent has no component and is dropped the same way.
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                    continue; // another app's screen (a browser, the store, a chooser): not hosted here
                }
                start(next);
                // Idling after each start lets the new activity's own start requests queue up
                // before the next poll, so a chain of starts resolves in one round.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Walks a copy, since entries are removed during the walk; finishing screens under the
            // top are taken down without resuming any other.
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing() && c != topController()) {
                    c.pause().stop().destroy();
                    stack.remove(c);
                }
            }
            ActivityController<? extends Activity> top = topController();
            // The top is removed first, so topController() then gives the screen beneath it, which
            // is restarted and resumed as after Back.
            if (top != null && top.get().isFinishing()) {
                stack.remove(top);
                top.pause().stop().destroy();
                ActivityController<? extends Activity> below = topController();
                if (below != null) below.restart().resume();
            }
            // The pause between rounds gives the app's background threads time to run.
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds, or fails after the timeout. */
    void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before each round, so one that already holds returns without
        // running the looper; a timeout message carries the top screen's visible text.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; screen: " + ScreenDump.visibleText(top()));
            settle(20);
        }
    }

    /** The first run as a user goes through it: launcher, welcome (Ready), consent (accept both), update (OK),
     *  download, title screen. */
    TitleActivity startToTitle() {
        // Each step waits for the screen it acts on. The last wait is the longest, 60 s, because
        // the title screen comes only after the download.
        start(launcherIntent());
        waitFor(() -> top() instanceof WelcomeActivity, 10_000);
        click(R.id.welcome_dialog_ready_button);
        // Waits for both the activity and the first accept button, since the button can appear
        // later than the loading screen.
        waitFor(() -> top() instanceof LoadingActivity && view(R.id.buttonAcceptCard) != null, 20_000);
        answerConsent(true);
        waitFor(() -> view(R.id.btn_positive) != null, 20_000);
        click(R.id.btn_positive);
        waitFor(() -> top() instanceof TitleActivity, 60_000);
        return (TitleActivity) top();
    }

    /** Answers every card of the consent dialog (each opens when the one before is answered), then Done. */
    void answerConsent(boolean accept) {
        // At most 10 rounds. Each round taps every shown accept or decline button and settles for
        // 50 ms so that the next card can open. The rounds stop once Done is shown; if Done never
        // shows, click() fails.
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
        // The list is walked from its end, so windows opened later, such as dialogs, are searched
        // before the activity's own.
        for (int i = windows.size() - 1; i >= 0; i--) collect(windows.get(i), id, found);
        return found;
    }

    private static void collect(View v, int id, List<View> found) {
        // isShown() also checks every ancestor, so a hidden view hides its whole subtree; matches
        // are added in tree order, parents before children.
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
        // The error names the id and lists what the screen shows, so a failed click explains
        // itself.
        if (v == null) throw new AssertionError("nothing shown with id " + app.getResources().getResourceEntryName(id)
                + "; screen: " + ScreenDump.visibleText(top()));
        v.performClick();
        // Every click is followed by 20 ms of settling, so its effects are on screen when the test
        // looks.
        settle(20);
    }

    /** The screen's text, dialogs included. */
    List<String> text() {
        return ScreenDump.visibleText(top());
    }

    Activity top() {
        ActivityController<? extends Activity> c = topController();
        return c == null ? null : c.get();
    }

    private ActivityController<? extends Activity> topController() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Ends every screen, the top one first, as Android does when the task is closed (call it after a test: the
     *  app keeps some views in static fields, e.g. AdFragment's banner, that a screen left resumed would hold). */
    void closeAll() {
        // Only the top is still resumed; the screens beneath were stopped when a screen was
        // started over them.
        if (!stack.isEmpty()) topController().pause().stop();
        while (!stack.isEmpty()) stack.remove(stack.size() - 1).destroy(); // those below are stopped already
        // Start requests still waiting are thrown away, so no later settle() starts them.
        while (shadowOf(app).getNextStartedActivity() != null) { /* the requests die with the process */ }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the top activity's action bar (android.R.id.home: its home/Up button). */
    void menuItem(int id) {
        // FEATURE_OPTIONS_PANEL is the feature Android passes for options and action bar items;
        // RoboMenuItem carries only the id.
        top().onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new org.robolectric.fakes.RoboMenuItem(id));
        settle(20);
    }

    /** Opens the action bar's search, types the query and returns the drop-down list of suggestions. */
    android.widget.ListView search(String query) {
        android.content.res.Resources system = android.content.res.Resources.getSystem();
        // SearchView's own views have ids from the android package, so they are looked up in the
        // system resources.
        click(system.getIdentifier("search_button", "id", "android"));
        android.widget.AutoCompleteTextView field =
                (android.widget.AutoCompleteTextView) view(system.getIdentifier("search_src_text", "id", "android"));
        field.setText(query);
        field.showDropDown(); // the host gives the window no input focus, so the field would not open it itself
        settle(50);
        // The drop-down is taken as the latest ListPopupWindow, so a popup opened after it would
        // be returned instead.
        return org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().getListView();
    }

    /** The texts of the shown TextViews under root, also those off screen (a pager's other pages). */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // isShown() ignores bounds, so pages scrolled out of view still count; hidden views and
        // their children do not.
        if (!root.isShown()) return out;
        if (root instanceof android.widget.TextView) out.add(((android.widget.TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** Selects an action-bar tab as a tap on it does, and runs the frames that scroll the pager (R.id.pager) to it. */
    void selectTab(int position) {
        top().getActionBar().setSelectedNavigationItem(position);
        View pager = top().findViewById(R.id.pager);
        // 40 steps of 25 ms move the clock on a full second, and each computeScroll() moves the
        // pager as far as its scroller has got by then.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            pager.computeScroll(); // what each drawn frame does
        }
        settle(50);
    }

    /** The top activity is created again, as on a rotation: it saves its state, is destroyed, and a new instance
     *  restores that state. Returns how many fragments the new one then holds in its R.id.content_layout. */
    long recreate() {
        topController().recreate();
        settle(50);
        // Fragments are counted by container id, so a fragment restored from the saved state and
        // one added anew both count.
        return ((androidx.fragment.app.FragmentActivity) top()).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.content_layout).count();
    }

    /** Android hands a finished activity's result to the activity that started it for a result. */
    void deliverResult(Activity finished, Activity caller) {
        // Robolectric matches finished.getIntent() with the intent the caller started for a result
        // to find the request code, then hands over the finished activity's result code and data.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle(50);
    }

    /** Runs a second of the screen's frames (layout of what changed, scrolling), as time passing between taps does. */
    void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        settle(50);
    }

    /** Clicks a shown text as a finger would: the nearest view holding it that takes clicks (a button, a list row). */
    void clickText(String text) {
        List<View> windows = ScreenDump.windows(top());
        // The first window that holds the text wins, so a dialog's button is tapped rather than a
        // match behind the dialog.
        for (int i = windows.size() - 1; i >= 0; i--) { // dialogs first
            if (clickOn(windows.get(i), text)) {
                settle(20);
                return;
            }
        }
        throw new AssertionError("nothing to click shows " + text + "; screen: " + text());
    }

    private static boolean clickOn(View v, String text) {
        if (!v.isShown()) return false;
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            // Walks up from the TextView itself until the parent is no longer a View, that is, up
            // to the window's root.
            for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
                // The nearest view with a click listener takes the tap; performClick() reports
                // whether a listener ran.
                if (c.hasOnClickListeners()) return c.performClick();
                // A list row is tapped through its AdapterView, with the row's position and item
                // id as a real tap gives them.
                if (c.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) c.getParent();
                    int position = list.getPositionForView(c);
                    list.performItemClick(c, position, list.getItemIdAtPosition(position));
                    return true;
                }
            }
        }
        // A text with nothing clickable above it does not end the search: its siblings and the
        // other views are tried next.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickOn(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The app starts again in a new process: prefs and files stay, the providers and the Application are created
     *  anew (no RiotApi, no game data loaded). */
    void newProcess() {
        // The old screens are destroyed before the statics are reset, so they go down with the
        // state they were built on.
        closeAll();
        freshProcess();
        installProviders();
        // The same Application object runs onCreate again, as a new one would at process start.
        app.onCreate();
        ((LolReadyUpApplication) app).setRiotApi(null);
    }

    /** From now on, the URL of each request that the app sends through HttpURLConnection (the JDK asks its
     *  ResponseCache first; this one only records and caches nothing). */
    List<String> recordRequests() {
        // Synchronized, since requests are made on background threads while the test reads the
        // list.
        List<String> urls = Collections.synchronizedList(new ArrayList<>());
        // The JDK-wide default is replaced and not restored here, so recording goes on for the
        // rest of the run.
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                urls.add(uri.toString());
                // null is a cache miss, so every request still goes out.
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
        return urls;
    }

    /** Statics outlive a test in Robolectric's sandbox; a new process (each AppHost) starts without them. Clears
     *  those that the first run sets: the consent store's queue and answers, the MoPub stand-in's start, the ad singletons,
     *  the store's prices, FileProvider's roots (each test has directories of its own) and Facebook's start and
     *  settings (its init provider starts it again with this process's manifest and prefs). */
    void freshProcess() {
        // Each container is replaced by a new empty one and ready is false again, so no queued
        // action or stored answer carries over.
        ReflectionHelpers.setStaticField(com.sytetor.gdpr.GdprManager.class, "permissionMap", new HashMap<String, Boolean>());
        ReflectionHelpers.setStaticField(com.sytetor.gdpr.GdprManager.class, "pendingActions", new LinkedList<Object>());
        ReflectionHelpers.setStaticField(com.sytetor.gdpr.GdprManager.class, "ready", false);
        ReflectionHelpers.setStaticField(com.mopub.common.MoPub.class, "sdkInitialized", false);
        ReflectionHelpers.setStaticField(com.mopub.common.MoPub.class, "personalInfoManager", null);
        ReflectionHelpers.setStaticField(BaseActivity.class, "adManager", null);
        ReflectionHelpers.setStaticField(AdFragment.class, "adView", null);
        ReflectionHelpers.setStaticField(com.sytetor.lolreadyup.billing.BillingChecker.class, "prices",
                new EnumMap<>(com.sytetor.lolreadyup.billing.Feature.class));
        ReflectionHelpers.<Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        ReflectionHelpers.setStaticField(com.facebook.FacebookSdk.class, "sdkInitialized", false);
        // Loaded by name through the test's class loader; its flag becomes a new AtomicBoolean,
        // which starts out false.
        Class<?> facebookSettings = ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.facebook.UserSettingsManager");
        ReflectionHelpers.setStaticField(facebookSettings, "isInitialized", new java.util.concurrent.atomic.AtomicBoolean());
        // The holder kept in autoLogAppEventsEnabled stays in place; only its value field is
        // cleared.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(facebookSettings, "autoLogAppEventsEnabled"), "value", null);
    }

    /** Clicks a button of the title screen's sliding menu, opening the menu with the action bar's home button if
     *  it is closed. */
    void menu(int buttonId) {
        // The button is looked for first, so the home button is tapped only while the menu is
        // closed.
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
            // Sets again the interrupt flag that the exception cleared; settle() then carries on
            // with its rounds.
            Thread.currentThread().interrupt();
        }
    }
}
