package com.tellano.network;

/**
 * Asks whether an account still needs its real-name certification.
 */
public abstract class IsIdentificationRequest extends TellanoRequest {
	private String username;
	private String password;

	public IsIdentificationRequest(String username, String password) {
		super("/user/is_identification");
		this.username = username;
		this.password = password;
	}

	/**
	 * The account still needs its real-name certification.
	 */
	protected abstract void onIsIdentificationSuccess();

	protected abstract void onIsIdentificationFailed(int errorCode, String errorMsg);
}
