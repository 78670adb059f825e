/*
 * Builds a request to "user/bind_email" from the cached guest id and token plus the new account's
 * name, hashed password and email. A reply's "email" field goes to onBindEmailSuccess; any error
 * code and message go to onBindEmailFailed.
 */
package com.tellano.network;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.UserInfoCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the current guest (UserInfoCache's tourist-upgrade info) to an account name, password (plain;
 * sent as its MD5) and email.
 */
public abstract class BindEmailRequest extends TellanoRequest {

	public BindEmailRequest(String username, String password, String email) {
		super("user/bind_email");
		// The guest's id and token are read from UserInfoCache at construction, so the
		// tourist-upgrade info must be cached before this request is built.
		UserInfoCache cache = TellanoController.getInstance().getUserInfoCache();
		addParam("user_id", cache.getTouristUpgradeUserId());
		addParam("token", cache.getTouristUpgradeToken());
		addParam("username", username);
		addParam("password", md5(password));
		addParam("email", email);
	}

	@Override
	protected void onResult(JSONObject data) throws JSONException {
		onBindEmailSuccess(data.getString("email"));
	}

	@Override
	protected void onError(int code, String message) {
		onBindEmailFailed(code, message);
	}

	protected abstract void onBindEmailSuccess(String email);

	protected abstract void onBindEmailFailed(int errorCode, String errorMessage);
}
