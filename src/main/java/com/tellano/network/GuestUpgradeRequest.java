/*
 * Builds a request to "user/guest_upgrade" that turns the guest userId and token into a named
 * account. On success the reply goes to keepBinding first, and then its six account fields,
 * including the returned password, go to onGuestUpgradeSuccess. Errors go to onGuestUpgradeFailed.
 */
package com.tellano.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upgrades the guest userId/token to an account: name, password (plain; sent and handed back as its
 * MD5), and an email (foreign) or a mobile with its texted code.
 */
public abstract class GuestUpgradeRequest extends TellanoRequest {

	public GuestUpgradeRequest(String userId, String token, String username, String password, String email, String mobile, String code) {
		super("user/guest_upgrade");
		addParam("user_id", userId);
		addParam("token", token);
		addParam("username", username);
		// The password is hashed here, so callers pass it in plain.
		addParam("password", md5(password));
		addParam("email", email);
		addParam("mobile", mobile);
		addParam("code", code);
	}

	@Override
	protected void onResult(JSONObject data) throws JSONException {
		// keepBinding runs before the fields are read, the same order LoginRequest and
		// FastLoginRequest use.
		keepBinding(data);
		onGuestUpgradeSuccess(data.getString("username"), data.getString("password"), data.getString("user_id"), data.getString("display_name"),
				data.getString("token"), data.getString("user_type"));
	}

	@Override
	protected void onError(int code, String message) {
		onGuestUpgradeFailed(code, message);
	}

	protected abstract void onGuestUpgradeSuccess(String username, String password, String userId, String displayName, String loginToken,
			String userType);

	protected abstract void onGuestUpgradeFailed(int code, String msg);
}
