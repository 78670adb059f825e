/*
 * Builds a request to "user/send_code" for one mobile. Any reply without an error calls
 * onSendCodeSuccess; an error goes to onSendCodeFailed.
 */
package com.tellano.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has the server text a verification code to a mobile.
 */
public abstract class SendCodeRequest extends TellanoRequest {

	public SendCodeRequest(String mobile) {
		super("user/send_code");
		addParam("mobile", mobile);
	}

	@Override
	protected void onResult(JSONObject data) throws JSONException {
		onSendCodeSuccess();
	}

	@Override
	protected void onError(int code, String message) {
		onSendCodeFailed(code, message);
	}

	protected abstract void onSendCodeSuccess();

	protected abstract void onSendCodeFailed(int code, String msg);
}
