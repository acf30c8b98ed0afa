/*
 * Shared constants: integer command codes, string keys and action strings, version tags, and
 * emulator type names. EmuPkgUtil's extractRes switches on some of the type names. Because these
 * are compile-time constants, they can be used directly as switch case labels.
 */
package com.zenverex.emu.utils;

public class EmuCommon {

	/**
	 * Command codes run from 1 to 30 and are all distinct, so a receiver can switch on them; a new
	 * command needs an unused number.
	 */
	public static final int CMD_EXIT = 3;
	public static final int CMD_RESTART = 2;
	public static final int CMD_START = 1;
	public static final int CMD_ZOOM_NORMAL = 4;
	public static final int CMD_ZOOM_FULL = 5;
	public static final int CMD_ZOOM_4TO3 = 6;
	public static final int CMD_UPDATE_KEYMAP = 7;
	public static final int CMD_LOAD_STATE = 8;

	public static final int CMD_SAVE_STATE = 9;

	public static final int CMD_SHOW_VIRTUAL_CONTROLL = 10;
	public static final int CMD_ADVANCE_SETTING = 11;
	public static final int CMD_KEY_DOWN = 12;
	public static final int CMD_KEY_UP = 13;
	public static final int CMD_SET_SOUND = 14;
	public static final int CMD_SET_ORIENTATION = 15;
	public static final int CMD_SWITCH_CD = 16;
	public static final int CMD_CHEAT = 17;
	public static final int CMD_SPEED_UP = 18;
	/**
	 * The value 20 sits before 19 here only in declaration order; the numbers themselves are what
	 * the receiving switch compares.
	 */
	public static final int CMD_SET_VIRTUAL_PAD = 20;
	public static final int CMD_SET_EXTRA_KEY = 19;

	public static final int CMD_SCREENSHOT = 21;
	public static final int CMD_PAUSE_GAME = 22;
	public static final int CMD_UNPAUSE_GAME = 23;
	public static final int CMD_NETPLAY = 24;
	public static final int CMD_SHOW_MENU = 25;
	public static final int CMD_VIBRATOR = 26;

	public static final int CMD_ZOOM_CONTROL = 27;
	public static final int CMD_ADJUST_CONTROL_ALPHA = 28;

	public static final int CMD_RESET_CONTROL = 29;
	public static final int CMD_COMBINE_KEY = 30;
	
	
	/**
	 * Key names for extra values; a sender and a receiver only match when both use these exact
	 * strings.
	 */
	public static final String EXTRA_CMD = "EmuCmd";
	public static final String EXTRA_DATA = "EmuData";
	public static final String EXTRA_VERSION = "Version";
	public static final String EXTRA_ROM_PATH = "RomPath";
	public static final String EXTRA_STATE_PATH = "StatePath";
	public static final String EXTRA_EMU_TYPE = "EmuType";
	public static final String EXTRA_SOUND_ON = "SoundOn";
	public static final String EXTRA_SPEED_UP = "SpeedUp";
	/**
	 * Action strings; any filter that compares against them must use the same text.
	 */
	public static final String ACTION_START = "com.zenverex.action.START";
	public static final String ACTION_LOAD_STATE = "com.zenverex.action.LOADSTATE";
	/**
	 * Small integer tags that are separate from the CMD_ codes; the value 1 here is not the same
	 * thing as CMD_START.
	 */
	public static final int DATA_STATE_PATH = 1;
	public static final int DATA_KEYCODE = 2; //按下键值
	public static final String VERSION_TV = "VersionTV";
	public static final String VERSION_PHONE = "VersionPhone";
	
    /**
     * EMU_TYPE_NES and EMU_TYPE_FC hold the same string "FC", so a string switch cannot list both
     * as case labels, and code cannot tell the two apart.
     */
    public static final String EMU_TYPE_NES = "FC";
    public static final String EMU_TYPE_FC = "FC";
    public static final String EMU_TYPE_SFC = "SFC";
    /**
     * The FBA type's value is "ARCADE", and extractRes routes that exact string to the FBA
     * extraction.
     */
    public static final String EMU_TYPE_FBA = "ARCADE";
    public static final String EMU_TYPE_MAME = "MAME";
    public static final String EMU_TYPE_MAME_ADV = "MAMEPlus";
    public static final String EMU_TYPE_GBA = "GBA";
    public static final String EMU_TYPE_GBC = "GBC";
    public static final String EMU_TYPE_PCE = "PCE";
    public static final String EMU_TYPE_MD = "MD";
    public static final String EMU_TYPE_N64 = "N64";
    public static final String EMU_TYPE_DC = "DC";
    public static final String EMU_TYPE_PS1 = "PS";
    public static final String EMU_TYPE_ONS = "ONS";
    public static final String EMU_TYPE_PSP = "PSP";    
    public static final String EMU_TYPE_NDS = "NDS";
    public static final String EMU_TYPE_NGP = "NGP";
    public static final String EMU_TYPE_WSC = "WSC";
    public static final String EMU_TYPE_SATURN = "SATURN";
    
    public static final String HAND_EXTRA = "handupload";
    
    
}
