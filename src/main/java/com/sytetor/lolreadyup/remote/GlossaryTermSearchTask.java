/*
 * Runs one glossary search off the main thread. doInBackground sends the term and language as a
 * GET query, parses a 200 response with Jackson into terms and wraps them with the search id.
 * onPostExecute hands that result to the listener on the main thread.
 */
package com.sytetor.lolreadyup.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sytetor.lolreadyup.data.dto.GlossaryLanguage;
import com.sytetor.lolreadyup.data.dto.GlossaryTerm;
import com.sytetor.lolreadyup.data.dto.GlossaryTermResult;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Background task that searches the glossary on the remote server. The result carries the id of
 * the search it answers and the terms found, an empty list when the search failed.
 */
public class GlossaryTermSearchTask extends AsyncTask<Void, Void, GlossaryTermResult> {
	private GlossaryTermListener listener;
	private String term;
	private GlossaryLanguage language;
	/**
	 * Passed back untouched in the result, so the listener can drop answers to searches it has
	 * since replaced.
	 */
	private int searchId;

	public GlossaryTermSearchTask(Context context, GlossaryTermListener listener, String term, GlossaryLanguage language, int searchId) {
		this.listener = listener;
		this.term = term;
		this.language = language;
		this.searchId = searchId;
	}

	@Override
	protected GlossaryTermResult doInBackground(Void... params) {
		// Starts empty, so a bad status, a parse error or a network failure all end with an empty
		// list, never null.
		List<GlossaryTerm> terms = new ArrayList<GlossaryTerm>();
		HttpsURLConnection client = null;
		try {
			// The term and the language's enum name are URL-encoded as UTF-8, so spaces or & in
			// the term stay inside its parameter.
			String url = String.format("https://data.app-resources.example:8443/GlossaryApp/jaxrs/glossary/search?term=%s&language=%s",
					URLEncoder.encode(term, "UTF-8"), URLEncoder.encode(language.name(), "UTF-8"));
			URL req = new URL(url);
			client = (HttpsURLConnection) req.openConnection();

			// set up the HTTP request
			client.setRequestMethod("GET");
			client.setReadTimeout(5000);
			client.connect();

			if (client.getResponseCode() == HttpsURLConnection.HTTP_OK) {
				// the answer is a JSON array of terms
				List<GlossaryTerm> found = new ObjectMapper().readValue(client.getInputStream(), new TypeReference<ArrayList<GlossaryTerm>>() {});
				// Jackson returns null for a JSON null body; in that case the empty list is kept.
				if (found != null) {
					terms = found;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.disconnect();
			}
		}
		return new GlossaryTermResult(searchId, terms);
	}

	@Override
	protected void onPostExecute(GlossaryTermResult result) {
		if (listener != null) {
			listener.onTermResult(result);
		}
	}

}
