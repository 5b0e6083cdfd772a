// Stand-in for MoPub's ConsentDialogListener, written for this project from the app's calls (LoadingActivity,
// PrivacyCenterActivity).
package com.mopub.common.privacy;

import com.mopub.mobileads.MoPubErrorCode;

public interface ConsentDialogListener {
    void onConsentDialogLoaded();

    void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode);
}
