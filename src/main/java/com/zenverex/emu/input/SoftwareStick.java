package com.zenverex.emu.input;

import android.view.View;

import com.zenverex.emu.afba.R;
import com.zenverex.emu.common.IButtons;

/**
 * The touch pad's stick: a base and a knob that moves inside it. The layout is saved per slot
 * and orientation; the slot loaded is the pad's button count.
 */
public class SoftwareStick implements IButtons {
	public CustomDrawable stick;
	public CustomDrawable stickBottom;
	/** The touch pointer on the stick, -1 when none. */
	public int mStickPointerID = -1;

	private final int buttons;
	private final View parent;

	public SoftwareStick(int buttons, View parent) {
		this.buttons = buttons;
		this.parent = parent;
		stickBottom = new CustomDrawable(parent.getContext(), R.drawable.stick_bottom, R.drawable.stick_bottom);
		stick = new CustomDrawable(parent.getContext(), R.drawable.stick, R.drawable.stick);
		updatePos();
	}

	/**
	 * Moves the base and the knob so that both are centred on (x, y).
	 */
	public void setCenter(int x, int y) {
		stickBottom.setPosition(x - stickBottom.getWidth() / 2, y - stickBottom.getHeight() / 2);
		setStickCenter(x, y);
	}

	/**
	 * Moves the knob only.
	 */
	public void setStickCenter(int x, int y) {
		stick.setPosition(x - stick.getWidth() / 2, y - stick.getHeight() / 2);
	}

	public void load(int orient) {
		if (stickBottom.load(buttons, orient) && stick.load(buttons, orient)) {
			setStickCenter(stickBottom.getCenter().x, stickBottom.getCenter().y);
		} else {
			updatePos();
		}
	}

	public void save(int slot, int orient) {
		stickBottom.save(slot, orient);
		stick.save(slot, orient);
	}

	public void setAlpha(int alpha) {
		stickBottom.setAlpha(alpha);
		stick.setAlpha(alpha);
	}

	public void setScale(float scale) {
		int x = stickBottom.getCenter().x;
		int y = stickBottom.getCenter().y;
		stickBottom.setScale(scale);
		stick.setScale(scale);
		setCenter(x, y);
	}

	/**
	 * The normal place: the bottom left corner of the parent, a small margin away.
	 */
	public void updatePos() {
		int margin = stickBottom.getWidth() / 8;
		stickBottom.setPosition(margin, parent.getHeight() - stickBottom.getHeight() - margin);
		setStickCenter(stickBottom.getCenter().x, stickBottom.getCenter().y);
	}
}
