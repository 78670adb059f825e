/*
 * Runs DbTaskRunner on Robolectric with a queue of jobs: table creation, inserts with and without
 * bound arguments, one failing statement, a follow-up and a final callback. It then waits and
 * checks the stored rows, the pending count and that the handed database ended closed.
 */
package com.dataeye.tracking.sdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbTaskRunnerTest {
	private final List<String> rows = new ArrayList<String>();
	private volatile long countSeenByFollowUp = -1;
	private volatile SQLiteDatabase handed;

	@Test
	public void runsJobsInOrderOnOneBackgroundThreadAndClosesTheDatabase() throws Exception {
		DatabaseManager.init(RuntimeEnvironment.getApplication());
		DbTaskRunner.execSql("CREATE TABLE event (name TEXT NOT NULL, n INTEGER)", null);
		DbTaskRunner.execSql("INSERT INTO event VALUES (?, ?)", new Object[] {"start", 1},
				db -> countSeenByFollowUp = db.isOpen() ? DatabaseUtils.queryNumEntries(db, "event") : -2);
		DbTaskRunner.execSql("INSERT INTO missing VALUES (1)", null); // fails: no such table
		DbTaskRunner.execSql("INSERT INTO event VALUES (?, ?)", new Object[] {"pay", 2});
		DbTaskRunner.execSql("INSERT INTO event VALUES ('quit', 3)", null);
		DbTaskRunner.runCallback((result, db) -> {
			Cursor c = db.rawQuery("SELECT name, n FROM event ORDER BY rowid", null);
			while (c.moveToNext()) {
				rows.add(c.getString(0) + c.getInt(1));
			}
			c.close();
			handed = db;
		});
		// Polls every 20 ms for up to 250 rounds, about 5 s, until the final callback has run, its
		// database is closed and no task is pending.
		for (int i = 0; i < 250 && (handed == null || handed.isOpen() || DbTaskRunner.pendingTasks.get() != 0); i++) {
			Thread.sleep(20);
		}

		assertEquals(1, countSeenByFollowUp);
		// "pay2" still appears, so the failed statement is expected not to stop the jobs after it.
		assertEquals(Arrays.asList("start1", "pay2", "quit3"), rows);
		assertEquals(0, DbTaskRunner.pendingTasks.get());
		assertFalse(handed.isOpen());
	}
}
