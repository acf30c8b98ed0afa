package com.zenverex.emu.common;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Thumbnails and PNG files of screenshots and state pictures.
 */
public class BitmapUtilities {

	/**
	 * The bitmap scaled to w x h (the source is kept).
	 */
	public static Bitmap getBitmapThumbnail(Bitmap bmp, int w, int h) {
		if (bmp == null || w <= 0 || h <= 0) {
			return bmp;
		}
		return Bitmap.createScaledBitmap(bmp, w, h, true);
	}

	/**
	 * Writes the bitmap as a PNG file, making its folder when needed; false when it can't be written.
	 */
	public static boolean saveBitmapToFile(Bitmap bmp, String path) {
		if (bmp == null || path == null) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
