/*
 * Wraps one private SharedPreferences file that keeps the current user's name, password, type,
 * login id, display name and token, plus the guest awaiting an upgrade or bind, the email, a login
 * counter and some UI marks. Every save goes through commit, which writes to disk before
 * returning. Getters return "", 0 or false for a key never saved, so a missing string never comes
 * back as null.
 */
package com.tellano.engine.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The current user's data, kept in SharedPreferences. Passwords are stored as their MD5.
 */
public class UserInfoCache {
	private static final String PREFS_NAME = "tellano_user_info";

	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_USERTYPE = "usertype";
	private static final String KEY_LOGIN_USER_ID = "login_user_id";
	private static final String KEY_LOGIN_DISPLAY_NAME = "login_display_name";
	private static final String KEY_LOGIN_TOKEN = "login_token";
	private static final String KEY_UPGRADE_USER_ID = "tourist_upgrade_user_id";
	private static final String KEY_UPGRADE_TOKEN = "tourist_upgrade_token";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_LOGIN_FREQUENCY = "login_frequency";
	private static final String KEY_CLICK_GET_GIFT = "click_get_gift";
	private static final String KEY_CLICK_NONE_LOGIN = "click_none_login";
	private static final String KEY_LAST_TIME_LOGIN = "last_time_login_key";
	private static final String KEY_LAST_STAGE = "last_stage_key";

	private final SharedPreferences preferences;

	public UserInfoCache(Context context) {
		// Every instance uses the same file name and private mode, so all caches see the same
		// data.
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private void putString(String key, String value) {
		// A null value removes the key, so its getter reads "" again.
		preferences.edit().putString(key, value).commit();
	}

	public String getUsername() {
		return preferences.getString(KEY_USERNAME, "");
	}

	public void saveUsername(String username) {
		putString(KEY_USERNAME, username);
	}

	public String getPassword() {
		return preferences.getString(KEY_PASSWORD, "");
	}

	public void savePassword(String password) {
		putString(KEY_PASSWORD, password);
	}

	public String getUsertype() {
		return preferences.getString(KEY_USERTYPE, "");
	}

	public void saveUsertype(String usertype) {
		putString(KEY_USERTYPE, usertype);
	}

	public void saveLoginInfo(String userId, String displayName, String token) {
		// The three keys go in one commit, so they are written together.
		preferences.edit().putString(KEY_LOGIN_USER_ID, userId).putString(KEY_LOGIN_DISPLAY_NAME, displayName)
				.putString(KEY_LOGIN_TOKEN, token).commit();
	}

	public String getLoginUserId() {
		return preferences.getString(KEY_LOGIN_USER_ID, "");
	}

	public String getLoginDisplayName() {
		return preferences.getString(KEY_LOGIN_DISPLAY_NAME, "");
	}

	public String getLoginToken() {
		return preferences.getString(KEY_LOGIN_TOKEN, "");
	}

	/**
	 * The guest that an upgrade or bind acts on.
	 */
	public void saveTouristUpgade(String userId, String token) {
		// Id and token are committed together; getTouristUpgradeUserId and getTouristUpgradeToken
		// read them back.
		preferences.edit().putString(KEY_UPGRADE_USER_ID, userId).putString(KEY_UPGRADE_TOKEN, token).commit();
	}

	public String getTouristUpgradeUserId() {
		return preferences.getString(KEY_UPGRADE_USER_ID, "");
	}

	public String getTouristUpgradeToken() {
		return preferences.getString(KEY_UPGRADE_TOKEN, "");
	}

	public String getEmail() {
		return preferences.getString(KEY_EMAIL, "");
	}

	public void saveEmail(String email) {
		putString(KEY_EMAIL, email);
	}

	public int getLoginFrequency() {
		// 0 before the first counted login.
		return preferences.getInt(KEY_LOGIN_FREQUENCY, 0);
	}

	public void saveLoginFrequency(int frequency) {
		// Replaces the stored count; TellanoController.saveLoginFrequency does the increment.
		preferences.edit().putInt(KEY_LOGIN_FREQUENCY, frequency).commit();
	}

	public boolean getClickGetGift() {
		return preferences.getBoolean(KEY_CLICK_GET_GIFT, false);
	}

	public void saveClickGetGift(boolean clicked) {
		preferences.edit().putBoolean(KEY_CLICK_GET_GIFT, clicked).commit();
	}

	public boolean getClickNoneLogin() {
		// false until a mark is saved.
		return preferences.getBoolean(KEY_CLICK_NONE_LOGIN, false);
	}

	public void saveClickNoneLogin(boolean clicked) {
		preferences.edit().putBoolean(KEY_CLICK_NONE_LOGIN, clicked).commit();
	}

	/**
	 * How the last login was made (the stages' login keys).
	 */
	public void saveLastTimeLoginKey(String key) {
		// Written with putString, so a null key clears the stored one.
		putString(KEY_LAST_TIME_LOGIN, key);
	}

	public void saveLastStageKey(String key) {
		// Stored under its own key and written only here.
		putString(KEY_LAST_STAGE, key);
	}
}
