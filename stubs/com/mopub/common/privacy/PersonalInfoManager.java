// Stand-in for MoPub's PersonalInfoManager (its consent manager), written for this project from the app's calls
// (LoadingActivity, PrivacyCenterActivity). There is no consent UI and nothing is sent: it records what it is told.
// It asks for consent once (until a dialog has been "shown" or consent was revoked).
package com.mopub.common.privacy;

import android.os.Handler;
import android.os.Looper;

public class PersonalInfoManager {
    private boolean consentDialogLoaded;
    private boolean consentDialogShown;
    private boolean consentRevoked;
    /** Null until forceGdprApplies: the stand-in does not look up where the user is. */
    private Boolean gdprApplies;

    /**
     * Unlike the real manager, this ignores whether GDPR applies and the consent status; only a
     * shown dialog or a revocation stops the prompt.
     */
    public boolean shouldShowConsentDialog() {
        return !consentDialogShown && !consentRevoked;
    }

    /** Reports the (empty) dialog as loaded, on the main thread. */
    public void loadConsentDialog(final ConsentDialogListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                consentDialogLoaded = true;
                listener.onConsentDialogLoaded();
            }
        });
    }

    /** Records that the dialog was shown; false when none was loaded. */
    public boolean showConsentDialog() {
        if (!consentDialogLoaded) {
            return false;
        }
        consentDialogLoaded = false;
        consentDialogShown = true;
        return true;
    }

    public void forceGdprApplies() {
        gdprApplies = true;
    }

    public void revokeConsent() {
        consentRevoked = true;
    }

    public Boolean gdprApplies() {
        return gdprApplies;
    }
}
