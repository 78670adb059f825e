/*
 * Callback that receives a finished database job's result together with the database still open.
 */
package com.dataeye.tracking.sdk.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Hears a finished database job, with its result and the still open database.
 */
public interface DbCallback {

	void onComplete(Object result, SQLiteDatabase db);
}
