/*
 * Holds a logged-in user's id, display name, login token and kind, all fixed at construction;
 * UserManager compares the kind with "rayjoy_guest" and "rayjoy" to tell guests from accounts.
 */
package com.tellano.entity;

/**
 * A logged-in user. userType: "rayjoy_guest" for a guest, "rayjoy" for an account, "facebook".
 */
public class User {
	private String userId;
	private String displayName;
	private String token;
	private String userType;

	public User(String userId, String displayName, String token, String userType) {
		this.userId = userId;
		this.displayName = displayName;
		this.token = token;
		this.userType = userType;
	}

	public String getUserId() {
		return userId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getToken() {
		return token;
	}

	public String getUserType() {
		return userType;
	}
}
