package com.sytetor.lolreadyup.remote;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background task that asks the remote server for the current data version. The version is
 * handed to the listener's onStatus; it is "" when the server could not be reached.
 */
public class VersionFetchTask extends AsyncTask<Void, Void, String> {
	private UpdateListener listener;

	public VersionFetchTask(Context context, UpdateListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL("http://data.app-resources.example/data/version");
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(5000);
			connection.connect();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}

			StringBuilder result = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			reader.close();
			return result.toString().trim();

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String version) {
		if (listener != null) {
			listener.onStatus(version);
		}
	}

}
