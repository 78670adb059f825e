package com.tellano.network;

/**
 * Logs an account in; password is the MD5 of the password.
 */
public abstract class LoginRequest extends TellanoRequest {
	private String username;
	private String password;

	public LoginRequest(String username, String password) {
		super("/user/login");
		this.username = username;
		this.password = password;
	}

	protected abstract void onLoginSuccess(String username, String password, String userId, String displayName, String loginToken,
			String userType);

	protected abstract void onLoginFailed(int code, String msg);
}
