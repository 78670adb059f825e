/*
 * Keeps one lazily opened writable SQLite database behind a process-wide singleton. init must run
 * once before getInstance, and every openDatabase should be matched by a closeDatabase. The open
 * count decides when the connection is really closed, so jobs that overlap share one handle.
 */
package com.dataeye.tracking.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one writable database between jobs: each open is counted, and the database is closed
 * when the count is back to 0.
 */
public class DatabaseManager {
	private static final String DATABASE_NAME = "dataeye_tracking.db";
	private static final int DATABASE_VERSION = 1;

	private static DatabaseManager instance;

	private final SQLiteOpenHelper helper;
	private int openCount = 0;
	private SQLiteDatabase database;

	private DatabaseManager(Context context) {
		// Uses the application context so the singleton holds no Activity. onCreate and onUpgrade
		// create and change no tables.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized void init(Context context) {
		// Later calls keep the first instance and ignore their context.
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
	}

	/**
	 * Throws until init has run.
	 */
	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("DatabaseManager.init(Context) has not been called");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		openCount++;
		// Reopens on the first open, or when the shared handle is gone or closed. For example,
		// count 2 with a closed handle gets a fresh one.
		if (openCount == 1 || database == null || !database.isOpen()) {
			database = helper.getWritableDatabase();
		}
		return database;
	}

	public synchronized void closeDatabase(SQLiteDatabase db) {
		// An unmatched close can't push the count below 0. Two opens then two closes go 2, 1, 0,
		// and only the last one closes and clears the handle.
		if (openCount > 0) {
			openCount--;
		}
		if (openCount == 0 && database != null) {
			database.close();
			database = null;
		}
	}
}
