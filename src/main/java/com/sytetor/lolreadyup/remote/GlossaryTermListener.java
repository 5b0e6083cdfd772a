/*
 * Receives the result of GlossaryTermSearchTask on the main thread, matched to its search by the
 * search id.
 */
package com.sytetor.lolreadyup.remote;

import com.sytetor.lolreadyup.data.dto.GlossaryTermResult;

public interface GlossaryTermListener {

	/**
	 * The terms found for one search; the list is empty when none were found or the search failed.
	 */
	public void onTermResult(GlossaryTermResult result);

}
