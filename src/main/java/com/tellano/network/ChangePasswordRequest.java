package com.tellano.network;

/**
 * Changes an account's password; oldPassword is the MD5 of the old one, newPassword the plain new one.
 */
public abstract class ChangePasswordRequest extends TellanoRequest {
	private String username;
	private String oldPassword;
	private String newPassword;

	public ChangePasswordRequest(String username, String oldPassword, String newPassword) {
		super("/user/change_password");
		this.username = username;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	protected abstract void onChangePasswordSuccess();

	protected abstract void onChangePasswordFailed(int code, String message);
}
