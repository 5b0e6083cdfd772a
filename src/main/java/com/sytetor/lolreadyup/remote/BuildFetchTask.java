/*
 * Downloads a JSON list of builds off the main thread and passes it to a BuildsListener. The
 * constructor fixes which list to ask for. doInBackground builds the query, checks the HTTP status
 * and parses the body with Jackson, and onPostExecute delivers the result on the main thread.
 */
package com.sytetor.lolreadyup.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sytetor.lolreadyup.data.dto.Build;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * Background task that downloads the pro builds, or the counter picks, of a champion in a region
 * from the remote server. The listener always gets a list, empty when the download failed.
 */
public class BuildFetchTask extends AsyncTask<Void, Void, List<Build>> {
	private BuildsListener listener;
	private String region;
	private int championId;
	private boolean counterPicks;

	/**
	 * Fetches the pro builds of the champion.
	 *
	 * @param region region short name, e.g. "na"
	 */
	public BuildFetchTask(Context context, BuildsListener listener, String region, int championId) {
		// Same as the five-argument constructor with counterPicks false.
		this(context, listener, region, championId, false);
	}

	/**
	 * @param counterPicks true to fetch the counter picks of the champion instead of its pro builds
	 */
	public BuildFetchTask(Context context, BuildsListener listener, String region, int championId, boolean counterPicks) {
		this.listener = listener;
		this.region = region;
		this.championId = championId;
		this.counterPicks = counterPicks;
	}

	@Override
	protected List<Build> doInBackground(Void... params) {
		HttpsURLConnection client = null;
		try {
			// Locale.US keeps the %d champion id in ASCII digits whatever the device locale.
			// counterPicks picks the path segment, and the region is URL-encoded.
			String url = String.format(Locale.US, "https://data.app-resources.example:8443/BuildApp/jaxrs/builds/%s?region=%s&champion=%d",
					counterPicks ? "counter_picks" : "pro_builds", URLEncoder.encode(region, "UTF-8"), championId);
			URL req = new URL(url);
			client = (HttpsURLConnection) req.openConnection();

			// set up the HTTP request
			client.setRequestMethod("GET");
			client.setReadTimeout(5000);
			client.connect();

			// A non-200 status gives an empty list, so the listener never has to handle null.
			if (client.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				return new ArrayList<Build>();
			}

			// the answer is a JSON array of builds
			List<Build> builds = new ObjectMapper().readValue(client.getInputStream(), new TypeReference<ArrayList<Build>>() {});
			// readValue returns null when the body is the JSON literal null; that case falls
			// through to the empty list below.
			if (builds != null) {
				return builds;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on the early returns too, so the connection is released on every path.
			if (client != null) {
				client.disconnect();
			}
		}
		return new ArrayList<Build>();
	}

	@Override
	protected void onPostExecute(List<Build> builds) {
		if (listener != null) {
			listener.onBuildsLoaded(builds);
		}
	}

}
