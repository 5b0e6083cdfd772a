/*
 * Fetches short plain-text answers over HTTP. The static fetchText does the blocking GET and is
 * reused by the other remote tasks. This task runs it for the key off the main thread and delivers
 * the result through onPostExecute.
 */
package com.sytetor.lolreadyup.remote;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background task that fetches the Riot API key from the remote server. The key is handed to
 * the listener's onKeyFetched; it is "" when the key could not be fetched.
 */
public class KeyFetchTask extends AsyncTask<Void, Void, String> {
	/**
	 * Package-private so that ChampionRotationTask can fetch the key itself.
	 */
	static final String KEY_URL = "https://data.app-resources.example:8443/KeyApp/jaxrs/key/get_key";

	private UpdateListener listener;

	public KeyFetchTask(Context context, UpdateListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		return fetchText(KEY_URL);
	}

	/**
	 * GETs a short plain-text answer (http or https) and returns it trimmed, or "" on any failure.
	 */
	static String fetchText(String address) {
		// Blocks the calling thread; Android throws NetworkOnMainThreadException when it is called
		// on the main thread.
		HttpURLConnection client = null;
		try {
			URL req = new URL(address);
			// HttpsURLConnection extends HttpURLConnection, so this cast works for http and https
			// addresses alike.
			client = (HttpURLConnection) req.openConnection();

			// set up the HTTP request
			client.setRequestMethod("GET");
			client.setReadTimeout(5000);
			client.connect();

			if (client.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}

			// the answer comes as plain text
			StringBuilder result = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
			String line;
			// readLine drops line breaks, so lines are joined with nothing between them: "ab" and
			// "cd" give "abcd".
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			reader.close();
			return result.toString().trim();

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (client != null) {
				client.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String key) {
		if (listener != null) {
			listener.onKeyFetched(key);
		}
	}

}
