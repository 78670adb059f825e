/*
 * Template for HTTP clients. connect starts a new thread for each request and calls the three
 * hooks on it in a fixed order, so anything subclasses do in these hooks runs off the caller's
 * thread.
 */
package com.welrano.network;

/**
 * Base of the HTTP clients: connect runs onConnectStart, _connect and onConnectStop on a
 * background thread.
 */
public abstract class PTNetworkClient {

	public void connect(final PTRequest request) {
		new Thread() {
			@Override
			public void run() {
				onConnectStart(request);
				_connect(request);
				onConnectStop(request);
			}
		}.start();
	}

	protected abstract void onConnectStart(PTRequest request);

	protected abstract void _connect(PTRequest request);

	protected abstract void onConnectStop(PTRequest request);

	public abstract boolean isNetworkAvailable();
}
