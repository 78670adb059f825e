/*
 * Builds a request to "user/login". On success the reply goes to keepBinding, and then its
 * username, password, user id, display name, token and user type go to onLoginSuccess; errors go
 * to onLoginFailed.
 */
package com.tellano.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs an account in; password is the MD5 of the password, and is handed back as it is.
 */
public abstract class LoginRequest extends TellanoRequest {

	public LoginRequest(String username, String password) {
		super("user/login");
		addParam("username", username);
		// The password is sent as given; callers hash it first.
		addParam("password", password);
	}

	@Override
	protected void onResult(JSONObject data) throws JSONException {
		// keepBinding runs before the fields are read, so it has already run even if a missing
		// field makes getString throw.
		keepBinding(data);
		onLoginSuccess(data.getString("username"), data.getString("password"), data.getString("user_id"), data.getString("display_name"),
				data.getString("token"), data.getString("user_type"));
	}

	@Override
	protected void onError(int code, String message) {
		onLoginFailed(code, message);
	}

	protected abstract void onLoginSuccess(String username, String password, String userId, String displayName, String loginToken,
			String userType);

	protected abstract void onLoginFailed(int code, String msg);
}
