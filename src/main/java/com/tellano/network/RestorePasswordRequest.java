/*
 * Builds a request to "user/restore_password" carrying the email, the mobile, the code and the new
 * password. A reply's "target" field goes to onRestorePasswordSuccess; errors go to
 * onRestorePasswordFailed.
 */
package com.tellano.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Restores a password: by email (email only; the server mails a new password) or by mobile (mobile,
 * its texted code and the plain new password, sent as its MD5). Success hands back the email or mobile.
 */
public abstract class RestorePasswordRequest extends TellanoRequest {

	public RestorePasswordRequest(String email, String mobile, String code, String newPassword) {
		super("user/restore_password");
		addParam("email", email);
		addParam("mobile", mobile);
		addParam("code", code);
		// newPassword is always passed through md5, on the email path as well.
		addParam("new_password", md5(newPassword));
	}

	@Override
	protected void onResult(JSONObject data) throws JSONException {
		onRestorePasswordSuccess(data.getString("target"));
	}

	@Override
	protected void onError(int code, String message) {
		onRestorePasswordFailed(code, message);
	}

	protected abstract void onRestorePasswordSuccess(String target);

	protected abstract void onRestorePasswordFailed(int code, String msg);
}
