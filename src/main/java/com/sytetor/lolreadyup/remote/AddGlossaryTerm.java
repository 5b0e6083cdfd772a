package com.sytetor.lolreadyup.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.sytetor.lolreadyup.data.dto.GlossaryLanguage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * Background task that adds a term to the glossary on the remote server. The callback is always
 * called, with UNKNOWN when the server could not be reached or gave another answer.
 */
public class AddGlossaryTerm extends AsyncTask<Void, Void, AddGlossaryTerm.AddGlossaryTermReturnCode> {

	public enum AddGlossaryTermReturnCode {
		ADD_GLOSSARY_TERM_RETURN_CODE_SUCCESS,
		ADD_GLOSSARY_TERM_RETURN_CODE_ALREADY_EXISTS,
		ADD_GLOSSARY_TERM_RETURN_CODE_UNKNOWN
	}

	private String term;
	private String definition;
	private String description;
	private String attribution;
	private String region;
	private GlossaryLanguage language;
	private AddGlossaryTermCallback callback;

	/**
	 * @param definition the short description of the term
	 * @param description the long description of the term
	 * @param attribution summoner name of the author, "" for none
	 * @param region region short name of the author, e.g. "na"
	 */
	public AddGlossaryTerm(Context context, String term, String definition, String description, String attribution,
			String region, GlossaryLanguage language, AddGlossaryTermCallback callback) {
		this.term = term;
		this.definition = definition;
		this.description = description;
		this.attribution = attribution;
		this.region = region;
		this.language = language;
		this.callback = callback;
	}

	@Override
	protected AddGlossaryTermReturnCode doInBackground(Void... params) {
		HttpsURLConnection client = null;
		try {
			String url = String.format("https://data.app-resources.example:8443/GlossaryApp/jaxrs/glossary/add_term?term=%s&definition=%s&description=%s&attribution=%s&region=%s&language=%s",
					URLEncoder.encode(term, "UTF-8"), URLEncoder.encode(definition, "UTF-8"),
					URLEncoder.encode(description, "UTF-8"), URLEncoder.encode(attribution, "UTF-8"),
					URLEncoder.encode(region, "UTF-8"), URLEncoder.encode(language.name(), "UTF-8"));
			URL req = new URL(url);
			client = (HttpsURLConnection) req.openConnection();

			// set up the HTTP request
			client.setRequestMethod("GET");
			client.setReadTimeout(5000);
			client.connect();

			if (client.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				return AddGlossaryTermReturnCode.ADD_GLOSSARY_TERM_RETURN_CODE_UNKNOWN;
			}

			// the answer is SUCCESS or ALREADY_EXISTS as plain text
			StringBuilder result = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			reader.close();

			String answer = result.toString().trim();
			if (answer.equals("SUCCESS")) {
				return AddGlossaryTermReturnCode.ADD_GLOSSARY_TERM_RETURN_CODE_SUCCESS;
			} else if (answer.equals("ALREADY_EXISTS")) {
				return AddGlossaryTermReturnCode.ADD_GLOSSARY_TERM_RETURN_CODE_ALREADY_EXISTS;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.disconnect();
			}
		}
		return AddGlossaryTermReturnCode.ADD_GLOSSARY_TERM_RETURN_CODE_UNKNOWN;
	}

	@Override
	protected void onPostExecute(AddGlossaryTermReturnCode rc) {
		if (callback != null) {
			callback.onTermAdded(rc);
		}
	}

}
