/*
 * Builds a request to "user/register" with a name, a hashed password and either an email or a
 * mobile with its code. On success the username, password, user id and display name from the reply
 * go to onRegisterSuccess.
 */
package com.tellano.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers an account: by email (foreign; mobile and code null) or by mobile with a texted code.
 * The password is sent, and handed back, as its MD5.
 */
public abstract class RegisterRequest extends TellanoRequest {

	public RegisterRequest(String username, String password, String email, String mobile, String code) {
		super("user/register");
		addParam("username", username);
		addParam("password", md5(password));
		addParam("email", email);
		addParam("mobile", mobile);
		addParam("code", code);
	}

	@Override
	protected void onResult(JSONObject data) throws JSONException {
		// Unlike the login requests, this reads no token or user_type and never calls keepBinding.
		onRegisterSuccess(data.getString("username"), data.getString("password"), data.getString("user_id"), data.getString("display_name"));
	}

	@Override
	protected void onError(int code, String message) {
		onRegisterFailed(code, message);
	}

	protected abstract void onRegisterSuccess(String username, String password, String userId, String displayName);

	protected abstract void onRegisterFailed(int errorCode, String errorMessage);
}
