/*
 * Sends a star rating, an email and a comment to the feedback service as query parameters of one
 * HTTPS GET, off the UI thread. doInBackground builds the request, reads the reply body and
 * disconnects; every exception is printed and swallowed, so onPostExecute always runs. The
 * callback therefore fires once whether or not the feedback reached the server.
 */
package com.sytetor.lolreadyup.remote;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * Background task that sends feedback to remote server.
 */
public class FeedbackSubmitter extends AsyncTask<Void, Void, Void> {
	private int rating;
	private String comment;
	private String email;
	private CompletionCallback listener;
	private Context context;
	
	public FeedbackSubmitter(Context context, int rating, String email, String comment, CompletionCallback listener) {
		this.context = context;
		this.rating = rating;
		this.email = email;
		this.comment = comment;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		InputStream in = null;
		BufferedReader reader = null;
		StringBuilder result = new StringBuilder();
		HttpsURLConnection client = null;
		
		try {
			// escape the email and comment
			String emailEnc = URLEncoder.encode(email, "utf-8");			
			String commentEnc = URLEncoder.encode(comment, "utf-8");
			
			String url = String.format(Locale.getDefault(), "https://data.app-resources.example:8443/FeedbackApp/jaxrs/feedback/add_feedback?rating=%d&email=%s&comment=%s", rating, emailEnc, commentEnc);
			URL req = new URL(url);
			client = (HttpsURLConnection) req.openConnection();
			
			// set up the HTTP request
			client.setRequestMethod("GET");
			// Limits each wait for reply data to 5000 ms, so a stalled server ends the task
			// through the catch.
			client.setReadTimeout(5000);
			client.connect();
			
			// read the input stream
			in = client.getInputStream();
			reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				// In finally so the connection is released on both the success and the exception
				// path.
				client.disconnect();
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		notifyDone(result);
	}
	
	protected void notifyDone(Void arg) {
		// The callback is optional; a null listener turns completion into a no-op.
		if (listener != null) {
			listener.onCompleted();
		}
	}

}
