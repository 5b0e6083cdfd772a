/*
 * Shared base for the app's activities. On creation it sends the user to LoadingActivity when game
 * data isn't loaded yet, and it applies the saved language to the base context before anything
 * uses it. On each resume it logs the screen and, for users without a purchase, notifies one
 * interstitial ad manager shared by all activities.
 */
package com.sytetor.lolreadyup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.sytetor.advertising.InterstitialManager;
import com.sytetor.lolreadyup.billing.BillingChecker;
import com.sytetor.lolreadyup.data.GameDataManager;

public class BaseActivity extends FragmentActivity {

    private static InterstitialManager adManager;

    protected boolean redirecting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // If the data is not loaded, redirect to loading screen.
        GameDataManager gameData = ((LolReadyUpApplication) getApplication()).getGameData();
        // Welcome and Loading screens are exempt. If LoadingActivity were redirected, it would
        // restart itself in a loop while the data is still unloaded.
        if (!(this instanceof WelcomeActivity) && 
                !(this instanceof LoadingActivity) && !gameData.isLoaded()) {
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            // Set after finish() so subclasses can check it after super.onCreate and skip building
            // a screen that is already closing.
            redirecting = true;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageUtils.applySavedLanguage(base));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only on API level 21, and only when the window and root view exist: the root view drops
        // to alpha 0.99 and animates back to 1 over 500 ms.
        if (Build.VERSION.SDK_INT == 21 && getWindow() != null && getWindow().getDecorView() != null && getWindow().getDecorView().getRootView() != null) {
            View rootView = getWindow().getDecorView().getRootView();
            rootView.setAlpha(0.99f);
            rootView.animate()
                .alpha(1f)
                .setDuration(500)
                .setListener(null);
        }

        AnalyticsTracker.trackScreen(this, this.getClass().getName());

        if (!BillingChecker.isPurchased()) getAdManager().onScreenShown(this);
    }

    /**
     * Lazily creates one static manager that every BaseActivity shares. It is built with whichever
     * activity asks first.
     */
    protected InterstitialManager getAdManager() {
        if (adManager == null) {
            adManager = new InterstitialManager(this);
        }
        return adManager;
    }
}
