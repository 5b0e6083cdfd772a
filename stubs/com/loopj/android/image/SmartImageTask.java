// Replacement for loopj's SmartImageTask (android-smart-image-view), written for this project from the app's calls:
// the app names only its nested OnCompleteListener (SkinFragment). It does the real work: one image download for a
// SmartImageView, run on a background thread, with the result handed back on the main thread.
package com.loopj.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SmartImageTask implements Runnable {
    /** Called on the main thread when a load ends, whether the image came or not. */
    public interface OnCompleteListener {
        void onComplete();
    }

    /** Receives the result on the main thread: the image, or null when the load failed. */
    interface ResultReceiver {
        void onResult(Bitmap bitmap);
    }

    private static final int TIMEOUT_MILLIS = 10000;

    private final String url;
    private final ResultReceiver receiver;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    SmartImageTask(String url, ResultReceiver receiver) {
        this.url = url;
        this.receiver = receiver;
    }

    /** After this the result is dropped and the receiver is not called. */
    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        final Bitmap bitmap = download();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    receiver.onResult(bitmap);
                }
            }
        });
    }

    /** The decoded image, or null when the URL cannot be read or is not an image. */
    private Bitmap download() {
        // Every call fetches the image from the network; the real library passes web images
        // through a memory and disk cache, which this stub does not have.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // A bad URL, a refused connection or an HTTP error status all count as a failed load.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
