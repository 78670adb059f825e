package com.tellano.network;

/**
 * Registers an account: by email (foreign; mobile and code null) or by mobile with a texted code.
 */
public abstract class RegisterRequest extends TellanoRequest {
	private String username;
	private String password;
	private String email;
	private String mobile;
	private String code;

	public RegisterRequest(String username, String password, String email, String mobile, String code) {
		super("/user/register");
		this.username = username;
		this.password = password;
		this.email = email;
		this.mobile = mobile;
		this.code = code;
	}

	protected abstract void onRegisterSuccess(String username, String password, String userId, String displayName);

	protected abstract void onRegisterFailed(int errorCode, String errorMessage);
}
