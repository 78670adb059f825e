/*
 * Builds a request to "user/bind_mobile" carrying the cached guest id and token, the account name
 * and password, the mobile, and the new and old texted codes. A reply's "mobile" field goes to
 * onBindMobileSuccess; any error goes to onBindMobileFailed.
 */
package com.tellano.network;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.UserInfoCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a mobile. oldCode null: binds the current guest (UserInfoCache's tourist-upgrade info) to an
 * account name, password (its MD5, as LoginRequest takes it) and the mobile with its texted code. Otherwise
 * changes the account's bound mobile: oldCode is the code texted to the mobile bound now.
 */
public abstract class BindMobileRequest extends TellanoRequest {

	public BindMobileRequest(String username, String password, String mobile, String code, String oldCode) {
		super("user/bind_mobile");
		UserInfoCache cache = TellanoController.getInstance().getUserInfoCache();
		// The cached tourist-upgrade id and token are sent on both paths, read when the request is
		// built.
		addParam("user_id", cache.getTouristUpgradeUserId());
		addParam("token", cache.getTouristUpgradeToken());
		addParam("username", username);
		// The password is sent as given, unlike BindEmailRequest, so callers pass the MD5 in.
		addParam("password", password);
		addParam("mobile", mobile);
		addParam("code", code);
		addParam("old_code", oldCode);
	}

	@Override
	protected void onResult(JSONObject data) throws JSONException {
		onBindMobileSuccess(data.getString("mobile"));
	}

	@Override
	protected void onError(int code, String message) {
		onBindMobileFailed(code, message);
	}

	protected abstract void onBindMobileSuccess(String mobile);

	protected abstract void onBindMobileFailed(int code, String msg);
}
