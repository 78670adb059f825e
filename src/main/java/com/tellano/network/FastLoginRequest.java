package com.tellano.network;

/**
 * Creates a new guest account and logs it in.
 */
public abstract class FastLoginRequest extends TellanoRequest {

	public FastLoginRequest() {
		super("/user/fast_login");
	}

	protected abstract void onFastLoginSuccess(String username, String password, String userId, String displayName, String loginToken,
			String userType);

	protected abstract void onFastLoginFailed(int errorCode, String errorMessage);
}
