/*
 * Stand-in for the host game framework (not the real one): just enough for TellanoWrapper to
 * compile and run outside the host.
 */
package com.peltetra.framework;

/**
 * The host's user adapter: hears the plug-in's action results.
 */
public interface InterfaceUser {

	void onActionResult(int code, String msg);
}
