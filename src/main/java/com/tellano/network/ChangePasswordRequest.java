/*
 * Builds a request to "user/change_password" with the account name and the old and new passwords.
 * Any reply without an error calls onChangePasswordSuccess without reading the data; an error goes
 * to onChangePasswordFailed.
 */
package com.tellano.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes an account's password; oldPassword is the MD5 of the old one, newPassword the plain new one
 * (sent as its MD5).
 */
public abstract class ChangePasswordRequest extends TellanoRequest {

	public ChangePasswordRequest(String username, String oldPassword, String newPassword) {
		super("user/change_password");
		addParam("username", username);
		addParam("old_password", oldPassword);
		// Only the new password is hashed here; old_password goes out exactly as passed.
		addParam("new_password", md5(newPassword));
	}

	@Override
	protected void onResult(JSONObject data) throws JSONException {
		onChangePasswordSuccess();
	}

	@Override
	protected void onError(int code, String message) {
		onChangePasswordFailed(code, message);
	}

	protected abstract void onChangePasswordSuccess();

	protected abstract void onChangePasswordFailed(int code, String message);
}
