/*
 * Sends the user's id and login token with a third platform's name and token to tp/bind. On
 * success the answer's binding list is stored as the current bindings before
 * onThirdPlatformBindSuccess; any failure goes to onThirdPlatformBindFailed with the code and
 * message TellanoRequest chose.
 */
package com.tellano.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a third platform's account (its access token) to the user userId/token.
 */
public abstract class ThirdPlatformBindRequest extends TellanoRequest {

	public ThirdPlatformBindRequest(String userId, String token, String tpName, String tpToken) {
		super("tp/bind");
		addParam("user_id", userId);
		addParam("token", token);
		addParam("tp_name", tpName);
		addParam("tp_token", tpToken);
	}

	@Override
	protected void onResult(JSONObject data) throws JSONException {
		keepBinding(data);
		onThirdPlatformBindSuccess();
	}

	@Override
	protected void onError(int code, String message) {
		onThirdPlatformBindFailed(code, message);
	}

	protected abstract void onThirdPlatformBindSuccess();

	protected abstract void onThirdPlatformBindFailed(int code, String msg);
}
