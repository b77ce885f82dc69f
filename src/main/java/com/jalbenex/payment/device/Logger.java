package com.jalbenex.payment.device;

import android.util.Log;

/**
 * SDK logging. log and debug write only while debugEnabled is on; errors are always written.
 */
public final class Logger {

	public static boolean debugEnabled = false;

	public static void log(String tag, String msg) {
		if (debugEnabled) {
			Log.i(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
