/*
 * Shows short or long toasts from a string or a resource id. The string variant also places the
 * toast by gravity, with no offset.
 */
package com.zenverex.emu.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helpers of the emulator and battle screens.
 */
public class ToastUtil {

	public static void poShort(Context context, String msg, int gravity) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	public static void poShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void po(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
}
