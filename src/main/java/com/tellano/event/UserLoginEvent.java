/*
 * Result of one login flow, carrying the logged-in user when the flow succeeds.
 */
package com.tellano.event;

import com.tellano.entity.User;

/**
 * A login flow's end: 0 success (with the user), 1 failed, 2 cancelled.
 */
public class UserLoginEvent extends Event {
	private User user;

	public UserLoginEvent(int code, User user) {
		super(code);
		this.user = user;
	}

	public User getUser() {
		return user;
	}
}
