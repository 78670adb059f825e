/*
 * Result of one share; its message is null on the early failure that ShareManager sends.
 */
package com.tellano.event;

/**
 * A share's end: 0 success, 1 failed, 4 cancelled.
 */
public class ShareEvent extends Event {
	private String message;

	public ShareEvent(int code, String message) {
		super(code);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
