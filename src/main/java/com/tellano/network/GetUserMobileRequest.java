/*
 * Builds a request to "user/get_mobile" with the account name and password. A reply's "mobile"
 * field goes to onGetUserMobileSuccess; any error goes to onGetUserMobileFailed.
 */
package com.tellano.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the mobile bound to an account; password is its MD5.
 */
public abstract class GetUserMobileRequest extends TellanoRequest {

	public GetUserMobileRequest(String username, String password) {
		super("user/get_mobile");
		addParam("username", username);
		addParam("password", password);
	}

	@Override
	protected void onResult(JSONObject data) throws JSONException {
		onGetUserMobileSuccess(data.getString("mobile"));
	}

	@Override
	protected void onError(int code, String message) {
		onGetUserMobileFailed(code, message);
	}

	protected abstract void onGetUserMobileSuccess(String mobile);

	protected abstract void onGetUserMobileFailed(int errorCode, String errorMsg);
}
