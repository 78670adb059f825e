/*
 * Result of one registration, carrying the registered user when it succeeds.
 */
package com.tellano.event;

import com.tellano.entity.User;

/**
 * A registration's end: 0 success (with the user), 1 failed.
 */
public class UserRegisterEvent extends Event {
	private User user;

	public UserRegisterEvent(int code, User user) {
		super(code);
		this.user = user;
	}

	public User getUser() {
		return user;
	}
}
