package com.zenverex.emu.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap scaling for the netplay scan view.
 */
public class BitmapUtil {

	/**
	 * Scales a bitmap to w x h; with recycle the source is recycled when a new bitmap was made.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h, boolean recycle) {
		if (bitmap == null || w <= 0 || h <= 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postScale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (recycle && result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}
}
