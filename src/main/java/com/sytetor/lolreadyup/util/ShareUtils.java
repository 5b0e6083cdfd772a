/*
 * Turns a view into a shared PNG in five steps: it draws the view into a bitmap, paints the
 * watermark, writes the file to the cache, wraps it in a FileProvider content URI and opens the
 * share chooser. Each step needs the one before it, and a failed save returns before anything is
 * shared.
 */
package com.sytetor.lolreadyup.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareUtils {

    /**
     * Shares a picture of the view, with the watermark text in its bottom right corner, through
     * the share chooser. The view must be laid out. The picture is saved as shared/share.png in
     * the cache directory and handed out through the app's FileProvider.
     */
    public static void shareWithWatermark(View view, String watermark) {
        // A view that is not laid out has a width or height of 0, and Bitmap.createBitmap throws
        // for that.
        Context context = view.getContext();

        // Draw the view into a bitmap
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        // Paint the watermark over it
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and multiplied by density: with density 2 the text is 28 px and
        // the margin 16 px. An alpha of 200 out of 255 keeps the text partly see-through.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(200);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
        // With RIGHT alignment, x is where the text ends. y is its baseline, 8 dp above the bottom
        // edge.
        canvas.drawText(watermark, bitmap.getWidth() - 8 * density, bitmap.getHeight() - 8 * density, paint);

        // Save it where the FileProvider can hand it out
        File dir = new File(context.getCacheDir(), "shared");
        dir.mkdirs();
        // The file name is fixed, so each share overwrites the previous picture.
        File file = new File(dir, "share.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w("LoLReadyUp", "Could not save the picture to share", e);
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) { }
            }
        }

        // The authority must match the provider declared for the app, and the file's folder must
        // be one that provider serves, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app picked in the chooser read the URI without holding a storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
