/*
 * Callback run after a statement, on that same open database.
 */
package com.dataeye.tracking.sdk.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Runs after a statement, on the same open database.
 */
public interface DbFollowUpTask {

	void onExecuted(SQLiteDatabase db);
}
