package com.sytetor.lolreadyup.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUpdaterTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** A second update fetches the data files again but only the images whose md5 differs from the list. */
    @Test
    public void anUpdateDownloadsOnlyTheImagesWhoseMd5Differs() throws Exception {
        server.StandInServer.start();
        update();
        File items = new File(app.getFilesDir(), "resources/items");
        File changed = new File(items, "item_3031.png"), gone = new File(items, "item_1036.png");
        byte[] original = Files.readAllBytes(changed.toPath());
        for (File f : items.listFiles()) assertTrue(f.setLastModified(1000));
        Files.write(changed.toPath(), new byte[] {1, 2, 3});
        assertTrue(gone.delete());

        update();
        assertArrayEquals(original, Files.readAllBytes(changed.toPath()));
        assertTrue(gone.isFile());
        assertTrue(new File(items, "items.json").lastModified() > 1000);
        for (File f : items.listFiles()) {
            if (f.getName().endsWith(".png") && !f.equals(changed) && !f.equals(gone)) {
                assertEquals(f.getName(), 1000, f.lastModified());
            }
        }
    }

    private void update() throws InterruptedException {
        Boolean[] result = {null};
        new ResourceUpdater(app, new UpdateListener() {
            @Override public void onStatus(String status) { }
            @Override public void onProgress(RemoteUpdateProgress progress) { }
            @Override public void onError(String s) { }
            @Override public void onFinished(boolean success) {
                result[0] = success;
            }
        }).downloadUpdates("9.24.1", "en_US");
        for (int i = 0; i < 2000 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Boolean.TRUE, result[0]);
    }
}
