package com.tellano.network;

/**
 * Binds the current guest to an account name, password and email.
 */
public abstract class BindEmailRequest extends TellanoRequest {
	private String username;
	private String password;
	private String email;

	public BindEmailRequest(String username, String password, String email) {
		super("/user/bind_email");
		this.username = username;
		this.password = password;
		this.email = email;
	}

	protected abstract void onBindEmailSuccess(String email);

	protected abstract void onBindEmailFailed(int errorCode, String errorMessage);
}
