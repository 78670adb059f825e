package com.tellano.engine.thirdplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.UserInfoCache;
import com.tellano.event.Event;
import com.tellano.event.EventListener;
import com.tellano.event.ShareEvent;
import com.tellano.event.exevent.AuthorizeEvent;
import com.tellano.manager.ShareManager;
import com.tellano.network.ThirdPlatformBindRequest;
import com.tellano.network.ThirdPlatformLoginRequest;
import com.tellano.ui.LoginActivity;
import com.tellano.ui.authorize.AuthorizeActivity;
import com.tellano.utils.ResourcesUtil;
import com.welrano.network.PTNetworkClientHttpClient;
import com.welrano.network.PTRequest;
import com.welrano.network.PTResponse;

/**
 * Facebook through its web login (AuthorizeActivity): login and bind send the access token to the
 * account server; share posts to the graph address's "me/feed" with it.
 */
public class FacebookPlatform extends ThirdPlatform {
	public static final String NAME = "Facebook";

	/** The token of the last authorization, used by share; null until one succeeds. */
	private String accessToken;

	/**
	 * What to do once the user authorized (or didn't).
	 */
	private abstract class AuthorizeCallback {
		abstract void onAuthorized(String token);

		/**
		 * code: 1 failed, 2 cancelled. The user is told.
		 */
		void onAuthorizeFailed(int code) {
			toast(code == 2 ? "tellano_tp_authorize_cancelled" : "tellano_tp_authorize_failed");
		}
	}

	@Override
	public int getIconResource() {
		return ResourcesUtil.getDrawableId(TellanoController.getInstance().getActiveContext(), "tellano_icon_facebook");
	}

	@Override
	public boolean isSupportGoogle() {
		return false;
	}

	/**
	 * Logs the Facebook user in: the user becomes current (not saved: it has no password for the
	 * saved-accounts page), the waiting login handler hears success and the login screen that
	 * asked closes.
	 */
	@Override
	public void requestLogin(Object extra) {
		final Context loginScreen = TellanoController.getInstance().getActiveContext();
		authorize(new AuthorizeCallback() {
			@Override
			void onAuthorized(String token) {
				new ThirdPlatformLoginRequest(NAME, token) {
					@Override
					protected void onThirdPlatformLoginSuccess(String userId, String displayName, String loginToken, String userType) {
						TellanoController controller = TellanoController.getInstance();
						controller.saveLoginFrequency();
						controller.sendMarkToSP(false);
						controller.notifyLoginSuccess("facebookLogin", userId, displayName, loginToken, userType, null, null);
						if (loginScreen instanceof LoginActivity) {
							((Activity) loginScreen).finish();
						}
					}

					@Override
					protected void onThirdPlatformLoginFailed(int code, String msg) {
						TellanoController.getInstance().showToast(msg);
					}
				}.connect();
			}
		});
	}

	/**
	 * Binds the Facebook account to the recorded guest.
	 */
	@Override
	public void requestBind() {
		authorize(new AuthorizeCallback() {
			@Override
			void onAuthorized(String token) {
				UserInfoCache cache = TellanoController.getInstance().getUserInfoCache();
				new ThirdPlatformBindRequest(cache.getTouristUpgradeUserId(), cache.getTouristUpgradeToken(), NAME, token) {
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
				super.onAuthorizeFailed(code);
				TellanoController.getInstance().getEventManager().dispatchEvent(new ShareEvent(code == 2 ? 4 : 1, null));
			}
		});
	}

	private void post(ShareManager.ShareRequest request, String token) {
		PTRequest feed = new PTRequest(TellanoController.getInstance().getGraphAddress() + "me/feed");
		feed.addParam("access_token", token);
		feed.addParam("message", request.getMessage());
		feed.addParam("name", request.getAppName());
		feed.addParam("caption", request.getCaption());
		feed.addParam("description", request.getDescription());
		feed.setResponse(new PTResponse() {
			@Override
			public void onResponse(final PTResult result) {
				TellanoController.getInstance().post2MainThread(new Runnable() {
					@Override
					public void run() {
						String postId = result.code == 0 ? result.data.optString("id", null) : null;
						if (postId == null) {
							// e.g. an expired token: the next share authorizes again
							accessToken = null;
						}
						toast(postId != null ? "tellano_tp_share_success" : "tellano_tp_share_failed");
						TellanoController.getInstance().getEventManager().dispatchEvent(new ShareEvent(postId != null ? 0 : 1, postId));
					}
				});
			}
		});
		// the plain client (the graph answers with bare JSON), one for each post
		new PTNetworkClientHttpClient().connect(feed);
	}

	/**
	 * Opens the web login; the AuthorizeEvent it ends with reaches the callback once.
	 */
	private void authorize(final AuthorizeCallback callback) {
		TellanoController controller = TellanoController.getInstance();
		controller.getEventManager().addEventListener(AuthorizeEvent.class, new EventListener() {
			@Override
			public void onEvent(Event event) {
				AuthorizeEvent authorizeEvent = (AuthorizeEvent) event;
				if (!NAME.equals(authorizeEvent.getPlatformName())) {
					return;
				}
				TellanoController.getInstance().getEventManager().removeEventListener(AuthorizeEvent.class, this);
				if (authorizeEvent.getCode() == 0) {
					accessToken = authorizeEvent.getAccessToken();
					callback.onAuthorized(accessToken);
				} else {
					callback.onAuthorizeFailed(authorizeEvent.getCode());
				}
			}
		});
		Context context = controller.getActiveContext();
		Intent intent = new Intent(context, AuthorizeActivity.class);
		intent.putExtra("PlatformName", NAME);
		intent.putExtra("AuthorizeURL", "https://www.facebook.com/dialog/oauth?client_id=" + controller.getFacebookAppId()
				+ "&redirect_uri=fbconnect://success&response_type=token");
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private void toast(String stringName) {
		Context context = TellanoController.getInstance().getActiveContext();
		TellanoController.getInstance().showToast(context.getString(ResourcesUtil.getStringId(context, stringName)));
	}
}
