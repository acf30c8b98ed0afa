/*
 * Sends debug messages to Log.d only while the public DEBUG flag is true.
 */
package com.xj.prirofen.sdk.bluetooth;

import android.util.Log;

public class LogUtil {
	public static boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}
}
