/*
 * Result of a third platform's authorization. It names the platform and carries that platform's
 * access token and an extra string alongside the result code.
 */
package com.tellano.event.exevent;

import com.tellano.event.Event;

/**
 * A third platform's web authorization: 0 success (with the access token), 1 failed, 2 cancelled.
 */
public class AuthorizeEvent extends Event {
	private String platformName;
	private String accessToken;
	private String extra;

	public AuthorizeEvent(int code, String platformName, String accessToken, String extra) {
		super(code);
		this.platformName = platformName;
		this.accessToken = accessToken;
		this.extra = extra;
	}

	public String getPlatformName() {
		return platformName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getExtra() {
		return extra;
	}
}
