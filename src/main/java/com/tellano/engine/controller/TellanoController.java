/*
 * Holds the SDK's process-wide state once init has loaded the settings file from the assets: the
 * server, Facebook and graph addresses, the enabled third platform names, and the static foreign,
 * gift and debug flags. The constructor builds the cache, DBHelper, EventManager and
 * ThirdPlatformManager that the rest of the SDK reaches through getInstance, which is null until
 * init succeeds. Screens record themselves as the active context so toasts and dialogs use them,
 * and the UI helpers post to a main-looper Handler. The notify methods set the current user and
 * pass it on to the cache, the account database and the event listeners.
 */
package com.tellano.engine.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tellano.engine.manager.UserInfoCache;
import com.tellano.engine.thirdplatform.ThirdPlatformManager;
import com.tellano.entity.User;
import com.tellano.event.EventManager;
import com.tellano.event.UserLoginEvent;
import com.tellano.event.UserRegisterEvent;
import com.tellano.network.LoginRequest;
import com.tellano.utils.DBHelper;
import com.welrano.utils.PTDebug;

import org.json.JSONArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The SDK's shared state and services: settings, caches, events, third platforms, main-thread
 * helpers, and the notify/save calls the screens make.
 */
public class TellanoController {
	/** The settings file in the main assets; each key may be overridden by the system property "tellano.<key>". */
	private static final String SETTINGS_FILE = "tellano_config.properties";

	/** Not foreign: mobile accounts; foreign: email accounts. From the settings file. */
	public static boolean foreign = false;
	/** Whether the gift stage may show on the 2nd and 7th login. From the settings file. */
	public static boolean gift = false;
	/**
	 * Set from the "debug" setting by init.
	 */
	public static boolean GAME_DEBUG = false;

	private static TellanoController instance;

	private final Context context;
	/**
	 * Bound to the main looper, so every post runs on the UI thread whichever thread posts it.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private UserInfoCache userInfoCache;
	private DBHelper dbHelper;
	private EventManager eventManager;
	private ThirdPlatformManager thirdPlatformManager;
	private JSONArray binding_arr;
	private String serverAddress;
	private String facebookAppId;
	private String graphAddress;
	private User currentUser;
	/**
	 * Null while no SDK screen is marked; getActiveContext then falls back to context.
	 */
	private Context activeContext;
	/**
	 * Touched only inside runnables posted to mainHandler, so only on the main thread.
	 */
	private ProgressDialog progressDialog;

	private TellanoController(Context context, Properties settings) {
		this.context = context;
		serverAddress = setting(settings, "server_address");
		facebookAppId = setting(settings, "facebook_app_id");
		graphAddress = setting(settings, "graph_address");
		List<String> names = new ArrayList<String>();
		// A comma list: "Facebook, VK,," gives [Facebook, VK]. An empty setting splits to one
		// blank entry, which is dropped, so no platforms are created.
		for (String name : setting(settings, "third_platforms").split(",")) {
			if (name.trim().length() > 0) {
				names.add(name.trim());
			}
		}
		userInfoCache = new UserInfoCache(context);
		dbHelper = new DBHelper(context);
		eventManager = new EventManager();
		thirdPlatformManager = new ThirdPlatformManager(names);
	}

	private static String setting(Properties settings, String key) {
		// A system property "tellano." + key wins over the file, then the file's value, then "".
		// The result is trimmed and never null; for example, a tellano.server_address set by a
		// runner replaces the file's server_address.
		return System.getProperty("tellano." + key, settings.getProperty(key, "")).trim();
	}

