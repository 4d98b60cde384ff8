package com.lf.tool;

import android.os.SystemClock;

public final class CheckDoubleClick {
	/** Two calls closer than this, in milliseconds, count as a double click. */
	private static final long SHORT_TIME = 1000;
	private static long sLastClickTime;

	/** @return true when called again within {@link #SHORT_TIME} of the last call */
	public static synchronized boolean isDoubleClickInShortTime() {
		long now = SystemClock.elapsedRealtime();
		boolean isDouble = now - sLastClickTime < SHORT_TIME;
		sLastClickTime = now;
		return isDouble;
	}
}
