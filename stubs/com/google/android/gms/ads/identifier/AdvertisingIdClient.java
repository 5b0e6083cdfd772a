// Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier), written for this project from
// the calls of the app's AdvertisingInfoLoader. It answers with an advertising id made once per process; like the
// real service it refuses to be called on the main thread.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String ADVERTISING_ID = UUID.randomUUID().toString();

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getAdvertisingIdInfo must not be called on the main thread");
        }
        return new Info(ADVERTISING_ID);
    }

    /**
     * Only the id is given; the real Info also answers isLimitAdTrackingEnabled, which this stub
     * lacks.
     */
    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
