/*
 * Fetches the free champion ids through the RiotApi kept by LolReadyUpApplication and passes them
 * to a RotationListener. When that shared instance is missing, the task creates it first.
 */
package com.sytetor.lolreadyup.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.sytetor.lolreadyup.LolReadyUpApplication;

import net.rithms.riot.api.ApiConfig;
import net.rithms.riot.api.RiotApi;
import net.rithms.riot.api.RiotApiException;
import net.rithms.riot.constant.Platform;

import java.util.List;

/**
 * Background task that fetches the free champion rotation of a platform from the Riot API. In a
 * process that has no RiotApi yet (the rotation alarm) it gets the key and makes one first. The
 * listener gets null when the request failed.
 */
public class ChampionRotationTask extends AsyncTask<Void, Void, List<Integer>> {
	private Context context;
	private RotationListener listener;
	private String platformId;

	/**
	 * @param platformId Riot platform id, e.g. "NA1"
	 */
	public ChampionRotationTask(Context context, RotationListener listener, String platformId) {
		this.context = context;
		this.listener = listener;
		this.platformId = platformId;
	}

	@Override
	protected List<Integer> doInBackground(Void... params) {
		// The RiotApi lives on the application object, so every task and screen in the process
		// shares one instance.
		LolReadyUpApplication app = (LolReadyUpApplication) context.getApplicationContext();
		// fetchText blocks on the network, which is allowed here because doInBackground runs off
		// the main thread.
		if (app.getRiotApi() == null) {
			app.setRiotApi(new RiotApi(new ApiConfig().setKey(KeyFetchTask.fetchText(KeyFetchTask.KEY_URL))));
		}
		RiotApi api = app.getRiotApi();

		try {
			return api.getChampionRotations(Platform.getPlatformById(platformId)).getFreeChampionIds();
		} catch (RiotApiException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<Integer> championIds) {
		if (listener != null) {
			listener.onRotationLoaded(championIds);
		}
	}

}
