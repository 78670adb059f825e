/*
 * Requests a new guest account from "user/fast_login" with no parameters. On success the reply
 * goes to keepBinding, and then its six account fields go to onFastLoginSuccess.
 */
package com.tellano.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a new guest account and logs it in; the password handed back is its MD5.
 */
public abstract class FastLoginRequest extends TellanoRequest {

	public FastLoginRequest() {
		super("user/fast_login");
	}

	@Override
	protected void onResult(JSONObject data) throws JSONException {
		// keepBinding runs before any field is read, so it has already run even if a missing field
		// makes getString throw.
		keepBinding(data);
		onFastLoginSuccess(data.getString("username"), data.getString("password"), data.getString("user_id"), data.getString("display_name"),
				data.getString("token"), data.getString("user_type"));
	}

	@Override
	protected void onError(int code, String message) {
		onFastLoginFailed(code, message);
	}

	protected abstract void onFastLoginSuccess(String username, String password, String userId, String displayName, String loginToken,
			String userType);

	protected abstract void onFastLoginFailed(int errorCode, String errorMessage);
}
