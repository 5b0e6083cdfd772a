// Replacement for loopj's SmartImageView (android-smart-image-view), written for this project from the app's calls
// (SkinFragment, SummonerListFragment, SummonerStatsFragment and the layouts that hold it). It works: an ImageView
// that downloads the image at a URL on a background thread and shows it, or a fallback resource when that fails.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SmartImageView extends ImageView {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "SmartImageView");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** The load in progress; a later setImageUrl cancels it. */
    private SmartImageTask currentTask;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only three of the real overloads are here; the real view also takes a loading resource shown
     * while the download runs.
     */
    public void setImageUrl(String url) {
        load(url, null, null);
    }

    /** On failure the view shows fallbackResource instead. */
    public void setImageUrl(String url, Integer fallbackResource) {
        load(url, fallbackResource, null);
    }

    /** completeListener is called on the main thread when the load ends, also when it fails. */
    public void setImageUrl(String url, SmartImageTask.OnCompleteListener completeListener) {
        load(url, null, completeListener);
    }

    private void load(String url, final Integer fallbackResource,
                      final SmartImageTask.OnCompleteListener completeListener) {
        if (currentTask != null) {
            currentTask.cancel();
        }
        currentTask = new SmartImageTask(url, new SmartImageTask.ResultReceiver() {
            @Override
            public void onResult(Bitmap bitmap) {
                currentTask = null;
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                } else if (fallbackResource != null) {
                    setImageResource(fallbackResource);
                }
                if (completeListener != null) {
                    completeListener.onComplete();
                }
            }
        });
        LOADER.execute(currentTask);
    }
}
