/*
 * Writes timing lines to the Android debug log around a piece of work, using one start time shared
 * through a lazily created singleton. logStart or logInserted records the current time, and logEnd
 * logs the milliseconds since the most recent of them.
 */
package com.kk.kkyuwen.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PerformanceLogger {
	static PerformanceLogger instance;

	private long startTime;

	private PerformanceLogger() {
	}

	public static PerformanceLogger getInstance() {
		if (instance == null) {
			instance = new PerformanceLogger();
		}
		return instance;
	}

    public void logStart(String tag, String method) {
        // A null or empty tag makes the call a no-op and leaves startTime untouched.
        if (tag == null || tag.isEmpty())
            return;

        startTime = System.currentTimeMillis();

        Log.d(tag, "perform - method " + method + " start at: "
                + new SimpleDateFormat("").format(new Date(startTime)).toString());
    }

	public void logInserted(String tag, String method) {
		if (tag == null || tag.isEmpty())
			return;

		// Resets the shared start, so a later logEnd measures from here rather than from logStart.
		startTime = System.currentTimeMillis();

        Log.d(tag, "perform - method " + method + " inserted at: "
                + new SimpleDateFormat("").format(new Date(startTime)).toString());
    }

	public void logEnd(String tag, String method) {
		if (tag == null || tag.isEmpty())
			return;

		// A start at 1000 ms and an end at 1250 ms logs 250. Timings on different tags share this
		// one field.
		long spentTime = System.currentTimeMillis() - startTime;

        Log.d(tag, "perform - method " + method + " execute with: " + spentTime + "");

        Log.d(tag,
                "perform - performanceInsertEnd at: "
                        + new SimpleDateFormat("").format(
                        new Date(startTime)).toString());
    }
}
