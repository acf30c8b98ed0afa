package com.xj.prirofen.sdk;

/**
 * Turns the KEY_INDEX extra of the service broadcast into a gamepad index 1..4. A missing extra
 * (the default 10000) or an index out of range counts as the first gamepad.
 */
public class PrirofenIndex {

	public static int getGamapadIndex(int keyIndex) {
		if (keyIndex >= 1 && keyIndex <= InputInterceptor.maxSupportGamepadNumber) {
			return keyIndex;
		}
		return 1;
	}
}
