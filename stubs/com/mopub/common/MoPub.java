// Stand-in for MoPub's SDK entry point (com.mopub.common.MoPub), written for this project from the app's calls
// (LoadingActivity, PrivacyCenterActivity). Initializing contacts nothing: it creates the consent manager and reports
// back on the main thread. No ads are served.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    private static volatile boolean sdkInitialized;
    private static PersonalInfoManager personalInfoManager;

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    /** The listener is called on the main thread once the SDK counts as initialized. */
    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        // Ignores context and configuration and fetches nothing; the real SDK calls back only
        // after its network setup.
        if (personalInfoManager == null) {
            personalInfoManager = new PersonalInfoManager();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdkInitialized = true;
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    /** Null until initializeSdk has been called. */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
