/*
 * Fixed constants for controller input. Button indices run 0 to 15. Stick values 20, 40, 50 and 70
 * lie outside that range, so they never collide with a button index. The int key codes are a
 * separate set, and the four DPAD ones have the same values (19 to 22) as Android's KeyEvent DPAD
 * codes.
 */
package com.zenverex.emu.utils;

public class PriroFenEvent {

	/**
	 * The indices are not in face-button order: Y is 0, A is 1, B is 2 and X is 3.
	 */
	public static final byte BTN_Y = 0;

	public static final byte BTN_B = 2;

	public static final byte BTN_A = 1;

	public static final byte BTN_X = 3;

	public static final byte BTN_L1 = 4;

	public static final byte BTN_R1 = 5;

	public static final byte BTN_L2 = 6;

	public static final byte BTN_R2 = 7;

	public static final byte BTN_SELECT = 8;

	public static final byte BTN_START = 9;

	public static final byte BTN_UP = 10;

	public static final byte BTN_DOWN = 11;

	public static final byte BTN_RIGHT = 12;

	public static final byte BTN_LEFT = 13;

	public static final byte BTN_MENU = 14;

	public static final byte BTN_BACK = 15;
	
	public static final byte STICK_LEFT_VALUE = 40;

	public static final byte STICK_RIGHT_VALUE = 50;

	public static final byte STICK_UP_VALUE = 20;

	public static final byte STICK_DOWN_VALUE = 70;
	
	/**
	 * The values 186 to 197 are a different number space from the byte indices above and must not
	 * be mixed with them.
	 */
	public static final int KEYCODE_BUTTON_THUMBL = 186;
	
	public static final int KEYCODE_BUTTON_THUMBR = 187;
	
	public static final int KEYCODE_BUTTON_Y = 188;

	public static final int KEYCODE_BUTTON_B = 189;

	public static final int KEYCODE_BUTTON_A = 190;

	public static final int KEYCODE_BUTTON_X = 191;

	public static final int KEYCODE_BUTTON_L1 = 192;
	
	public static final int KEYCODE_BUTTON_R1 = 193;
	
	public static final int KEYCODE_BUTTON_L2 = 194;

	public static final int KEYCODE_BUTTON_R2 = 195;
	
	public static final int KEYCODE_BUTTON_SELECT = 196;
	
	public static final int KEYCODE_BUTTON_START = 197;
	
	public static final int KEYCODE_DPAD_UP = 19;
	
	public static final int KEYCODE_DPAD_DOWN = 20;
	
	public static final int KEYCODE_DPAD_LEFT = 21;
	
	public static final int KEYCODE_DPAD_RIGHT = 22;
}
