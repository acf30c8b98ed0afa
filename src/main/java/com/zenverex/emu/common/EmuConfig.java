/*
 * Holds gamepad bit masks and shared, mutable input settings as static fields. Combined directions
 * and buttons are ORs of single bits: UP_LEFT 0x05 is UP 0x01 | LEFT 0x04, and ABX 0x1c0 is A | B
 * | X.
 */
package com.zenverex.emu.common;

public class EmuConfig {
	
	public static final int GAMEPAD_TURBO = 0x01;
	public static final int GAMEPAD_UP = 0x01;
	public static final int GAMEPAD_DOWN = 0x02;
	public static final int GAMEPAD_LEFT = 0x04;
	public static final int GAMEPAD_RIGHT = 0x08;

	public static final int GAMEPAD_UP_LEFT = 0x05;
	public static final int GAMEPAD_DOWN_LEFT = 0x06;
	public static final int GAMEPAD_UP_RIGHT = 0x09;
	public static final int GAMEPAD_DOWN_RIGHT = 0x0a;

	public static final int GAMEPAD_SELECT = 0x10;
	public static final int GAMEPAD_START = 0x20;

	public static final int GAMEPAD_A = 0x40;
	public static final int GAMEPAD_B = 0x80;
	public static final int GAMEPAD_AB = 0xc0;

	public static final int GAMEPAD_X = 0x100;
	public static final int GAMEPAD_Y = 0x200;
	public static final int GAMEPAD_XY = 0x300;

	/**
	 * TR and TL reuse the X and Y bits, and TURBO reuses UP's bit, so a mask test cannot tell
	 * these pairs apart.
	 */
	public static final int GAMEPAD_TR = 0x100;
	public static final int GAMEPAD_TL = 0x200;
	public static final int GAMEPAD_ABX = 0x1c0;

	public static final int GAMEPAD_E = 0x400;
	public static final int GAMEPAD_F = 0x800;

	public static final int VALUE_RESET = 0x1000;
	public static final int VALUE_DIAG = 0x2000;

	/**
	 * These are plain static fields, so a change made anywhere is seen by every reader.
	 */
	public static boolean dpad4Way = false;
	public static int dpadDeadZone = 2;

	public static int pointSizePressThreshold = 7;
	public static boolean pointSizePress = false;
	
	public static int layoutMargin = 0;
}
