/*
 * Shares the flow of token platforms: login, bind and share each call the subclass's authorize
 * with an AuthorizeCallback and act on the token it yields. Login sends the token to
 * ThirdPlatformLoginRequest and reports the user through TellanoController. Bind sends it with the
 * recorded guest to ThirdPlatformBindRequest. Share reuses accessToken when present and otherwise
 * authorizes first. shared ends every post: it shows a toast, dispatches a ShareEvent and clears
 * the token on failure.
 */
package com.tellano.engine.thirdplatform;

import android.app.Activity;
import android.content.Context;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.UserInfoCache;
import com.tellano.event.ShareEvent;
import com.tellano.manager.ShareManager;
import com.tellano.network.ThirdPlatformBindRequest;
import com.tellano.network.ThirdPlatformLoginRequest;
import com.tellano.ui.LoginActivity;
import com.tellano.utils.ResourcesUtil;

/**
 * A third platform whose sign-in gives an access token (Facebook, VK): login and bind send the
 * token to the account server; share posts with it. Each platform signs in and posts its own way.
 */
public abstract class TokenThirdPlatform extends ThirdPlatform {

	/** The token of the last authorization, used by share; null until one succeeds. */
	protected String accessToken;

	/**
	 * What to do once the user authorized (or didn't).
	 */
	protected abstract class AuthorizeCallback {
		abstract void onAuthorized(String token);

		/**
		 * code: 1 failed, 2 cancelled. The user is told.
		 */
		void onAuthorizeFailed(int code) {
			// Any code other than 2 counts as failed.
			toast(code == 2 ? "tellano_tp_authorize_cancelled" : "tellano_tp_authorize_failed");
		}
	}

	/**
	 * The drawable "tellano_icon_" + the name in lower case.
	 */
	@Override
	public int getIconResource() {
		// For example, "Facebook" resolves to the drawable "tellano_icon_facebook", looked up in
		// the active context.
		return ResourcesUtil.getDrawableId(TellanoController.getInstance().getActiveContext(), "tellano_icon_" + getName().toLowerCase());
	}

	@Override
	public boolean isSupportGoogle() {
		return false;
	}

	/** The platform's name, as the settings and the account server know it. */
	protected abstract String getName();

	/** Signs the player in; on success keeps the token in accessToken, then calls back once. */
	protected abstract void authorize(AuthorizeCallback callback);

	/** Posts the request's message with the token; ends in shared(postId). */
	protected abstract void post(ShareManager.ShareRequest request, String token);

	/**
	 * Logs the platform's user in: the user becomes current (not saved: it has no password for
	 * the saved-accounts page), the waiting login handler hears success and the login screen that
	 * asked closes.
	 */
	@Override
	public void requestLogin(Object extra) {
		// Captured before authorize opens its own screen, which then becomes the active context;
		// this is the screen to close on success.
		final Context loginScreen = TellanoController.getInstance().getActiveContext();
		authorize(new AuthorizeCallback() {
			@Override
			void onAuthorized(String token) {
				new ThirdPlatformLoginRequest(getName(), token) {
					@Override
					protected void onThirdPlatformLoginSuccess(String userId, String displayName, String loginToken, String userType) {
						TellanoController controller = TellanoController.getInstance();
						// Counts the login and stores false as the none-login mark before the
						// event, so listeners see both updated.
						controller.saveLoginFrequency();
						controller.sendMarkToSP(false);
						// The login type is the name in lower case plus "Login", e.g.
						// "facebookLogin".
						controller.notifyLoginSuccess(getName().toLowerCase() + "Login", userId, displayName, loginToken, userType, null, null);
						// Only a LoginActivity is closed; any other screen stays open.
						if (loginScreen instanceof LoginActivity) {
							((Activity) loginScreen).finish();
						}
					}

					@Override
					protected void onThirdPlatformLoginFailed(int code, String msg) {
						// The server's message is shown as is, and the login screen stays open.
						TellanoController.getInstance().showToast(msg);
					}
				}.connect();
			}
		});
	}

	/**
	 * Binds the platform's account to the recorded guest.
	 */
	@Override
	public void requestBind() {
		// An authorization failure only shows the default toast here; no event is sent.
		authorize(new AuthorizeCallback() {
			@Override
			void onAuthorized(String token) {
				UserInfoCache cache = TellanoController.getInstance().getUserInfoCache();
				// The guest comes from the cache, as saved by
				// notifyGuestUpgradeSuccessInformation.
				new ThirdPlatformBindRequest(cache.getTouristUpgradeUserId(), cache.getTouristUpgradeToken(), getName(), token) {
					@Override
					protected void onThirdPlatformBindSuccess() {
						toast("tellano_tp_bind_success");
					}

					@Override
					protected void onThirdPlatformBindFailed(int code, String msg) {
						TellanoController.getInstance().showToast(msg);
					}
				}.connect();
			}
		});
	}

	/**
	 * Posts the request's message, authorizing first when there is no token yet; ends with a
	 * ShareEvent: 0 with the post id, 1 failed, 4 cancelled.
	 */
	@Override
	public void requestShare(final ShareManager.ShareRequest request) {
		// A kept token skips authorization and goes straight to post.
		if (accessToken != null) {
			post(request, accessToken);
			return;
		}
		authorize(new AuthorizeCallback() {
			@Override
			void onAuthorized(String token) {
				post(request, token);
			}

			@Override
			void onAuthorizeFailed(int code) {
				// Shows the toast first, then maps the code for the ShareEvent: 2 (cancelled)
				// gives 4, and any other code gives 1.
				super.onAuthorizeFailed(code);
				TellanoController.getInstance().getEventManager().dispatchEvent(new ShareEvent(code == 2 ? 4 : 1, null));
			}
		});
	}

	/**
	 * How a post ended, on the main thread: its id, or null when it failed.
	 */
	protected void shared(String postId) {
		if (postId == null) {
			// e.g. an expired token: the next share authorizes again
			accessToken = null;
		}
		// Toast and event follow the same outcome: an id gives the success toast and code 0, and
		// null gives the failure toast and code 1.
		toast(postId != null ? "tellano_tp_share_success" : "tellano_tp_share_failed");
		TellanoController.getInstance().getEventManager().dispatchEvent(new ShareEvent(postId != null ? 0 : 1, postId));
	}

	protected void toast(String stringName) {
		Context context = TellanoController.getInstance().getActiveContext();
		// The string is found by its resource name in the active context, e.g.
		// "tellano_tp_share_failed".
		TellanoController.getInstance().showToast(context.getString(ResourcesUtil.getStringId(context, stringName)));
	}
}
