package com.zenverex.input;

import android.util.SparseIntArray;

/**
 * An analog stick seen as four direction keys. update() takes the stick's offset from its centre
 * (about -128..127 an axis, negative y is up) and calls press/release only when a direction
 * changes state for that player. Subclasses turn press/release into the emulator's input.
 */
public abstract class Joystick {
	/** Offset past which a direction counts as held. */
	public static final int THRESHOLD = 64;

	protected final int up;
	protected final int down;
	protected final int left;
	protected final int right;
	private final SparseIntArray pressed = new SparseIntArray();

	public Joystick(int up, int down, int left, int right) {
		this.up = up;
		this.down = down;
		this.left = left;
		this.right = right;
	}

	public abstract void press(int player, int direction);

	public abstract void release(int player, int direction);

	public void update(int player, int x, int y) {
		int state = 0;
		if (x <= -THRESHOLD) {
			state |= 4;
		} else if (x >= THRESHOLD) {
			state |= 8;
		}
		if (y <= -THRESHOLD) {
			state |= 1;
		} else if (y >= THRESHOLD) {
			state |= 2;
		}
		int old = pressed.get(player, 0);
		pressed.put(player, state);
		change(player, old, state, 1, up);
		change(player, old, state, 2, down);
		change(player, old, state, 4, left);
		change(player, old, state, 8, right);
	}

	private void change(int player, int old, int state, int bit, int direction) {
		if ((old & bit) == 0 && (state & bit) != 0) {
			press(player, direction);
		} else if ((old & bit) != 0 && (state & bit) == 0) {
			release(player, direction);
		}
	}
}