	/**
	 * Creates the controller and loads the settings file; false when the settings can't be read.
	 * A later call keeps the live controller, with its user, handlers and listeners.
	 */
	public static synchronized boolean init(Context context) {
		// Returns early without reloading, so system properties set later have no effect on a live
		// controller.
		if (instance != null) {
			return true;
		}
		Properties settings = new Properties();
		// The stream is closed in finally, also when load throws.
		try {
			InputStream in = context.getAssets().open(SETTINGS_FILE);
			try {
				settings.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			PTDebug.log_error("TellanoController", "can't read " + SETTINGS_FILE + ": " + e);
			// The flags keep their values and instance stays null, so the next init tries again.
			return false;
		}
		// parseBoolean is true only for "true" in any case; a missing key gives "" and so false.
		foreign = Boolean.parseBoolean(setting(settings, "foreign"));
		gift = Boolean.parseBoolean(setting(settings, "gift"));
		GAME_DEBUG = Boolean.parseBoolean(setting(settings, "debug"));
		instance = new TellanoController(context, settings);
		return true;
	}

	public static TellanoController getInstance() {
		return instance;
	}

	/** The account server's base address, ending in "/". */
	public String getServerAddress() {
		return serverAddress;
	}

	public String getFacebookAppId() {
		return facebookAppId;
	}

	/** The share (graph) API's base address, ending in "/". */
	public String getGraphAddress() {
		return graphAddress;
	}

	public UserInfoCache getUserInfoCache() {
		return userInfoCache;
	}

	public DBHelper getDBHelper() {
		return dbHelper;
	}

	public EventManager getEventManager() {
		return eventManager;
	}

	public ThirdPlatformManager getThirdPlatformManager() {
		return thirdPlatformManager;
	}

	/**
	 * The user of the last login, or null.
	 */
	public User getCurrentUser() {
		return currentUser;
	}

	/**
	 * The SDK screen shown now, else the game's context.
	 */
	public Context getActiveContext() {
		return activeContext != null ? activeContext : context;
	}

	/**
	 * The SDK screen shown now (its onResume), or null when it goes (its onDestroy).
	 */
	public void setActiveContext(Context activeContext) {
		this.activeContext = activeContext;
	}

	public int getScreenOrientation() {
		// Taken from the active screen, so it follows that screen's current configuration.
		return getActiveContext().getResources().getConfiguration().orientation;
	}

	public int dp2px(float dp) {
		// Adds 0.5 before truncating in order to round: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
		// px. It uses the game's context, not the active screen.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void showToast(final String message) {
		post2MainThread(new Runnable() {
			@Override
			public void run() {
				// The context is read when the toast runs, not when it was asked for.
				Toast.makeText(getActiveContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showProgressDialog(final String message) {
		post2MainThread(new Runnable() {
			@Override
			public void run() {
				// Drops any dialog still shown, so at most one is tracked. Because of
				// setCancelable(false), only dismissProgressDialog or the next show closes it.
				closeProgressDialog();
				progressDialog = new ProgressDialog(getActiveContext());
				progressDialog.setMessage(message);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}

	public void dismissProgressDialog() {
		post2MainThread(new Runnable() {
			@Override
			public void run() {
				closeProgressDialog();
			}
		});
	}

	private void closeProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its window went with its activity
			}
			// Cleared even when dismiss threw, so the next call doesn't try the dead window again.
			progressDialog = null;
		}
	}

	public void post2MainThread(Runnable runnable) {
		// Always queued, even from the main thread, so the runnable runs after work already
		// posted.
		mainHandler.post(runnable);
	}

	public void post2MainThreadDelayed(Runnable runnable, long delayMillis) {
		mainHandler.postDelayed(runnable, delayMillis);
	}

	/**
	 * The third platforms bound to the current user: [{"tp_name":"Facebook"}], or null.
	 */
	public JSONArray getBinding_arr() {
		return binding_arr;
	}

	/**
	 * Set from the binding list of a login or bind answer.
	 */
	public void setBinding_arr(JSONArray binding_arr) {
		this.binding_arr = binding_arr;
	}

	/**
	 * Makes that the current user and saves it in the UserInfoCache.
	 */
	public void notifyNormalLoginSuccess(String username, String password, String userId, String displayName, String token, String userType) {
		// Unlike notifyLoginSuccess, this records the login in the cache and sends no event.
		currentUser = new User(userId, displayName, token, userType);
		userInfoCache.saveUsername(username);
		userInfoCache.savePassword(password);
		userInfoCache.saveUsertype(userType);
		userInfoCache.saveLoginInfo(userId, displayName, token);
	}

	/**
	 * Dispatches UserLoginEvent(0, user).
	 */
	public void notifyLoginSuccess(String loginType, String userId, String displayName, String token, String userType, String ext1,
			String ext2) {
		currentUser = new User(userId, displayName, token, userType);
		// currentUser is set first, so listeners calling getCurrentUser see the new user.
		eventManager.dispatchEvent(new UserLoginEvent(0, currentUser));
	}

	/**
	 * Dispatches UserRegisterEvent(0, user), then logs the new account in and closes the progress
	 * dialog.
	 */
	public void notifyRegisterSuccess(String username, String password, String displayName) {
		// The registered user has no id or token yet; the login that follows fills them in.
		eventManager.dispatchEvent(new UserRegisterEvent(0, new User(null, displayName, null, "rayjoy")));
		new LoginRequest(username, password) {
			@Override
			protected void onLoginSuccess(String username, String password, String userId, String displayName, String loginToken,
					String userType) {
				notifyNormalLoginSuccess(username, password, userId, displayName, loginToken, userType);
				// Writes the account row with the login time in milliseconds.
				dbHelper.insertOrUpdate(username, password, userId, displayName, loginToken, userType, System.currentTimeMillis(), 1);
				// The progress dialog is closed on both outcomes.
				dismissProgressDialog();
			}

			@Override
			protected void onLoginFailed(int code, String msg) {
				dismissProgressDialog();
				showToast(msg);
			}
		}.connect();
	}

	/**
	 * Stores the new password MD5 in the cache and the saved-account row.
	 */
	public void notifyChangePasswordSuccess(String passwordMd5) {
		// The cache is written first, and the row to update is found by the username the cache
		// holds.
		userInfoCache.savePassword(passwordMd5);
		dbHelper.updatePassword(userInfoCache.getUsername(), passwordMd5);
	}

	/**
	 * The guest that an upgrade or bind acts on.
	 */
	public void notifyGuestUpgradeSuccessInformation(String userId, String token) {
		userInfoCache.saveTouristUpgade(userId, token);
	}

	/**
	 * Stores the mark that UserInfoCache.getClickNoneLogin() reads.
	 */
	public void sendMarkToSP(boolean clickNoneLogin) {
		userInfoCache.saveClickNoneLogin(clickNoneLogin);
	}

	public void sendLastTimeLoginKey(String key) {
		userInfoCache.saveLastTimeLoginKey(key);
	}

	public void saveLastStageKey(String key) {
		userInfoCache.saveLastStageKey(key);
	}

	public void saveEmail(String email) {
		userInfoCache.saveEmail(email);
	}

	/**
	 * Counts one more login.
	 */
	public void saveLoginFrequency() {
		// Reading and writing are separate steps: a stored 6 becomes 7.
		userInfoCache.saveLoginFrequency(userInfoCache.getLoginFrequency() + 1);
	}
}
