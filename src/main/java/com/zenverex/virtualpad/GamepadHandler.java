package com.zenverex.virtualpad;

/**
 * Receives what the virtual pad (SoftwareInputView) sends: a key code pressed or released, and
 * a stick's position (axis is the stick's view id, x and y in -1..1).
 */
public interface GamepadHandler {
	void onKey(boolean down, int keyIndex);

	void onJoystick(int axis, float x, float y);
}
