package com.sytetor.lolreadyup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.sytetor.lolreadyup.billing.BillingChecker;
import com.mopub.mobileads.MoPubView;

public class AdFragment extends Fragment {
    FrameLayout adContainer;

    /**
     * Static, so one ad view and its loaded ad outlive this fragment and are reused by every later
     * instance in the process.
     */
    private static MoPubView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ad, container, false);
        adContainer = (FrameLayout) rootView.findViewById(R.id.ad_container);
        if (BillingChecker.isAdRemovalPurchased()) {
            adContainer.setVisibility(View.GONE);
        }
        else {
            // Only the first view created before ad removal is purchased builds and loads the ad;
            // later views attach the same one.
            if (adView == null) {
                // The application context, so the shared view does not keep this activity alive.
                adView = new MoPubView(getActivity().getApplicationContext());
                adView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID"); // MoPub ad unit ID
                adView.loadAd();
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!BillingChecker.isAdRemovalPurchased()) {
            // The view added here is removed again in onPause, so it never sits in two
            // containers at once.
            adView.setActivity(getActivity()); // be sure to set this "activity" field in the MoPubView
            adView.registerScreenStateBroadcastReceiver();
            adContainer.addView(adView);
        }
    }

    @Override
    public void onPause() {
        // Removed when onResume added it, also when ad removal was bought in between.
        if (adView != null && adView.getParent() == adContainer) {
            adContainer.removeView(adView);
            adView.unregisterScreenStateBroadcastReceiver();
            adView.setActivity(null); // unset the "activity" field while detached
        }
        super.onPause();
    }

    public void hideAdIfPurchased() {
        if (BillingChecker.isAdRemovalPurchased()) {
            adContainer.setVisibility(View.GONE);
        }
    }
}
