/*
 * Keeps the gamepad's process-wide settings in static fields: the config file location and game
 * name, a table from pad button ids to Android key codes, and four key-combination lists for the
 * ids 0x16 to 0x19. initialise must run first, since it creates the preferences reader that the
 * combination methods read and write through. Each combination list lives both in memory and in
 * the preferences as a '#'-separated string. Adding and removing change the memory copy and write
 * it back, while getKeyCombinKeycode parses the stored string again.
 */
package com.zenverex.virtualpad;

import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;

import com.zenverex.virtualpad.util.XReadPreferences;

import java.util.ArrayList;

public class GamepadConfig implements IButtons {

	/**
	 * One list of key codes per combination button; list1 to list4 belong to ids 0x16 to 0x19 in
	 * that order.
	 */
	private static class KeyCombinMapList {
		ArrayList<Integer> list1 = new ArrayList<Integer>();
		ArrayList<Integer> list2 = new ArrayList<Integer>();
		ArrayList<Integer> list3 = new ArrayList<Integer>();
		ArrayList<Integer> list4 = new ArrayList<Integer>();
	}
	
	public static final int DEFAULT_ALPHA = 160;			//透明度设置在0-255之间
	/**
	 * Folder prefix for the .ini paths built by getConfigPath, which adds no separator, so it
	 * needs its trailing slash.
	 */
	public static String configPath = "/mnt/sdcard/";			//目前配置文件的位置
    public static String gameName = "default";
    public static boolean enableVibrator;

    private static XReadPreferences xrp;
    private static boolean isdebug = false;
    /**
     * Button id to key code; filled by initialise, and lookups of ids it never put fall back to 0.
     */
    private static SparseIntArray keyMap = new SparseIntArray();				//定义键值对
    private static KeyCombinMapList KeyCombinMap = new KeyCombinMapList();
    
