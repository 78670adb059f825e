/*
 * Sends a third platform's name and token to tp/login and, on success, stores the answer's
 * bindings and hands its four account fields to onThirdPlatformLoginSuccess; failures go to
 * onThirdPlatformLoginFailed.
 */
package com.tellano.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with a third platform's access token (a new account the first time).
 */
public abstract class ThirdPlatformLoginRequest extends TellanoRequest {

	public ThirdPlatformLoginRequest(String tpName, String tpToken) {
		super("tp/login");
		addParam("tp_name", tpName);
		addParam("tp_token", tpToken);
	}

	@Override
	protected void onResult(JSONObject data) throws JSONException {
		// The bindings are stored first, so an answer missing one of the four fields still changes
		// them before getString throws and the caller hears code 6.
		keepBinding(data);
		onThirdPlatformLoginSuccess(data.getString("user_id"), data.getString("display_name"), data.getString("token"),
				data.getString("user_type"));
	}

	@Override
	protected void onError(int code, String message) {
		onThirdPlatformLoginFailed(code, message);
	}

	protected abstract void onThirdPlatformLoginSuccess(String userId, String displayName, String loginToken, String userType);

	protected abstract void onThirdPlatformLoginFailed(int code, String msg);
}
