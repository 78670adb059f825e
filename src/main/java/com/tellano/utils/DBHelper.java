/*
 * Keeps saved login accounts in one SQLite table keyed by username. Writers replace a whole row or
 * change only the password. Readers look up one column by name or list the names by last login
 * time. Each database-touching method is synchronized on this helper, so calls from several
 * threads run one at a time.
 */
package com.tellano.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts: username, password MD5, userId, displayName, token, userType, last login
 * time and flag. The queries by name give "" for a null or unknown name.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "tellano_accounts.db";
	/**
	 * Raising this makes onUpgrade run, which drops and recreates the table, so every saved
	 * account is lost.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "accounts";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// username is the primary key, which is what lets CONFLICT_REPLACE in insertOrUpdate act
		// as an upsert.
		db.execSQL("CREATE TABLE " + TABLE + " (username TEXT PRIMARY KEY, password TEXT, user_id TEXT, display_name TEXT, token TEXT,"
				+ " user_type TEXT, last_login_time INTEGER, flag INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * Adds the account, or updates the row with that username.
	 */
	public synchronized void insertOrUpdate(String username, String password, String userId, String displayName, String token, String userType,
			long lastLoginTime, int flag) {
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("password", password);
		values.put("user_id", userId);
		values.put("display_name", displayName);
		values.put("token", token);
		values.put("user_type", userType);
		values.put("last_login_time", lastLoginTime);
		values.put("flag", flag);
		// REPLACE removes the old row and inserts the new one, so every column is rewritten; a
		// null argument clears that column instead of keeping the old value.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Stores a new password MD5 in the row with that username.
	 */
	public synchronized void updatePassword(String username, String password) {
		if (username == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("password", password);
		// An unknown username matches no row and changes nothing; no row is created.
		getWritableDatabase().update(TABLE, values, "username = ?", new String[] { username });
	}

	private synchronized String queryByName(String column, String username) {
		if (username == null) {
			return "";
		}
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { column }, "username = ?", new String[] { username }, null, null, null);
		try {
			// A missing row and a NULL column both come back as "", so callers cannot tell them
			// apart.
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				return cursor.getString(0);
			}
			return "";
		} finally {
			cursor.close();
		}
	}

	public String queryPasswordByName(String username) {
		return queryByName("password", username);
	}

	public String queryDisplayNameByName(String username) {
		return queryByName("display_name", username);
	}

	public String queryUserTypeByName(String username) {
		return queryByName("user_type", username);
	}

	/**
	 * Every saved username, newest login first.
	 */
	public synchronized String[] queryAllUserName() {
		// No second sort key is given, so the order among rows with the same time is left to
		// SQLite.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "username" }, null, null, null, null, "last_login_time DESC");
		try {
			List<String> names = new ArrayList<String>();
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
			return names.toArray(new String[names.size()]);
		} finally {
			cursor.close();
		}
	}

	/**
	 * The username of the newest login, or "".
	 */
	public String queryLastestLoginAccount() {
		String[] names = queryAllUserName();
		// Runs the full name query and keeps only the first entry; on an empty table it returns
		// "".
		return names.length > 0 ? names[0] : "";
	}

	public synchronized void deleteName(String username) {
		if (username != null) {
			getWritableDatabase().delete(TABLE, "username = ?", new String[] { username });
		}
	}

	/**
	 * Closes the database; the next call opens it again.
	 */
	public synchronized void cleanup() {
		close();
	}
}
