/*
 * Stand-in for the host game framework (not the real one): just enough for TellanoWrapper to
 * compile and run outside the host.
 */
package com.peltetra.framework;

public class Wrapper {

	/**
	 * The sub app id the host configured for that SDK server; none here.
	 */
	public static String getChannelParm_r_sub_app_id(String sdkServerName) {
		return "";
	}
}
