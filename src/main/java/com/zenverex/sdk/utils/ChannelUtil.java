/*
 * Reads the distribution channel name from the application's manifest meta-data and falls back to
 * "default" when it cannot be found.
 */
package com.zenverex.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {
	private static final String CHANNEL_KEY = "UMENG_CHANNEL";
	private static final String DEFAULT_CHANNEL = "default";

	/**
	 * The channel is the UMENG_CHANNEL meta-data of the application, or "default" without one.
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A value that is not a string, such as a number in the manifest, becomes text through
			// String.valueOf; a missing bundle or key falls through to the default.
			if (info.metaData != null && info.metaData.get(CHANNEL_KEY) != null) {
				return String.valueOf(info.metaData.get(CHANNEL_KEY));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return DEFAULT_CHANNEL;
	}
}
