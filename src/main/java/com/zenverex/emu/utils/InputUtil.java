/*
 * Keeps the assignment of up to four input devices to player slots, plus a flat key map, both
 * saved as delimited strings in a multi-process SharedPreferences file. initDevicesID must run
 * first: it sets the static preferences and loads devicesID, which the other methods read. From
 * API 16 a slot stores the device descriptor; below that it stores the device name and records the
 * runtime device id in tempID.
 */
package com.zenverex.emu.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

public class InputUtil {

	/** Player device preference string key, must be unique */
	public static final String PREF_DEVICE_ID_KEYS = "PREF_DEVICE_ID_KEYS";
	public static final String PREF_DEFINED_KEYS = "PREF_DEFINED_KEYS";
	/**
	 * Static, but assigned from the instance method initDevicesID, so it holds the context from
	 * the most recent initialization.
	 */
	public static Context context;
	
	protected static SharedPreferences mPerferences;

	/**
	 * Clears all four tempID slots to -1 and reloads devicesID, which gets one entry per
	 * '#'-separated part of the stored string (four for the default).
	 */
	public void initDevicesID(Context paraContext) {
		this.context = paraContext;
		
		mPerferences = this.context.getSharedPreferences(
				this.context.getPackageName() + "_prefs",
				Context.MODE_MULTI_PROCESS);
		tempID[3] = tempID[2] = tempID[1] = tempID[0] = -1;
		devicesID = getDevicesIDPreference();
	}

	/**
	 * Logs the slot state and the player resolved for the event, then returns false so the event
	 * is not consumed.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Log.e("devicesID_0", devicesID[0] + tempID[0]);
		Log.e("devicesID_1", devicesID[1] + tempID[1]);
		Log.e("devicesID_2", devicesID[2] + tempID[2]);
		Log.e("devicesID_3", devicesID[3] + tempID[3]);

		int playerid = deviceIDtoPlayer(event);
		Log.e("playerid", playerid + "");

		return false;
	}

	public static final int UP_VALUE = 0x00000001;
	public static final int DOWN_VALUE = 0x00000010;
	public static final int LEFT_VALUE = 0x00000004;
	public static final int RIGHT_VALUE = 0x00000040;

	public static final int A_VALUE = 0x00001000;
	public static final int B_VALUE = 0x00002000;

	public static final int X_VALUE = 0x00004000;
	public static final int Y_VALUE = 0x00008000;

	public static final int L1_VALUE = 0x00000400;
	public static final int R1_VALUE = 0x00000800;
	public static final int SELECT_VALUE = 0x00000200;
	public static final int START_VALUE = 0x00000100;
	
	public static final int L2_VALUE = 0x00010000;
	public static final int R2_VALUE = 0x00020000;
	
	public static final int RESERVE1_VALUE = 0x00040000;
	public static final int RESERVE2_VALUE = 0x00080000;
	public static final int RESERVE3_VALUE = 0x00100000;
	public static final int RESERVE4_VALUE = 0x00200000;
	

	/**
	 * Eighteen input bits, matching the 18-entry rows of defaultKeyMapping; getKeyMapPreference
	 * sizes the key map as this length times four.
	 */
	static final int emulatorInputValues[] = { UP_VALUE, DOWN_VALUE, LEFT_VALUE,
			RIGHT_VALUE, B_VALUE, X_VALUE, A_VALUE, Y_VALUE, L1_VALUE,
			R1_VALUE, SELECT_VALUE, START_VALUE, L2_VALUE, R2_VALUE,
			RESERVE1_VALUE, RESERVE2_VALUE, RESERVE3_VALUE, RESERVE4_VALUE};

	public final static int MAX_PLAYERS = 4;

	/**
	 * One entry per player slot: a descriptor or a name, or "-1" for an empty slot.
	 */
	protected static String[] devicesID = new String[MAX_PLAYERS];
	
	/**
	 * Runtime device id per slot, used for matching below API 16; -1 means not yet bound.
	 */
	public static int[] tempID = new int[MAX_PLAYERS];
	
	static int SDK_VER = Build.VERSION.SDK_INT;

	/**
	 * Returns the slot whose stored id matches the event's device, or -1. Below API 16 a slot
	 * matches by name, binds to the first device id seen with that name, and afterwards accepts
	 * only that id, so two pads sharing a name can each own a slot. From API 16 the descriptor
	 * alone decides.
	 */
	@TargetApi(16)
	public static int deviceIDtoPlayer(KeyEvent event) {
		InputDevice device = event.getDevice();

		int i;

		if (SDK_VER < 16) { // older devices: match by name and runtime device id
			for (i = 0; i < MAX_PLAYERS; i++) {
				if (!devicesID[i].equals("-1")) {
					if (devicesID[i].equals(device.getName())) {
						if (tempID[i] != -1) {
							if (tempID[i] == device.getId()) {
								return i;
							}
						} else if (tempID[i] == -1) {
							tempID[i] = device.getId();
							return i;
						}
					}
				}
			}
		}

		if (SDK_VER >= 16) {
			for (i = 0; i < MAX_PLAYERS; i++) {
				if (!devicesID[i].equals("-1")) {
					if (devicesID[i].equals(device.getDescriptor()))
						return i;
				}
			}
			return (-1);
		}
		return -1;

	}

