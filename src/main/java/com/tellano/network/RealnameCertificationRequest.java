/*
 * Builds a request to "user/realname" with the account name and password, a real name and an ID
 * number. Any reply without an error calls onRealnameCertificationSuccess; an error goes to
 * onRealnameCertificationFailed.
 */
package com.tellano.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Certifies an account with a real name and ID number; password is its MD5 (the cached one).
 */
public abstract class RealnameCertificationRequest extends TellanoRequest {

	public RealnameCertificationRequest(String username, String password, String realName, String idNumber) {
		super("user/realname");
		addParam("username", username);
		addParam("password", password);
		addParam("real_name", realName);
		addParam("id_number", idNumber);
	}

	@Override
	protected void onResult(JSONObject data) throws JSONException {
		onRealnameCertificationSuccess();
	}

	@Override
	protected void onError(int code, String message) {
		onRealnameCertificationFailed(code, message);
	}

	protected abstract void onRealnameCertificationSuccess();

	protected abstract void onRealnameCertificationFailed(int code, String msg);
}
