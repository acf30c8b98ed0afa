/*
 * Each constant is a different power of two, from 1 for up to 131072 for Z. A key code can
 * therefore carry several pressed buttons at once, each tested with a bitwise AND against value().
 */
package com.xj.prirofen.sdk.model;

/** The gamepad's buttons as the bit flags of ButtonEvent.getKeyCode(). */
public enum PrirofenButton {
	BUTTON_UP(1), BUTTON_DOWN(2), BUTTON_LEFT(4), BUTTON_RIGHT(8), BUTTON_SELECT(16), BUTTON_START(32),
	BUTTON_A(64), BUTTON_B(128), BUTTON_X(256), BUTTON_Y(512), BUTTON_L1(1024), BUTTON_R1(2048),
	BUTTON_L2(4096), BUTTON_R2(8192), BUTTON_THUMBL(16384), BUTTON_THUMBR(32768), BUTTON_C(65536),
	BUTTON_Z(131072);

	private final int value;

	PrirofenButton(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
