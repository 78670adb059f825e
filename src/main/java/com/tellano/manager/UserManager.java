package com.tellano.manager;

import android.app.Activity;

import com.tellano.event.handler.UserLoginHandler;
import com.tellano.event.handler.UserRegisterHandler;
import com.tellano.event.handler.UserUpgradeHandler;

/**
 * The game's entry to the account screens and the current user's kind.
 */
public class UserManager {

	/**
	 * Opens OriginalLoginActivity; the handler hears how the login ends.
	 */
	public void requestLogin(Activity activity, UserLoginHandler handler) {
	}

	/**
	 * Opens OriginalLoginActivity at GUEST_UPGRADE_STAGE; the handler hears how the upgrade ends.
	 */
	public void requestUpgrade(Activity activity, UserUpgradeHandler handler) {
	}

	/**
	 * The handler hears every registration.
	 */
	public void registerListener(Activity activity, UserRegisterHandler handler) {
	}

	/**
	 * True when the current user is a guest ("rayjoy_guest").
	 */
	public boolean isTourist() {
		return false;
	}

	/**
	 * True when the current user is a Tellano account ("rayjoy").
	 */
	public boolean isTellanoAccount() {
		return false;
	}
}
