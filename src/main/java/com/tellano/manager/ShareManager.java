/*
 * Starts a share on a named third platform. The ThirdPlatformManager must know the platform; the
 * request is then parked in a static holder and ShareActivity opens with the platform name as an
 * intent extra. Results reach the game only as ShareEvents on the shared EventManager. The
 * unknown-platform failure is dispatched during the call itself, so the game's ShareEvent listener
 * must be added before share is called.
 */
package com.tellano.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.ShareEvent;
import com.tellano.ui.share.ShareActivity;

/**
 * Opens ShareActivity for a third platform with the pending ShareRequest. The share ends with a
 * ShareEvent (0 success with the post id, 1 failed, 4 cancelled) to the listeners the game added
 * for ShareEvent on TellanoController's EventManager.
 */
public class ShareManager {

	/**
	 * platformName: an enabled third platform, e.g. "Facebook"; any other fails at once (ShareEvent 1).
	 */
	public void share(Activity activity, String platformName, ShareRequest request) {
		if (TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName) == null) {
			// Dispatch is synchronous, so listeners hear this failure before share returns, and no
			// activity opens.
			TellanoController.getInstance().getEventManager().dispatchEvent(new ShareEvent(1, null));
			return;
		}
		// Set before the activity starts; a later call overwrites any request that ShareActivity
		// has not yet taken.
		ShareRequest.Holder.sRequest = request;
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("platform_name", platformName);
		activity.startActivity(intent);
	}

	/**
	 * What to share. Holder.sRequest carries it to ShareActivity, which takes it and clears it.
	 */
	public static class ShareRequest {
		private String message;
		private String appName;
		private String description;
		private String caption;
		private Bitmap pictureSource;

		public ShareRequest(String message, String appName, String description, String caption, Bitmap pictureSource) {
			this.message = message;
			this.appName = appName;
			this.description = description;
			this.caption = caption;
			this.pictureSource = pictureSource;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getAppName() {
			return appName;
		}

		public String getDescription() {
			return description;
		}

		public String getCaption() {
			return caption;
		}

		public Bitmap getPictureSource() {
			return pictureSource;
		}

		public static class Holder {
			public static ShareRequest sRequest;
		}
	}
}
