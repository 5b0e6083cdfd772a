/*
 * Carries no result, only the signal that the request is over.
 */
package com.sytetor.lolreadyup.remote;

/**
 * Told when a background request has finished, whatever its outcome.
 */
public interface CompletionCallback {

	public void onCompleted();

}
