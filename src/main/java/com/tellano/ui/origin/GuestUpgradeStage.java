/*
 * Holds the upgrade request both guest-upgrade forms share. It sends the guest's id and token from
 * UserInfoCache with the new account details. On success it moves the user from the guest to the
 * new account wherever the SDK keeps it.
 */
package com.tellano.ui.origin;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.UserInfoCache;
import com.tellano.event.UserUpgradeEvent;
import com.tellano.network.GuestUpgradeRequest;
import com.tellano.utils.DBHelper;

/**
 * 游客升级: what the email and mobile variants share: the upgrade of the guest that
 * UserInfoCache's tourist-upgrade info records.
 */
abstract class GuestUpgradeStage extends ReturningStage {
	/**
	 * Upgrades the guest with a plain password. Success: the account is the current user, in the
	 * cache and in the saved accounts (in place of the guest's row), the waiting UserUpgradeHandler
	 * hears it and TouristUpgradeSuccessStage shows. Failure: only the server's message; the page
	 * stays for another try.
	 */
	protected void upgrade(String username, String password, String email, String mobile, String code) {
		UserInfoCache cache = TellanoController.getInstance().getUserInfoCache();
		new GuestUpgradeRequest(cache.getTouristUpgradeUserId(), cache.getTouristUpgradeToken(), username, password, email, mobile, code) {

			@Override
			protected void onGuestUpgradeSuccess(String username, String password, String userId, String displayName, String loginToken,
					String userType) {
				TellanoController controller = TellanoController.getInstance();
				DBHelper dbHelper = controller.getDBHelper();
				// Runs before notifyNormalLoginSuccess, while the cache still names the guest, so
				// the guest's saved row is the one removed.
				dbHelper.deleteName(controller.getUserInfoCache().getUsername());
				controller.notifyNormalLoginSuccess(username, password, userId, displayName, loginToken, userType);
				// Saved with the current time as its timestamp.
				dbHelper.insertOrUpdate(username, password, userId, displayName, loginToken, userType, System.currentTimeMillis(), 1);
				// Code 0 with the controller's current user, read only after the new login has
				// been noted.
				controller.getEventManager().dispatchEvent(new UserUpgradeEvent(0, controller.getCurrentUser()));
				// The user may have left while the request ran.
				OriginalLoginActivity activity = (OriginalLoginActivity) getActivity();
				if (activity != null) {
					activity.changeStage(new TouristUpgradeSuccessStage(), true);
				}
			}

			@Override
			protected void onGuestUpgradeFailed(int code, String msg) {
				// Only the message is shown; no event is dispatched, unlike a failed registration.
				showErrorMessage(msg);
			}
		}.connect();
	}
}
