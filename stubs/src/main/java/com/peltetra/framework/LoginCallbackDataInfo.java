/*
 * Stand-in for the host game framework (not the real one): just enough for TellanoWrapper to
 * compile and run outside the host.
 */
package com.peltetra.framework;

/**
 * The login data the host's token server hands back.
 */
public class LoginCallbackDataInfo {
	public String pid = "";
	public String pid_prefix = "";
	public String user_type = "";

	@Override
	public String toString() {
		return "{\"pid\":\"" + pid + "\",\"pid_prefix\":\"" + pid_prefix + "\",\"user_type\":\"" + user_type + "\"}";
	}
}
