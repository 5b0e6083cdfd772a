/*
 * Receives the result of BuildFetchTask on the main thread, for pro builds and counter picks
 * alike.
 */
package com.sytetor.lolreadyup.remote;

import com.sytetor.lolreadyup.data.dto.Build;

import java.util.List;

public interface BuildsListener {

	/**
	 * The builds fetched from the server; an empty list when there are none or the fetch failed.
	 */
	public void onBuildsLoaded(List<Build> builds);

}
