package com.zenverex.emu.utils;

import android.util.Log;

/**
 * Log wrapper of the emulator screens. Messages go to android.util.Log while DEBUG is on.
 */
public class LogUtil {
	public static boolean DEBUG = true;

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
