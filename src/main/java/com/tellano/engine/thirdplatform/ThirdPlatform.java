/*
 * Defines the contract that TokenThirdPlatform and the platforms below it fill in: icon, login,
 * bind and share. The lifecycle hooks do nothing by default, so a platform overrides only those it
 * needs. TellanoPlatform calls them for each enabled platform.
 */
package com.tellano.engine.thirdplatform;

import android.content.Intent;

import com.tellano.manager.ShareManager;

/**
 * A third-party platform (e.g. Facebook): login, binding to the current guest, share, and the
 * activity lifecycle it needs.
 */
public abstract class ThirdPlatform {

	/**
	 * The drawable shown as the platform's icon.
	 */
	public abstract int getIconResource();

	public abstract boolean isSupportGoogle();

	/**
	 * Callers pass null.
	 */
	public abstract void requestLogin(Object extra);

	/**
	 * Binds the platform's account to the current guest.
	 */
	public abstract void requestBind();

	public abstract void requestShare(ShareManager.ShareRequest request);

	/**
	 * Called with every result the host forwards, whatever its request code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onActivityStart() {
	}

	public void onActivityStop() {
	}

	public void onActivityPause() {
	}

	public void onActivityResume() {
	}
}
