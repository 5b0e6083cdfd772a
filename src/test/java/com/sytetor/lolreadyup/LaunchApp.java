/*
 * Starts the app with the manifest's launcher intent, or with a VIEW intent when launch.uri is
 * set. It then polls the top activity on each round and prints its visible text whenever the
 * activity or the text changes. The loop stops after 120 seconds, or sooner once the screen has
 * stayed the same for more than five seconds. A PNG of the last printed activity is then written
 * to the path in launch.png or to the default under target.
 */
package com.sytetor.lolreadyup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app the way Android does, with Robolectric as the host, against the stand-ins of stubs/.
 * Resolves the launcher activity from the manifest and starts it with the launcher intent (or, with
 * -Dlaunch.uri=..., the VIEW intent another app would send), starts each activity the app asks for, prints what
 * each screen shows and writes a PNG of the last one. Left out of the normal test run: scripts/run-app.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        AppHost host = new AppHost();
        String uri = System.getProperty("launch.uri", "");
        // The empty default of the property means the launcher intent.
        Intent intent = uri.isEmpty() ? host.launcherIntent() : host.viewIntent(Uri.parse(uri));
        host.start(intent);
        Activity shown = null;
        List<String> lastText = null;
        // changed holds the time of the last printed change, which the five-second quiet check
        // measures from.
        long now = System.currentTimeMillis(), end = now + 120_000, changed = now;
        while (now < end) {
            host.settle(100);
            now = System.currentTimeMillis();
            Activity top = host.top();
            List<String> text = ScreenDump.visibleText(top);
            // The activity is compared by identity and the text by content, so a new screen with
            // the same text still prints.
            if (top != shown || !text.equals(lastText)) {
                System.out.println("=== " + (top == null ? "(no activity)" : top.getClass().getSimpleName()) + " ===");
                for (String line : text) System.out.println("| " + line);
                shown = top;
                lastText = text;
                changed = now;
            } else if (now - changed > 5000) { // the screen waits for the user (some SDK threads never end)
                break;
            }
        }
        File png = new File(System.getProperty("launch.png", "target/screenshots/launch.png"));
        // shown is the last printed activity, which is null if no activity was ever on top.
        ScreenDump.writePng(shown, png);
        System.out.println("=== screenshot: " + png.getAbsolutePath() + " ===");
    }
}
