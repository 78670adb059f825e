package com.tellano.network;

/**
 * Gets the mobile bound to an account.
 */
public abstract class GetUserMobileRequest extends TellanoRequest {
	private String username;
	private String password;

	public GetUserMobileRequest(String username, String password) {
		super("/user/get_mobile");
		this.username = username;
		this.password = password;
	}

	protected abstract void onGetUserMobileSuccess(String mobile);

	protected abstract void onGetUserMobileFailed(int errorCode, String errorMsg);
}
