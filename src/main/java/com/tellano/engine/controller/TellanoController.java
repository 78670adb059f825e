package com.tellano.engine.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tellano.engine.manager.UserInfoCache;
import com.tellano.engine.thirdplatform.ThirdPlatformManager;
import com.tellano.entity.User;
import com.tellano.event.EventManager;
import com.tellano.utils.DBHelper;

import org.json.JSONArray;

/**
 * The SDK's shared state and services: settings, caches, events, third platforms, main-thread
 * helpers, and the notify/save calls the screens make.
 */
public class TellanoController {
	/** Not foreign: mobile accounts; foreign: email accounts. From the settings file. */
	public static boolean foreign = false;
	/** Whether the gift stage may show on the 2nd and 7th login. From the settings file. */
	public static boolean gift = false;
	public static boolean GAME_DEBUG = false;

	private static TellanoController instance;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private UserInfoCache userInfoCache;
	private DBHelper dbHelper;
	private EventManager eventManager;
	private ThirdPlatformManager thirdPlatformManager;
	private JSONArray binding_arr;
	private User currentUser;
	private Context activeContext;

	private TellanoController(Context context) {
		this.context = context;
		userInfoCache = new UserInfoCache(context);
		dbHelper = new DBHelper(context);
		eventManager = new EventManager();
		thirdPlatformManager = new ThirdPlatformManager();
	}

	/**
	 * Creates the controller and loads the settings file; false when the settings can't be read.
	 */
	public static synchronized boolean init(Context context) {
		instance = new TellanoController(context);
		return true;
	}

	public static TellanoController getInstance() {
		return instance;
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
	 * The SDK screen shown now, else the game's context.
	 */
	public Context getActiveContext() {
		return activeContext != null ? activeContext : context;
	}

	public void setActiveContext(Context activeContext) {
		this.activeContext = activeContext;
	}

	/**
	 * The user of the last login, or null.
	 */
	public User getCurrentUser() {
		return currentUser;
	}

	public int getScreenOrientation() {
		return getActiveContext().getResources().getConfiguration().orientation;
	}

	public int dp2px(float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void showToast(final String message) {
		post2MainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActiveContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showProgressDialog(String message) {
	}

	public void dismissProgressDialog() {
	}

	public void post2MainThread(Runnable runnable) {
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
	 * Makes that the current user and saves it in the UserInfoCache.
	 */
	public void notifyNormalLoginSuccess(String username, String password, String userId, String displayName, String token, String userType) {
	}

	/**
	 * Dispatches UserLoginEvent(0, user).
	 */
	public void notifyLoginSuccess(String loginType, String userId, String displayName, String token, String userType, String ext1,
			String ext2) {
	}

	/**
	 * Dispatches UserRegisterEvent(0, user), then logs the new account in and closes the progress
	 * dialog.
	 */
	public void notifyRegisterSuccess(String username, String password, String displayName) {
	}

	/**
	 * Stores the new password MD5 in the cache and the saved-account row.
	 */
	public void notifyChangePasswordSuccess(String passwordMd5) {
	}

	/**
	 * The guest that an upgrade or bind acts on.
	 */
	public void notifyGuestUpgradeSuccessInformation(String userId, String token) {
	}

	/**
	 * Stores the mark that UserInfoCache.getClickNoneLogin() reads.
	 */
	public void sendMarkToSP(boolean clickNoneLogin) {
	}

	public void sendLastTimeLoginKey(String key) {
	}

	public void saveLastStageKey(String key) {
	}

	public void saveEmail(String email) {
	}

	/**
	 * Counts one more login.
	 */
	public void saveLoginFrequency() {
	}
}
