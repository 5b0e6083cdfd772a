/*
 * Reads back what the app shows under Robolectric. windows collects the root view of an activity's
 * window, plus every shown window opened with the same window token. visibleText and writePng both
 * walk that list from the activity upward. visibleText gathers text depth-first, in tree order.
 * writePng paints the same roots onto one bitmap sized to the activity.
 */
package com.sytetor.lolreadyup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

/** What the screen shows: the text of every window (activity, then dialogs on top), and a PNG of them. */
final class ScreenDump {
    private ScreenDump() {}

    /** The root views of the activity's window and of the windows it opened (dialogs), the activity's first. */
    static List<View> windows(Activity activity) {
        List<View> roots = new ArrayList<>();
        // A null activity yields an empty list, so visibleText then returns no text at all.
        if (activity == null) return roots;
        View decor = activity.getWindow().getDecorView();
        roots.add(decor);
        // WindowManagerGlobal keeps every added root view in its private mViews list, which is
        // read here by reflection. Only windows that are shown, carry window layout params and
        // share the activity window's token are counted as its dialogs.
        for (View v : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
            if (v != decor && v.isShown() && v.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) v.getLayoutParams()).token == activity.getWindow().getAttributes().token) {
                roots.add(v);
            }
        }
        return roots;
    }

    /** Every shown TextView's text (or hint when empty), window by window, in tree order. */
    static List<String> visibleText(Activity activity) {
        List<String> out = new ArrayList<>();
        for (View root : windows(activity)) collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden or fully off-screen view is skipped together with all its children, because the
        // recursion below is never reached for it.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence t = tv.getText();
            // When the text is empty, the hint is used instead, marked with a [hint] prefix so
            // tests can tell it from typed text.
            if (t != null && t.length() > 0) out.add(t.toString());
            else if (tv.getHint() != null) out.add("[hint] " + tv.getHint());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Draws the windows, bottom first (dialogs centred over the activity), into a PNG. Needs @GraphicsMode(NATIVE). */
    static void writePng(Activity activity, File file) throws Exception {
        List<View> roots = windows(activity);
        // The activity's decor view sets the bitmap size, so the activity must be non-null; with
        // an empty list, get(0) throws.
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            // Saving and restoring around each root keeps one root's shift from adding onto the
            // next.
            int save = canvas.save();
            // Centres each root on the base. A 900x600 dialog over a 1080x1920 decor is shifted by
            // (90, 660), while the decor itself gets (0, 0).
            canvas.translate((base.getWidth() - root.getWidth()) / 2f, (base.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        // getAbsoluteFile gives a bare relative name such as shot.png a parent directory, so
        // mkdirs has a folder to create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
