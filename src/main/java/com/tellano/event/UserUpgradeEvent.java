/*
 * Result of one guest upgrade flow, carrying the upgraded account's user when it succeeds.
 */
package com.tellano.event;

import com.tellano.entity.User;

/**
 * A guest upgrade's end: 0 success (with the upgraded user), 1 failed, 2 cancelled.
 */
public class UserUpgradeEvent extends Event {
	private User user;

	public UserUpgradeEvent(int code, User user) {
		super(code);
		this.user = user;
	}

	public User getUser() {
		return user;
	}
}
