package com.tellano.network;

/**
 * Base of the account server requests: each names its path on the server, sends with connect()
 * and reports through its subclass's callbacks.
 */
public abstract class TellanoRequest {
	protected final String path;

	protected TellanoRequest(String path) {
		this.path = path;
	}

	public void connect() {
	}
}
