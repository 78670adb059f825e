/*
 * Gives the game its account entry points. Login and guest upgrade register a handler on the
 * shared EventManager, which removes itself after one result, and then open OriginalLoginActivity.
 * Registration adds a handler that stays. Two checks read the current user's kind from
 * TellanoController. The upgrade path differs from login only in the IK_REQUEST_STAGE extra.
 */
package com.tellano.manager;

import android.app.Activity;
import android.content.Intent;

import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.UserLoginEvent;
import com.tellano.event.UserRegisterEvent;
import com.tellano.event.UserUpgradeEvent;
import com.tellano.event.handler.UserLoginHandler;
import com.tellano.event.handler.UserRegisterHandler;
import com.tellano.event.handler.UserUpgradeHandler;
import com.tellano.ui.origin.OriginalLoginActivity;

/**
 * The game's entry to the account screens and the current user's kind.
 */
public class UserManager {

	/**
	 * Opens OriginalLoginActivity; the handler hears how the login ends.
	 */
	public void requestLogin(Activity activity, UserLoginHandler handler) {
		// Added before the activity starts so the handler is in place for the result; a handler
		// still waiting from an earlier call is not added twice.
		TellanoController.getInstance().getEventManager().addEventListener(UserLoginEvent.class, handler);
		activity.startActivity(new Intent(activity, OriginalLoginActivity.class));
	}

	/**
	 * Opens OriginalLoginActivity at GUEST_UPGRADE_STAGE; the handler hears how the upgrade ends.
	 */
	public void requestUpgrade(Activity activity, UserUpgradeHandler handler) {
		TellanoController.getInstance().getEventManager().addEventListener(UserUpgradeEvent.class, handler);
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		intent.putExtra("IK_REQUEST_STAGE", "GUEST_UPGRADE_STAGE");
		activity.startActivity(intent);
	}

	/**
	 * The handler hears every registration.
	 */
	public void registerListener(Activity activity, UserRegisterHandler handler) {
		// The handler stays registered across registrations, since UserRegisterHandler never
		// removes itself; adding the same handler again has no effect.
		TellanoController.getInstance().getEventManager().addEventListener(UserRegisterEvent.class, handler);
	}

	/**
	 * True when the current user is a guest ("rayjoy_guest").
	 */
	public boolean isTourist() {
		User user = TellanoController.getInstance().getCurrentUser();
		// Returns false when no user is logged in, and for any other kind such as "rayjoy" or
		// "facebook".
		return user != null && "rayjoy_guest".equals(user.getUserType());
	}

	/**
	 * True when the current user is a Tellano account ("rayjoy").
	 */
	public boolean isTellanoAccount() {
		User user = TellanoController.getInstance().getCurrentUser();
		return user != null && "rayjoy".equals(user.getUserType());
	}
}
