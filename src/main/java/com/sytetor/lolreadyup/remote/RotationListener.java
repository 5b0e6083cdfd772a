/*
 * Receives the result of ChampionRotationTask on the main thread.
 */
package com.sytetor.lolreadyup.remote;

import java.util.List;

public interface RotationListener {

	/**
	 * The ids of this week's free champions, or null when they could not be fetched.
	 */
	public void onRotationLoaded(List<Integer> championIds);

}
