/*
 * Holds app-wide state: it applies the saved language to the base context, installs MultiDex, sets
 * up billing and one GameDataManager, and keeps the RiotApi that LoadingActivity sets. Activities
 * reach these through getApplication casts.
 */
package com.sytetor.lolreadyup;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;

import com.sytetor.lolreadyup.billing.BillingChecker;
import com.sytetor.lolreadyup.data.GameDataManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import net.rithms.riot.api.RiotApi;

public class LolReadyUpApplication extends Application {
	private Tracker analyticsTracker = null;
	private RiotApi riotApi;
	private GameDataManager gameData; 

	@Override
	public void onCreate() {
	    super.onCreate();

        BillingChecker.initialize(getApplicationContext());
		// Created once per process, so loaded game data outlives any one activity.
		gameData = new GameDataManager(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		// The saved language is applied before super, so the attached base context already carries
		// it.
		Context ctx = LanguageUtils.applySavedLanguage(base);
		super.attachBaseContext(ctx);
		MultiDex.install(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplied after a configuration change so the saved language stays in effect.
		LanguageUtils.applySavedLanguage(this);
	}

	public void setRiotApi(RiotApi api) {
		riotApi = api;
	}
	
	public RiotApi getRiotApi() {
		return riotApi;
	}

	public GameDataManager getGameData() {
		return gameData;
	}

	/**
	 * Created lazily on the first call and then reused for the rest of the process.
	 */
	public Tracker getAnalyticsTracker() {
		if (analyticsTracker == null) {
			// Create the tracker instance
			analyticsTracker = GoogleAnalytics.getInstance(this)
					.newTracker(R.xml.analytics);
		}

		return analyticsTracker;
	}
}
