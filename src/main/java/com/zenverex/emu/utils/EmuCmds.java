/*
 * Shared vocabulary for the emulator's command broadcasts. An intent with action EMU_COMMON
 * carries EMU_ACTION, a category string such as S_VIRTUAL_PAD, and EMU_ACTION_VALUE, an int
 * command. Category codes mostly step by tens, and their sub-commands follow them, as with
 * VIRTUAL_PAD 50 and its 51–59 codes.
 */
package com.zenverex.emu.utils;

public class EmuCmds {
	/**
	 * Used as the intent action, while the next two strings serve as the extra keys.
	 */
	public final static String EMU_COMMON = "EMU_COMMON";
	public final static String EMU_ACTION = "EMU_ACTION";
	public final static String EMU_ACTION_VALUE = "EMU_ACTION_VALUE";
	
	public final static String S_RESTART = "RESTART";
	public final static int RESTART = 10;
	public final static String S_EXIT = "EXIT";
	public final static int EXIT = 20;
	public final static String S_QUICK_SAVE = "QUICK_SAVE";
	public final static int QUICK_SAVE = 40;
	public final static String S_SET_ZOOM = "SET_ZOOM";
	public final static int SET_ZOOM = 30;
	public final static int ZOOM_STRETCH = 31;
	public final static int ZOOM_FULL = 32;
	public final static int ZOOM_SMALL = 33;
	public final static String S_VIBRATOR = "VIBRATOR";
	public final static int VIBRATOR_OFF = 70;
	public final static int VIBRATOR_ON = 71;
	public final static String S_SOUND = "SOUND";
	public final static int SOUND_OFF = 80;
	public final static int SOUND_ON = 81;
	public final static String S_ORIENTATION = "ORIENTATION";
	public final static int ORIENTATION_LNAD = 90;
	public final static int ORIENTATION_PORTRAIT = 91;
	public final static String S_SWITCH_CD = "SWITCH_CD";
	public final static int SWITCH_CD = 100;
	public final static String S_SPEED = "SPEED";
	public final static int SPEED_OFF = 110;
	/**
	 * SPEED_ON and SPEED_1x share 111, so a receiver comparing ints cannot tell them apart.
	 */
	public final static int SPEED_ON = 111;
	public final static int SPEED_1x = 111;
	public final static int SPEED_2x = 112;
	public final static int SPEED_3x = 113;
	public final static String S_SCREENSHOT = "SCREENSHOT";
	public final static int SCREENSHOT = 60;
	public final static String S_VIRTUAL_PAD = "VIRTUAL_PAD";
	public final static int VIRTUAL_PAD = 50;
	public final static String S_MACHINE_SET = "MACHINE_SET";
	public final static int MACHINE_SET = 150;
	public final static String S_ADVANCE_SETTING = "ADVANCE_SETTING";
	public final static int ADVANCE_SETTING = 120;
	public final static String S_GAMEPAD = "GAMEPAD";
	public final static int GAMEPAD = 130;
	public final static String S_RECORD_MOV = "RECORD_MOV";
	public final static int RECORD_START = 140;
	public final static int RECORD_PAUSE = 141;
	public final static int RECORD_RESUME = 142;
	public final static int RECORD_STOP = 143;
	
	public final static int CHEAT = 160;
	
	
	/**
	 * Values sent under S_VIRTUAL_PAD; the virtual pad popup bar sends codes 51 through 58.
	 */
	public final static int SET_EXTRA_KEY = 51;
	public final static int SET_TURBO_KEY = 52;
	public final static int ZOOMIN_CONTROL = 53;
	public final static int ZOOMOUT_CONTROL = 54;
	public final static int INC_TRANSPARENT = 55;
	public final static int DEC_TRANSPARENT = 56;
	public final static int RESTORE_CONTROL = 57;
	public final static int SAVE_CONTROL = 58;
	/**
	 * SAVE_EXTRA_KEY is 591 while SAVE_TURBO_KEY is 59, so receivers must compare exact values
	 * rather than ranges.
	 */
	public final static int SAVE_EXTRA_KEY = 591;
	public final static int SAVE_TURBO_KEY = 59;
}
