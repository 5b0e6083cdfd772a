/*
 * Sends a new glossary entry to the remote server off the main thread and turns the server's
 * plain-text answer into a return code. doInBackground builds a GET query from the fields, sends
 * it with KeyFetchTask.fetchText and maps the trimmed answer to a code. onPostExecute then hands
 * that code to the callback on the main thread. As an AsyncTask, each instance can be executed
 * only once.
 */
package com.sytetor.lolreadyup.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.sytetor.lolreadyup.data.dto.GlossaryLanguage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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
		// Starts as "", so a failed encoding falls through to UNKNOWN, just as fetchText's "" does
		// on a network failure.
		String answer = "";
		// Every value, the language's enum name included, is URL-encoded as UTF-8, so spaces, & or
		// = in a term or description stay inside their own query parameter.
		try {
			// the answer is SUCCESS or ALREADY_EXISTS as plain text
			answer = KeyFetchTask.fetchText(String.format("https://data.app-resources.example:8443/GlossaryApp/jaxrs/glossary/add_term?term=%s&definition=%s&description=%s&attribution=%s&region=%s&language=%s",
					URLEncoder.encode(term, "UTF-8"), URLEncoder.encode(definition, "UTF-8"),
					URLEncoder.encode(description, "UTF-8"), URLEncoder.encode(attribution, "UTF-8"),
					URLEncoder.encode(region, "UTF-8"), URLEncoder.encode(language.name(), "UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// An exact, case-sensitive match on the trimmed answer; anything else, such as "" or an
		// error text, gives UNKNOWN.
		if (answer.equals("SUCCESS")) {
			return AddGlossaryTermReturnCode.ADD_GLOSSARY_TERM_RETURN_CODE_SUCCESS;
		} else if (answer.equals("ALREADY_EXISTS")) {
			return AddGlossaryTermReturnCode.ADD_GLOSSARY_TERM_RETURN_CODE_ALREADY_EXISTS;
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
