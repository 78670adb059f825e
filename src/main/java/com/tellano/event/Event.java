/*
 * Base for the SDK's result events, each carrying an integer result code fixed at construction.
 */
package com.tellano.event;

/**
 * Base of the SDK's events. Codes: 0 success, 1 failed, 2 cancelled (see each event).
 */
public abstract class Event {
	private int code;

	public Event(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
