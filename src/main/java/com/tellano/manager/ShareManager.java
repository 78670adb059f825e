package com.tellano.manager;

import android.graphics.Bitmap;

/**
 * Opens ShareActivity for a third platform with the pending ShareRequest.
 */
public class ShareManager {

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
