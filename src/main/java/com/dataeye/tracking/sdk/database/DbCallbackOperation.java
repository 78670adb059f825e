/*
 * Gives its callback a new empty Object, along with the opened database, when the base class run
 * executes it.
 */
package com.dataeye.tracking.sdk.database;

import android.database.sqlite.SQLiteDatabase;

class DbCallbackOperation extends DbOperation {

	public DbCallbackOperation(DbCallback callback) {
		this.callback = callback;
	}

	@Override
	public Object execute(SQLiteDatabase database) {
		return new Object();
	}

}
