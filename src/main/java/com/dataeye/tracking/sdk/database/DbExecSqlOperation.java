/*
 * Runs one SQL statement on the database that the base run opens, with or without bind arguments.
 * An optional follow-up task then works on that same database before it is closed.
 */
package com.dataeye.tracking.sdk.database;

import android.database.sqlite.SQLiteDatabase;

class DbExecSqlOperation extends DbOperation {

	private String sql;
	private Object[] bindArgs;
	private DbFollowUpTask followUp;

	public DbExecSqlOperation(String sql, Object[] bindArgs) {
		this.sql = sql;
		this.bindArgs = bindArgs;
	}

	public DbExecSqlOperation(String sql, Object[] bindArgs, DbFollowUpTask followUp) {
		this(sql, bindArgs);
		this.followUp = followUp;
	}

	@Override
	public Object execute(SQLiteDatabase database) {
		if (bindArgs == null) {
			database.execSQL(sql);
		} else {
			database.execSQL(sql, bindArgs);
		}

		if (followUp != null) {
			followUp.onExecuted(database);
		}

		// A callback set on this operation therefore receives null as its result.
		return null;
	}

}
