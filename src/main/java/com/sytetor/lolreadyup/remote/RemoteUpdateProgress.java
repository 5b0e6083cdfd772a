/*
 * Holds one progress report that cannot change: both values are set in the constructor and have no
 * setters. Being Serializable, it can be passed on as it is.
 */
package com.sytetor.lolreadyup.remote;

import java.io.Serializable;

/**
 * One step of a data update: the percentage done and a message to show.
 */
public class RemoteUpdateProgress implements Serializable {

	private static final long serialVersionUID = 1L;

	private int progress;
	private String message;

	public RemoteUpdateProgress(int progress, String message) {
		this.progress = progress;
		this.message = message;
	}

	public int getProgress() {
		return progress;
	}

	public String getMessage() {
		return message;
	}
}
