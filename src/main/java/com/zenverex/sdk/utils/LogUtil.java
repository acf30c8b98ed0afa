/*
 * Wraps android.util.Log so that clearing isDebug silences all output. String.valueOf writes a
 * null message as "null".
 */
package com.zenverex.sdk.utils;

import android.util.Log;

public class LogUtil {
	/**
	 * Public and mutable, and logging is on unless something clears it.
	 */
	public static boolean isDebug = true;

	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (isDebug)
			Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (isDebug)
			Log.d(tag, String.valueOf(msg), tr);
	}

	public static void w(String tag, String msg) {
		if (isDebug)
			Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (isDebug)
			Log.e(tag, String.valueOf(msg));
	}
}
