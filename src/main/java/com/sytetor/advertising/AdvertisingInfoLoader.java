/*
 * Fetches the advertising id off the main thread and hands it to a listener. load turns the
 * caller's context into the application context and starts a LoadTask. doInBackground asks
 * AdvertisingIdClient for the id; on any exception it stores the exception in the task's error
 * field and returns null. onPostExecute uses that null result to choose between onLoaded and
 * onFailed, so the error field is read only when the result is null.
 */
package com.sytetor.advertising;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Loads the device's advertising id in the background. The listener is called on the main
 * thread, with the id or with the reason it could not be had.
 */
public class AdvertisingInfoLoader {

    public interface AdvertisingInfoListener {
        void onLoaded(AdvertisingInfo info);
        void onFailed(Exception e);
    }

    public static class AdvertisingInfo {
        private String id;

        /**
         * Private, so AdvertisingInfo values are only created inside AdvertisingInfoLoader, here
         * by LoadTask.
         */
        private AdvertisingInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static void load(Context context, AdvertisingInfoListener listener) {
        new LoadTask(context.getApplicationContext(), listener).execute();
    }

    private static class LoadTask extends AsyncTask<Void, Void, AdvertisingInfo> {
        private Context context;
        private AdvertisingInfoListener listener;
        private Exception error;

        LoadTask(Context context, AdvertisingInfoListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected AdvertisingInfo doInBackground(Void... params) {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                return new AdvertisingInfo(info.getId());
            } catch (Exception e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(AdvertisingInfo info) {
            if (info != null) {
                listener.onLoaded(info);
            } else {
                listener.onFailed(error);
            }
        }
    }
}
