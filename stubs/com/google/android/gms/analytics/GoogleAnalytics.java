// Stand-in for Google Analytics v4's GoogleAnalytics (play-services-analytics; its implementation is not served),
// written for this project from the app's calls (LolReadyUpApplication, LoadingActivity, PrivacyCenterActivity). One
// instance per application; it makes trackers and keeps the app-wide opt-out. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.UUID;

public class GoogleAnalytics {
    /** The client id of this process, made once; Tracker.get("&cid") returns it. */
    static final String CLIENT_ID = UUID.randomUUID().toString();

    private static GoogleAnalytics instance;

    private final Context context;
    private volatile boolean appOptOut;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new GoogleAnalytics(application);
        }
        return instance;
    }

    /** True: trackers drop every hit. */
    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    /** A tracker configured by an XML resource of the form {@code <resources><string name="ga_trackingId">...}. */
    public Tracker newTracker(int configResId) {
        return new Tracker(this, readTrackingId(configResId));
    }

    /**
     * Only ga_trackingId is read from the XML; the real library also takes other tracker settings
     * from it, such as ga_sampleFrequency, ga_anonymizeIp or ga_autoActivityTracking, which are
     * ignored here.
     */
    private String readTrackingId(int configResId) {
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    return parser.nextText().trim();
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read the tracker configuration " + configResId, e);
        } finally {
            parser.close();
        }
    }
}
