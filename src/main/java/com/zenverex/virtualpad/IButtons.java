/*
 * Shared integer ids for pad buttons, d-pad directions and sticks, bit flags for the four
 * directions, and no-op defaults for the group operations that implementing classes may override.
 */
package com.zenverex.virtualpad;

public interface IButtons {

	public static final int BTN_SELECT = 0;
	public static final int BTN_START = 1;
	
	/**
	 * DPAD_NONE is 99 and the eight directions run clockwise from up at 100 to up-left at 107.
	 */
	public static final int DPAD_NONE = 99;
	public static final int DPAD_UP = 100;
	public static final int DPAD_UP_RIGHT = 101;
	public static final int DPAD_RIGHT = 102;
	public static final int DPAD_DOWN_RIGHT = 103;
	public static final int DPAD_DOWN = 104;
	public static final int DPAD_DOWN_LEFT = 105;
	public static final int DPAD_LEFT = 106;
	public static final int DPAD_UP_LEFT = 107;
	
	public static final int STICK_L=291;
	public static final int STICK_R=801;
	public static final int STICK_BG=564;
	
	public static final int BTN_A = 6;
	public static final int BTN_B = 7;
	public static final int BTN_X = 8;
	public static final int BTN_Y = 9;
	
	public static final int BTN_L1 = 16;
	public static final int BTN_R1 = 17;
	public static final int BTN_L2 = 18;
	public static final int BTN_R2 = 19;
	public static final int BTN_L3 = 20;
	public static final int BTN_R3 = 21;

	/**
	 * 22 to 25 are the 0x16 to 0x19 ids that GamepadConfig keeps key-combination lists for.
	 */
	public static final int BTN_KC1 = 22;
	public static final int BTN_KC2 = 23;
	public static final int BTN_KC3 = 24;
	public static final int BTN_KC4 = 25;
	
	public static final int DIR_UP = 32;
	public static final int DIR_DOWN = 33;
	public static final int DIR_LEFT = 34;
	public static final int DIR_RIGHT = 35;


	/**
	 * Each direction has its own bit, so they can be OR-ed; up 2, right 8, down 32 and left 128 go
	 * clockwise over the odd bit positions.
	 */
	public static final int	UP_BIT = (1 << 1);
	public static final int	DOWN_BIT = (1 << 5);
	public static final int	LEFT_BIT = (1 << 7);
	public static final int	RIGHT_BIT = (1 << 3);

	/**
	 * What a group of pad pictures does (the pad lists, sticks and d-pad override these; the
	 * others that only share the ids keep these no-ops).
	 */
	default void save(boolean global, int orient) {
	}

	default void setAlpha(int alpha) {
	}

	default void setScale(float scale) {
	}

	default void setVisibility(boolean visibility) {
	}

}
