package com.zenverex.emu.utils;

import android.content.Context;

/**
 * dp to px for the floating menus.
 */
public class DensityUtil {

	public static float dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return dpValue * scale + 0.5f;
	}
}