    public static void initialise(Context context, String configPath, String gameName) {
    	// Set before the loads below, which read through it.
    	GamepadConfig.xrp = new XReadPreferences(context);
    	GamepadConfig.configPath = configPath;
    	GamepadConfig.gameName = gameName;
    	
		keyMap.put(BTN_SELECT, KeyEvent.KEYCODE_BUTTON_SELECT);
		keyMap.put(BTN_START, KeyEvent.KEYCODE_BUTTON_START);
		
		keyMap.put(DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
		keyMap.put(DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		keyMap.put(DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
		keyMap.put(DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
		
		keyMap.put(BTN_A, KeyEvent.KEYCODE_BUTTON_A);
		keyMap.put(BTN_B, KeyEvent.KEYCODE_BUTTON_B);
		keyMap.put(BTN_X, KeyEvent.KEYCODE_BUTTON_X);
		keyMap.put(BTN_Y, KeyEvent.KEYCODE_BUTTON_Y);

		keyMap.put(BTN_L1, KeyEvent.KEYCODE_BUTTON_L1);
		keyMap.put(BTN_R1, KeyEvent.KEYCODE_BUTTON_R1);
		keyMap.put(BTN_L2, KeyEvent.KEYCODE_BUTTON_L2);
		keyMap.put(BTN_R2, KeyEvent.KEYCODE_BUTTON_R2);
		keyMap.put(BTN_L3, KeyEvent.KEYCODE_BUTTON_THUMBL);
		keyMap.put(BTN_R3, KeyEvent.KEYCODE_BUTTON_THUMBR);
		
		// The DIR ids give the same key codes as the DPAD ones, so both report as d-pad keys.
		keyMap.put(DIR_UP, KeyEvent.KEYCODE_DPAD_UP);
		keyMap.put(DIR_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		keyMap.put(DIR_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
		keyMap.put(DIR_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
		// 0x16 to 0x19 are 22 to 25, the BTN_KC1 to BTN_KC4 ids.
		KeyCombinMap.list1 = loadKeyCombinMap(0x16);
		KeyCombinMap.list2 = loadKeyCombinMap(0x17);
		KeyCombinMap.list3 = loadKeyCombinMap(0x18);
		KeyCombinMap.list4 = loadKeyCombinMap(0x19);

    }
    
    /**
     * With the default fields, buttons 3 gives /mnt/sdcard/default_3.ini, or
     * /mnt/sdcard/global_3.ini when global is true.
     */
    public static String getConfigPath(boolean global, int buttons) {
    	return global ? configPath + "global" + "_" + buttons + ".ini" : configPath + gameName + "_" + buttons + ".ini";
    }
    
    public static void log(String text) {
    	if(isdebug)
    		Log.d("gamepad", text);
    }
    
    public static int getKeyCode(int btnID) {
    	return keyMap.get(btnID, 0);
    }
    
    /**
     * Parses the stored string again instead of returning the in-memory list, so the caller gets a
     * separate list.
     */
    public static ArrayList<Integer> getKeyCombinKeycode(int btnID){
    	ArrayList<Integer> ret = loadKeyCombinMap(btnID);
    	return ret;
    }
    
    public static boolean isNotFound(int btnID) {
    	return keyMap.get(btnID, 0) == 0;
    }
    
    /**
     * A key code already in the list is skipped and nothing is written; ids other than 0x16 to
     * 0x19 are ignored.
     */
    public static void addKeyCombinMap(int btnID, int keycode) {
    	switch(btnID){
    	case 0x16:
    		if(!KeyCombinMap.list1.contains(keycode)){
    			KeyCombinMap.list1.add(keycode);
    			saveKeyCombinMap(btnID, KeyCombinMap.list1);
    		}
    		return;
    	case 0x17:
    		if(!KeyCombinMap.list2.contains(keycode)){
    			KeyCombinMap.list2.add(keycode);
    			saveKeyCombinMap(btnID, KeyCombinMap.list2);
    		}
    		return;
    	case 0x18:
    		if(!KeyCombinMap.list3.contains(keycode)){
    			KeyCombinMap.list3.add(keycode);
    			saveKeyCombinMap(btnID, KeyCombinMap.list3);
    		}
    		return;
    	case 0x19:
    		if(!KeyCombinMap.list4.contains(keycode)){
    			KeyCombinMap.list4.add(keycode);
    			saveKeyCombinMap(btnID, KeyCombinMap.list4);
    		}
    		return;
    	}
    }
    
    public static void removeKeyCombinMap(int btnID, int keycode) {
    	switch(btnID){
    	case 0x16:
    		try {
    			// The cast makes this remove by value, not by index; the list is written back even
    			// when the code was absent.
    			KeyCombinMap.list1.remove((Integer) keycode);
    		} catch(Exception e) {}
    		saveKeyCombinMap(btnID, KeyCombinMap.list1);
			return;
    	case 0x17:
    		try {
    			KeyCombinMap.list2.remove((Integer) keycode);
    		} catch(Exception e) {}
    		saveKeyCombinMap(btnID, KeyCombinMap.list2);
			return;
    	case 0x18:
    		try {
    			KeyCombinMap.list3.remove((Integer) keycode);
    		} catch(Exception e) {}
    		saveKeyCombinMap(btnID, KeyCombinMap.list3);
			return;
    	case 0x19:
    		try {
    			KeyCombinMap.list4.remove((Integer) keycode);
    		} catch(Exception e) {}
    		saveKeyCombinMap(btnID, KeyCombinMap.list4);
			return;
    	}
    }
    
    public static void saveKeyCombinMap(int btnID, ArrayList<Integer> kcbm) {
    	// An empty list is stored as an empty string, which loadKeyCombinMap reads back as an
    	// empty list.
    	if(kcbm.size() == 0) xrp.setKeyCombinKeyCodelist(btnID, "");
    	else {
	    	String liststr = "";
	    	for(int code : kcbm)
	    		liststr += code + "#";
	    	// Drops the trailing '#': [29, 52] builds 29#52# and stores 29#52.
	    	liststr = liststr.substring(0, liststr.length()-1);
	    	xrp.setKeyCombinKeyCodelist(btnID, liststr);
    	}
    }
    
    public static void cleanKeyCombin() {
		KeyCombinMap.list1.clear();
		KeyCombinMap.list2.clear();
		KeyCombinMap.list3.clear();
		KeyCombinMap.list4.clear();
		xrp.setKeyCombinKeyCodelist(0x16, "");
		xrp.setKeyCombinKeyCodelist(0x17, "");
		xrp.setKeyCombinKeyCodelist(0x18, "");
		xrp.setKeyCombinKeyCodelist(0x19, "");
    }
    
    public static ArrayList<Integer> loadKeyCombinMap(int btnID) {
    	ArrayList<Integer> ret = new ArrayList<Integer>();
    	if(xrp.getKeyCombinKeyCodelist(btnID).length() < 1) return ret;
    	// A string without '#' holds one code; any piece that is not a number makes parseInt throw
    	// NumberFormatException.
    	if(xrp.getKeyCombinKeyCodelist(btnID).indexOf("#") != -1){
	    	String[] liststr = xrp.getKeyCombinKeyCodelist(btnID).split("#");
	    	for (String keyCode : liststr)
	    		ret.add(Integer.parseInt(keyCode));
    	} else {
    		ret.add(Integer.parseInt(xrp.getKeyCombinKeyCodelist(btnID)));
    	}
    	return ret;
    }
}
