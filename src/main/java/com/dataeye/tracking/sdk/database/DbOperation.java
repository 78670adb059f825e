/*
 * Base for queued database work: run opens a database from DatabaseManager and calls the
 * subclass's execute. When a callback is set, it hands the callback the result and the database.
 * Even after a failure, the finally block decrements the runner's pending count and closes the
 * cursor and the database.
 */
package com.dataeye.tracking.sdk.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

abstract class DbOperation implements Runnable {

	protected SQLiteDatabase database;
	protected Cursor cursor;
	public DbCallback callback;

	public abstract Object execute(SQLiteDatabase database);

	public void closeResources(SQLiteDatabase db, Cursor cursor) {
		try {

			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				DatabaseManager.getInstance().closeDatabase(db);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			database = DatabaseManager.getInstance().openDatabase();
			if (callback != null) {
				Object obj = execute(database);
				callback.onComplete(obj, database);
			} else {
				execute(database);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			DbTaskRunner.pendingTasks.decrementAndGet();
			// Runs after the callback, so onComplete can still use the database it was given.
			closeResources(database, cursor);
		}

	}

}
