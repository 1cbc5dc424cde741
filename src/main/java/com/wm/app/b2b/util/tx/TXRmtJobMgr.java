package com.wm.app.b2b.util.tx;

import com.wm.util.JournalLogger;

/**
 * The client-side manager of guaranteed-delivery jobs sent to a remote server. Its job stores
 * report their steps through debugLog.
 */
public class TXRmtJobMgr {

	/** Journal facility of the job manager. */
	static final int FACILITY = 63;

	/**
	 * The class has only static members and no instances.
	 */
	private TXRmtJobMgr() {
	}

	/**
	 * Journals a step of a job at the given debug level, such as "updateJob 2 (tid 3f2a)".
	 */
	public static void debugLog(String msg, String tid, int level) {
		// The tid is appended in parentheses after the step text.
		JournalLogger.logDebugPlus(level, 9999, FACILITY, msg + " (tid " + tid + ")");
	}
}
