/*
 * Stand-in for the Mojing VR SDK's com.cyveto.mojing.MojingSDKReport (page analytics). Nothing is
 * sent anywhere: each page start and end is logged under the tag "MojingSDKReport".
 */
package com.cyveto.mojing;

import android.util.Log;

public class MojingSDKReport {
	private static final String TAG = "MojingSDKReport";

	public static void onPageStart(String page) {
		Log.i(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.i(TAG, "page end " + page);
	}
}
