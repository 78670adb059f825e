/*
 * Stand-in for the host game framework (not the real one): just enough for TellanoWrapper to
 * compile and run outside the host.
 */
package com.peltetra.Util;

/**
 * Hears the answer of the host's token server.
 */
public interface SdkHttpListener {

	void onResponse(String response);

	void onError();
}
