/*
 * Queues database jobs on one background thread, so they run one at a time in the order submitted.
 * Each public method wraps its arguments in an operation and passes it to submit, which counts it
 * in pendingTasks first.
 */
package com.dataeye.tracking.sdk.database;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs database jobs one after another on a background thread; pendingTasks counts the jobs not
 * finished yet.
 */
public class DbTaskRunner {
	public static AtomicInteger pendingTasks = new AtomicInteger(0);

	/**
	 * A single worker keeps statements and follow-ups from different callers from running at the
	 * same time.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Runs one SQL statement; bindArgs may be null.
	 */
	public static void execSql(String sql, Object[] bindArgs) {
		submit(new DbExecSqlOperation(sql, bindArgs));
	}

	/**
	 * Runs one SQL statement, then followUp on the same open database; bindArgs may be null.
	 */
	public static void execSql(String sql, Object[] bindArgs, DbFollowUpTask followUp) {
		submit(new DbExecSqlOperation(sql, bindArgs, followUp));
	}

	/**
	 * Hands the callback an open database.
	 */
	public static void runCallback(DbCallback callback) {
		submit(new DbCallbackOperation(callback));
	}

	private static void submit(DbOperation operation) {
		// Raised before the hand-off, so the count already includes a job by the time it can
		// start.
		pendingTasks.incrementAndGet();
		executor.execute(operation);
	}
}
