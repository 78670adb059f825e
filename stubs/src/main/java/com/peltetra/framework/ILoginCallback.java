/*
 * Stand-in for the host game framework (not the real one): just enough for TellanoWrapper to
 * compile and run outside the host.
 */
package com.peltetra.framework;

public interface ILoginCallback {

	void onSuccessed(int code, String msg);

	void onFailed(int code, String msg);
}
