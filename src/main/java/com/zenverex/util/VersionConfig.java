package com.zenverex.util;

import android.content.Context;

/**
 * Settings that depend on the app's build.
 */
public class VersionConfig {

	/**
	 * The default gamepad key map sent to the emulators (the "keymap" extra): Android key codes of
	 * up, down, left, right, L1, R1, X, B, Y, A, L3, start, L2, R2, select, R3, then 0.
	 */
	private static final int[] KEY_MAP = new int[]{19, 20, 21, 22, 102, 103, 99, 97,
			100, 96, 106, 108, 104, 105, 109, 107, 0};

	public static int[] getKEY_MAP(Context context) {
		return KEY_MAP.clone();
	}
}
