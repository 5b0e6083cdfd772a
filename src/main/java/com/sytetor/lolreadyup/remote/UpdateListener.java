/*
 * Callbacks for ResourceUpdater's background tasks; UpdateTask calls onProgress for each step and
 * onFinished once with the combined success flag, both on the UI thread.
 */
package com.sytetor.lolreadyup.remote;

/**
 * Listener for tasks that query the server for data updates.
 */
public interface UpdateListener {
	
	public void onVersionFetched(String version);

	/**
	 * One operation during the update has finished.  The progress percentage
	 * and a status message are passed here.
	 */
	public void onProgress(RemoteUpdateProgress progress);
	
	/**
	 * Called when the update has finished.  Pass true to indicate success,
	 * false to indicate failure.
	 */
	public void onFinished(boolean success);
	
	public void onKeyFetched(String key);
	
}
