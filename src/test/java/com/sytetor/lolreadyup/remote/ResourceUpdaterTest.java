/*
 * Runs ResourceUpdater against server.StandInServer and checks what reaches the files directory.
 * The first test alters and deletes item images after a full update, then checks that a second
 * update restores just those. The second test installs a JDK ResponseCache that records every
 * requested address and answers items.json with a body that breaks off. It then checks that the
 * failed update kept the old file, left no .part file and asked only over https. update runs
 * downloadUpdates and pumps the main looper until onFinished reports.
 */
package com.sytetor.lolreadyup.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        assertEquals(Boolean.TRUE, update());
        File items = new File(app.getFilesDir(), "resources/items");
        File changed = new File(items, "item_3031.png"), gone = new File(items, "item_1036.png");
        byte[] original = Files.readAllBytes(changed.toPath());
        // Setting every file's time to 1000 shows which files the next update rewrites: an image
        // still at 1000 was not fetched again.
        for (File f : items.listFiles()) assertTrue(f.setLastModified(1000));
        Files.write(changed.toPath(), new byte[] {1, 2, 3});
        // The altered image's md5 no longer matches and the deleted one has none, so exactly these
        // two must be fetched. items.json is expected to be rewritten whatever its content.
        assertTrue(gone.delete());

        assertEquals(Boolean.TRUE, update());
        assertArrayEquals(original, Files.readAllBytes(changed.toPath()));
        assertTrue(gone.isFile());
        assertTrue(new File(items, "items.json").lastModified() > 1000);
        for (File f : items.listFiles()) {
            if (f.getName().endsWith(".png") && !f.equals(changed) && !f.equals(gone)) {
                assertEquals(f.getName(), 1000, f.lastModified());
            }
        }
    }

    @Test
    public void theDataComesOverHttpsAndADownloadThatBreaksOffKeepsTheFileItHad() throws Exception {
        server.StandInServer.start();
        assertEquals(Boolean.TRUE, update());
        File json = new File(app.getFilesDir(), "resources/items/items.json");
        byte[] had = Files.readAllBytes(json.toPath());
        List<String> urls = Collections.synchronizedList(new ArrayList<>());
        ResponseCache.setDefault(new ResponseCache() { // the JDK asks it before each request
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                urls.add(uri.toString());
                // Returning null sends the request to the network, so every file except items.json
                // still downloads normally.
                return uri.getPath().endsWith("/items.json") ? brokenOffAfter(100, had) : null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
        try {
            assertEquals(Boolean.FALSE, update());
        } finally {
            // The default cache is process-wide. Clearing it in finally keeps it from reaching
            // later requests even when the assertion fails.
            ResponseCache.setDefault(null);
        }
        // The old bytes survive and no .part file remains, so a broken download neither replaces
        // the file nor leaves debris beside it.
        assertArrayEquals(had, Files.readAllBytes(json.toPath()));
        assertFalse(new File(json.getPath() + ".part").exists());
        assertEquals(8, urls.size()); // each category: its data file and its md5 list (no image changed)
        for (String url : urls) assertTrue(url, url.startsWith("https://data.app-resources.example:8443/data/"));
    }

    /** A 200 answer whose connection drops after the first bytes of the body. */
    private static CacheResponse brokenOffAfter(int bytes, byte[] body) {
        // For an https address the JDK's HttpURLConnection ignores a cached response that is not a
        // SecureCacheResponse.
        return new SecureCacheResponse() {
            @Override public Map<String, List<String>> getHeaders() {
                Map<String, List<String>> headers = new HashMap<>();
                // URLConnection keeps the status line under the null header key, and the 200 code
                // is read from it.
                headers.put(null, Collections.singletonList("HTTP/1.1 200 OK"));
                return headers;
            }
            @Override public InputStream getBody() {
                // The first 100 bytes of body are served, then the next read throws, much as a
                // reset connection would.
                return new SequenceInputStream(new ByteArrayInputStream(body, 0, bytes), new InputStream() {
                    @Override public int read() throws IOException {
                        throw new IOException("Connection reset");
                    }
                });
            }
            @Override public String getCipherSuite() { return null; }
            @Override public List<Certificate> getLocalCertificateChain() { return null; }
            @Override public List<Certificate> getServerCertificateChain() { return null; }
            @Override public Principal getPeerPrincipal() { return null; }
            @Override public Principal getLocalPrincipal() { return null; }
        };
    }

    /**
     * Returns null if onFinished never ran within the wait.
     */
    private Boolean update() throws InterruptedException {
        // A one-element array lets the anonymous listener store the result, since a captured local
        // must be effectively final.
        Boolean[] result = {null};
        new ResourceUpdater(app, new UpdateListener() {
            @Override public void onVersionFetched(String version) { }
            @Override public void onProgress(RemoteUpdateProgress progress) { }
            @Override public void onKeyFetched(String key) { }
            @Override public void onFinished(boolean success) {
                result[0] = success;
            }
        }).downloadUpdates("9.24.1", "en_US");
        // Idling the main looper runs anything posted to it, and the sleep gives other threads
        // time. The wait is at most 2000 times 10 ms, about 20 seconds.
        for (int i = 0; i < 2000 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0];
    }
}