	/**
	 * Returns true when no slot holds the event's device name, or when the event has no device.
	 */
	@TargetApi(9)
	public static boolean deviceIDisNotFound(KeyEvent event) {
		int i, t = 0;

		for (i = 0; i < 4; i++) {
			if (event.getDevice() != null && (devicesID[i].equals(event.getDevice().getName()))) {
				t++;
			}
		}
		if (t > 0)
			return false;
		else
			return true;
	}

	/**
	 * Binds the event's device to playerid and saves all slots. Below API 16, any other slot
	 * holding the same runtime id is unbound first; for example, moving a pad from slot 0 to slot
	 * 2 clears tempID[0]. playerid must be in the range 0 to 3.
	 */
	@TargetApi(16)
	public static void addDeviceIDtoPlayer(KeyEvent event, int playerid) {
		int j;
		if (SDK_VER < 16) {
			for (j = 0; j < 4; j++) {
				if (j != playerid) {
					if (tempID[j] == event.getDeviceId()) {
						tempID[j] = -1;
					}
				}
			}
			devicesID[playerid] = event.getDevice().getName();
			tempID[playerid] = event.getDeviceId();
		}
		if (SDK_VER >= 16)
			devicesID[playerid] = event.getDevice().getDescriptor();

		SharedPreferences.Editor mEditor = mPerferences.edit();

		setDevicesIDPreference(devicesID);
		mEditor.commit();
	}

	/** Device ID-Players preference save/load */
	public static String[] getDevicesIDPreference() {
		String regularEx = "#";
		// The default is four "-1" slots. split drops trailing empty strings, so the trailing '#'
		// written by setDevicesIDPreference adds no fifth entry.
		String values = mPerferences.getString(PREF_DEVICE_ID_KEYS, "-1#-1#-1#-1");
		return values.split(regularEx);
	}

	public static void setDevicesIDPreference(String[] values) {
		String regularEx = "#";
		String str = "";

		if (values != null && values.length > 0) {
			for (String value : values) {
				str += value;
				str += regularEx;
			}

			SharedPreferences.Editor et = mPerferences.edit();

			et.putString(PREF_DEVICE_ID_KEYS, str);
			et.commit();
		}
	}
	
	/**
	 * Writes the codes as a ':'-terminated list; for example, {19, -1} becomes "19:-1:".
	 */
	public static void setKeyMapPreference(int[] keyMapping){
		SharedPreferences.Editor editor = mPerferences.edit();
		
		StringBuffer definedKeysStr = new StringBuffer();

		for(int i = 0; i < keyMapping.length; i++){
			definedKeysStr.append(keyMapping[i] + ":");
		}
		editor.putString(PREF_DEFINED_KEYS, definedKeysStr.toString());

		editor.commit();
	}
	
	/**
	 * Parses the stored list, or the defaults when nothing is stored, into an array of 72 entries.
	 * A shorter list leaves the remaining entries 0, and a non-integer part throws
	 * NumberFormatException.
	 */
	public static int[] getKeyMapPreference(){
		final  int MAX_PLAYERS = 4;
		
		int[] keyMapping = new int[emulatorInputValues.length*MAX_PLAYERS];
		
		StringBuffer defaultKeys = new StringBuffer();

		for(int i = 0; i < defaultKeyMapping.length; i++){
			defaultKeys.append(defaultKeyMapping[i] + ":");
		}
		
		String[] keys = mPerferences.getString(PREF_DEFINED_KEYS, defaultKeys.toString()).split(":");
		
		for(int i = 0; i < keys.length; i++){
			keyMapping[i] = Integer.valueOf(keys[i]);
		}
		
		return keyMapping;
	}

	/* One row of 18 key codes per player, -1 means unassigned */
	public static int[] defaultKeyMapping = {
		19, 20, 21, 22, 23, 4, 8, 31, 54, -1, 44, 41, 36, -1, -1, -1, -1, -1,
		37, 39, 38, 43, 17, 76, 55, 56, -1, -1, 81, 69, 73, -1, -1, -1, -1, -1,
		92, 93, 89, 90, 66, 67, 1, 2, -1, -1, 107, 106, 110, -1, -1, -1, -1, -1,
		42, 45, 48, 75, 94, 95, 83, 91, -1, -1, 108, 109, 28, -1, -1, -1, -1, -1
	};
}
