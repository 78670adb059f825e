/*
 * Builds a request to "user/is_identification" with the account name and password. Any reply
 * without an error calls onIsIdentificationSuccess; an error goes to onIsIdentificationFailed.
 */
package com.tellano.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether an account still needs its real-name certification; password is its MD5.
 */
public abstract class IsIdentificationRequest extends TellanoRequest {

	public IsIdentificationRequest(String username, String password) {
		super("user/is_identification");
		addParam("username", username);
		addParam("password", password);
	}

	@Override
	protected void onResult(JSONObject data) throws JSONException {
		// The reply data is never read; the bare fact that no error came back means certification
		// is still needed.
		onIsIdentificationSuccess();
	}

	@Override
	protected void onError(int code, String message) {
		onIsIdentificationFailed(code, message);
	}

	/**
	 * The account still needs its real-name certification.
	 */
	protected abstract void onIsIdentificationSuccess();

	protected abstract void onIsIdentificationFailed(int errorCode, String errorMsg);
}
