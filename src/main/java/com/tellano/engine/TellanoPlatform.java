/*
 * Starts the SDK and forwards the host activity's lifecycle to the third platforms. init runs
 * WelraNoPlatform.init, then TellanoController.init. Only when the controller is ready does it
 * create the instance with new user, payment and share managers and report 0. getInstance returns
 * null before a successful init or after release. Each lifecycle call asks the controller's
 * ThirdPlatformManager afresh and calls every created platform in the settings' order.
 */
package com.tellano.engine;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.engine.thirdplatform.ThirdPlatformManager;
import com.tellano.manager.PaymentManager;
import com.tellano.manager.ShareManager;
import com.tellano.manager.UserManager;
import com.welrano.WelraNoPlatform;

/**
 * The SDK's entry: init, the managers, and the activity lifecycle forwarded to the enabled third
 * platforms.
 */
public class TellanoPlatform {

	public interface PlatformInitCompleteCallback {
		/**
		 * 0 when the platform is ready, non-zero when the settings can't be read.
		 */
		void onPlatformInitComplete(int code);
	}

	private static TellanoPlatform instance;

	private final UserManager userManager = new UserManager();
	private final PaymentManager paymentManager = new PaymentManager();
	private final ShareManager shareManager = new ShareManager();

	private TellanoPlatform() {
	}

	public static void init(Context context, PlatformInitCompleteCallback callback) {
		WelraNoPlatform.init(context);
		// On failure the callback hears 1, and the instance is left as it was, which is null on a
		// first run.
		if (!TellanoController.init(context)) {
			callback.onPlatformInitComplete(1);
			return;
		}
		synchronized (TellanoPlatform.class) {
			// A repeated successful init replaces the instance and its managers, while the
			// controller keeps its live state.
			instance = new TellanoPlatform();
		}
		// Called on the caller's thread, before init returns.
		callback.onPlatformInitComplete(0);
	}

	public static synchronized TellanoPlatform getInstance() {
		return instance;
	}

	public static synchronized void release() {
		instance = null;
	}

	public UserManager getUserManager() {
		return userManager;
	}

	public PaymentManager getPaymentManager() {
		return paymentManager;
	}

	public ShareManager getShareManager() {
		return shareManager;
	}

	/**
	 * The created third platforms, which hear the activity lifecycle.
	 */
	private List<ThirdPlatform> thirdPlatforms() {
		// Needs the controller from init. Every enabled name has a created platform, so the list
		// holds no nulls.
		ThirdPlatformManager manager = TellanoController.getInstance().getThirdPlatformManager();
		List<ThirdPlatform> platforms = new ArrayList<ThirdPlatform>();
		for (String name : manager.getEnabledThirdPlatformNames()) {
			platforms.add(manager.getThirdPlatformByName(name));
		}
		return platforms;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ThirdPlatform tp : thirdPlatforms()) {
			tp.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onActivityStart() {
		for (ThirdPlatform tp : thirdPlatforms()) {
			tp.onActivityStart();
		}
	}

	public void onActivityStop() {
		for (ThirdPlatform tp : thirdPlatforms()) {
			tp.onActivityStop();
		}
	}

	public void onActivityPause() {
		for (ThirdPlatform tp : thirdPlatforms()) {
			tp.onActivityPause();
		}
	}

	public void onActivityResume() {
		for (ThirdPlatform tp : thirdPlatforms()) {
			tp.onActivityResume();
		}
	}
}
