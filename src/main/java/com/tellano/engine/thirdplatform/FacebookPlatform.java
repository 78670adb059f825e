/*
 * Implements TokenThirdPlatform for Facebook. authorize registers an AuthorizeEvent listener, then
 * starts AuthorizeActivity with the OAuth dialog URL. The listener takes the token for this
 * platform's name, stores it in accessToken and calls back. post sends the share fields and token
 * to the graph address's "me/feed" and reports the post id, or null, to shared on the main thread.
 */
package com.tellano.engine.thirdplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.Event;
import com.tellano.event.EventListener;
import com.tellano.event.exevent.AuthorizeEvent;
import com.tellano.manager.ShareManager;
import com.tellano.ui.authorize.AuthorizeActivity;
import com.welrano.network.PTNetworkClientHttpClient;
import com.welrano.network.PTRequest;
import com.welrano.network.PTResponse;

/**
 * Facebook through its web login (AuthorizeActivity); share posts to the graph address's "me/feed"
 * with the access token.
 */
public class FacebookPlatform extends TokenThirdPlatform {
	public static final String NAME = "Facebook";

	@Override
	protected String getName() {
		return NAME;
	}

	@Override
	protected void post(ShareManager.ShareRequest request, String token) {
		PTRequest feed = new PTRequest(TellanoController.getInstance().getGraphAddress() + "me/feed");
		feed.addParam("access_token", token);
		feed.addParam("message", request.getMessage());
		feed.addParam("name", request.getAppName());
		feed.addParam("caption", request.getCaption());
		feed.addParam("description", request.getDescription());
		feed.setResponse(new PTResponse() {
			@Override
			public void onResponse(final PTResult result) {
				// shared expects the main thread, so the outcome is posted there whichever thread
				// delivers the answer.
				TellanoController.getInstance().post2MainThread(new Runnable() {
					@Override
					public void run() {
						// Only code 0 with an "id" in the data counts as posted; a missing id
						// yields null and so a failed share.
						shared(result.code == 0 ? result.data.optString("id", null) : null);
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
	@Override
	protected void authorize(final AuthorizeCallback callback) {
		TellanoController controller = TellanoController.getInstance();
		// Registered before the activity starts, so the event can't be dispatched before anyone
		// listens.
		controller.getEventManager().addEventListener(AuthorizeEvent.class, new EventListener() {
			@Override
			public void onEvent(Event event) {
				AuthorizeEvent authorizeEvent = (AuthorizeEvent) event;
				// Events for other platforms pass by and leave the listener in place.
				if (!NAME.equals(authorizeEvent.getPlatformName())) {
					return;
				}
				// Removed before calling back, so one authorization reaches the callback only
				// once.
				TellanoController.getInstance().getEventManager().removeEventListener(AuthorizeEvent.class, this);
				if (authorizeEvent.getCode() == 0) {
					// Kept before the callback runs, so a later share reuses it.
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
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
