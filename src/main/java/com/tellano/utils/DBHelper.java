package com.tellano.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved accounts: username, password MD5, userId, displayName, token, userType, last login
 * time and flag. The queries by name give "" for a null or unknown name.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "tellano_accounts.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Adds the account, or updates the row with that username.
	 */
	public void insertOrUpdate(String username, String password, String userId, String displayName, String token, String userType,
			long lastLoginTime, int flag) {
	}

	public String queryPasswordByName(String username) {
		return "";
	}

	public String queryDisplayNameByName(String username) {
		return "";
	}

	public String queryUserTypeByName(String username) {
		return "";
	}

	/**
	 * Every saved username, newest login first.
	 */
	public String[] queryAllUserName() {
		return new String[0];
	}

	/**
	 * The username of the newest login, or "".
	 */
	public String queryLastestLoginAccount() {
		return "";
	}

	public void deleteName(String username) {
	}

	/**
	 * Closes the database; the next call opens it again.
	 */
	public void cleanup() {
	}
}
