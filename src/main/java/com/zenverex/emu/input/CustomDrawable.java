package com.zenverex.emu.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

/**
 * One button picture of the touch pad: its place, scale, alpha and visibility, kept per layout
 * slot and orientation in the preferences file "softinput".
 */
public class CustomDrawable {
	private static final String PREFS = "softinput";

	/** The button's input code (FBA key bit) or picture id. */
	public int id;
	public boolean visible = true;

	private final Context context;
	private final Bitmap bitmap;
	private final int baseWidth;
	private final int baseHeight;
	private final Rect bounds = new Rect();
	private float scale = 1.0f;
	private int alpha = 255;

	public CustomDrawable(Context context, int drawableResId, int id) {
		this.context = context;
		this.id = id;
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), drawableResId);
		if (bmp == null) {
			bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		bitmap = bmp;
		baseWidth = bmp.getWidth();
		baseHeight = bmp.getHeight();
		bounds.set(0, 0, baseWidth, baseHeight);
	}

	private String key(int slot, int orientation) {
		return id + "_" + slot + "_" + orientation;
	}

	/**
	 * Takes the place saved for this slot and orientation; false (nothing changed) when none was saved.
	 */
	public boolean load(int controllerId, int orientation) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String k = key(controllerId, orientation);
		if (!sp.contains(k + "_x")) {
			return false;
		}
		setScale(sp.getFloat(k + "_scale", 1.0f));
		setPosition(sp.getInt(k + "_x", 0), sp.getInt(k + "_y", 0));
		alpha = sp.getInt(k + "_alpha", alpha);
		visible = sp.getBoolean(k + "_visible", true);
		return true;
	}

	public void save(int slot, int orientation) {
		String k = key(slot, orientation);
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putInt(k + "_x", bounds.left)
				.putInt(k + "_y", bounds.top)
				.putFloat(k + "_scale", scale)
				.putInt(k + "_alpha", alpha)
				.putBoolean(k + "_visible", visible)
				.commit();
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public Rect getBounds() {
		return bounds;
	}

	public void setPosition(int x, int y) {
		bounds.offsetTo(x, y);
	}

	public int getWidth() {
		return bounds.width();
	}

	public int getHeight() {
		return bounds.height();
	}

	/**
	 * Resizes the picture from its top left corner.
	 */
	public void setScale(float scale) {
		this.scale = scale;
		bounds.right = bounds.left + Math.max(1, Math.round(baseWidth * scale));
		bounds.bottom = bounds.top + Math.max(1, Math.round(baseHeight * scale));
	}

	public void setVisibility(boolean visible) {
		this.visible = visible;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
