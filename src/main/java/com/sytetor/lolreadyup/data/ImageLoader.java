/*
 * Two static helpers that turn an image location into a Bitmap through BitmapFactory.
 */
package com.sytetor.lolreadyup.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from the files directory or from the APK assets. Both loaders give null, and
 * never throw, when the image is absent or cannot be decoded.
 */
public class ImageLoader {

    /**
     * @param path absolute path of an image file
     */
    public static Bitmap loadBitmapFromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * @param assetPath path of an image inside the assets, e.g. "resources/items/item_1001.png"
     */
    public static Bitmap loadBitmapFromAssets(Context context, String assetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            // The finally block runs only after decodeStream has read the stream, so the bitmap is
            // complete before the stream closes.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            // in stays null when open threw, and then there is nothing to close.
            if (in != null) {
                try {
                    // A failure while closing is dropped, and the decoded bitmap is still
                    // returned.
                    in.close();
                } catch (IOException ignored) { }
            }
        }
    }
}
