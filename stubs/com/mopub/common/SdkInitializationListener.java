// Stand-in for MoPub's SdkInitializationListener, written for this project from the app's calls (LoadingActivity).
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
