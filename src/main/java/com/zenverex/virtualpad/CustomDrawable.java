package com.zenverex.virtualpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.zenverex.virtualpad.util.XReadPreferences;

/**
 * One picture of the virtual pad (a button, a d-pad state, a stick knob or its base): where it
 * sits, its scale, alpha and visibility, which pointer holds it, and its saved place per game
 * and orientation (XReadPreferences, keyed by its button id).
 */
public class CustomDrawable {
	public int id;
	public boolean visible = true;
	/** Pointer holding this button, -1 when none. */
	public int pointer = -1;
	public float scale = 1.0f;

	protected Context context;
	protected BitmapDrawable drawable;
	private int alpha = GamepadConfig.DEFAULT_ALPHA;
	private int left;
	private int top;
	private boolean selected;

	public CustomDrawable(Context context, Bitmap bmp, int btnID) {
		this.context = context;
		this.id = btnID;
		this.drawable = new BitmapDrawable(context.getResources(), bmp);
		updateBounds();
	}

	public CustomDrawable(Context context, int drawableID, int btnID) {
		this(context, BitmapFactory.decodeResource(context.getResources(), drawableID), btnID);
	}

	public BitmapDrawable getDrawable() {
		return drawable;
	}

	public Bitmap getBitmap() {
		return getDrawable().getBitmap();
	}

	private void updateBounds() {
		drawable.setBounds(left, top, left + getWidth(), top + getHeight());
	}

	public Rect getBounds() {
		return new Rect(left, top, left + getWidth(), top + getHeight());
	}

	public Point getCenter() {
		return new Point(left + getWidth() / 2, top + getHeight() / 2);
	}

	public void setPosition(int x, int y) {
		left = x;
		top = y;
		updateBounds();
	}

	public void setCenter(int x, int y) {
		setPosition(x - getWidth() / 2, y - getHeight() / 2);
	}

	public int getWidth() {
		Bitmap b = drawable.getBitmap();
		return b == null ? 0 : (int) (b.getWidth() * scale);
	}

	public int getHeight() {
		Bitmap b = drawable.getBitmap();
		return b == null ? 0 : (int) (b.getHeight() * scale);
	}

	/**
	 * Resizes from the top left corner, which stays: the pad saves a button's left and top and
	 * restores them with setPosition before setScale.
	 */
	public void setScale(float scale) {
		this.scale = scale;
		updateBounds();
	}

	public float getScale() {
		return scale;
	}

	public void setAlpha(int alpha) {
		if (alpha < 0)
			alpha = 0;
		if (alpha > 255)
			alpha = 255;
		this.alpha = alpha;
		drawable.setAlpha(alpha);
	}

	public int getAlpha() {
		return alpha;
	}

	public void setVisibility(boolean visible) {
		this.visible = visible;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Saves place, scale, alpha and visibility for this game (global: for the default layout). */
	public void save(boolean global, int orient) {
		XReadPreferences xrp = prefs(global);
		xrp.setVirtualpadPos(id, left, top, orient);
		xrp.setVirtualpadScale(id, scale);
		xrp.setVirtualpadAlpha(id, alpha);
		xrp.setVirtualpadVisiable(id, visible);
	}

	/** Loads the saved place for this orientation; false when none was saved. */
	public boolean load(int orient) {
		XReadPreferences xrp = prefs(false);
		XReadPreferences.Pos pos = xrp.getVirtualpadPos(id, orient);
		if (pos.isnopod())
			return false;
		scale = xrp.getVirtualpadScale(id);
		setPosition(pos.x, pos.y);
		setAlpha(xrp.getVirtualpadAlpha(id));
		visible = xrp.getVirtualpadVisiable(id);
		return true;
	}

	/** Forgets the saved place (both orientations) and restores scale and alpha. */
	public void reset(int resetdpad) {
		XReadPreferences xrp = prefs(false);
		xrp.setVirtualpadPos(id, XReadPreferences.NO_SAVEPOD, XReadPreferences.NO_SAVEPOD, 0);
		xrp.setVirtualpadPos(id, XReadPreferences.NO_SAVEPOD, XReadPreferences.NO_SAVEPOD, 1);
		xrp.setVirtualpadScale(id, 1.0f);
		xrp.setVirtualpadAlpha(id, GamepadConfig.DEFAULT_ALPHA);
		setScale(1.0f);
		setAlpha(GamepadConfig.DEFAULT_ALPHA);
	}

	private XReadPreferences prefs(boolean global) {
		if (!global)
			return new XReadPreferences(context);
		String game = GamepadConfig.gameName;
		GamepadConfig.gameName = "global";
		XReadPreferences xrp = new XReadPreferences(context);
		GamepadConfig.gameName = game;
		return xrp;
	}
}
