/*
 * Receives the outcome of AddGlossaryTerm on the main thread.
 */
package com.sytetor.lolreadyup.remote;

public interface AddGlossaryTermCallback {

	public void onTermAdded(AddGlossaryTerm.AddGlossaryTermReturnCode rc);

}
