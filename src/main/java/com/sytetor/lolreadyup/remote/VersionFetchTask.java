/*
 * Asks for the data version off the main thread through KeyFetchTask.fetchText and passes the
 * answer to the UpdateListener on the main thread.
 */
package com.sytetor.lolreadyup.remote;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Background task that asks the remote server for the current data version. The version is
 * handed to the listener's onVersionFetched; it is "" when the server could not be reached.
 */
public class VersionFetchTask extends AsyncTask<Void, Void, String> {
	private UpdateListener listener;

	public VersionFetchTask(Context context, UpdateListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		// fetchText trims the answer and returns "" on any failure, so the version is never null.
		return KeyFetchTask.fetchText("https://data.app-resources.example:8443/data/version");
	}

	@Override
	protected void onPostExecute(String version) {
		if (listener != null) {
			listener.onVersionFetched(version);
		}
	}

}
