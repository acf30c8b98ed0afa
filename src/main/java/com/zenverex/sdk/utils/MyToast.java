/*
 * Shows a toast from a string or a resource id. The overloads without a duration use LENGTH_SHORT,
 * and every overload ends in the last method.
 */
package com.zenverex.sdk.utils;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
