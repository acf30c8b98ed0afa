/*
 * Holds fixed storage paths built from the external storage root, and reads one boolean setting
 * from shared preferences.
 */
package com.zenverex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class SPConfig {
	/**
	 * Evaluated once at class load; the two save paths built from it end with a separator, so file
	 * names can be appended directly.
	 */
	public static final String DEFAULT_SDCARD =Environment
			.getExternalStorageDirectory().getAbsolutePath(); 
	public static final String EMULATOR_SAVE_PATH = DEFAULT_SDCARD + File.separator + "ZenveRex" + File.separator + "Emulators" + File.separator;
	public static final String ICON_SAVE_PATH = DEFAULT_SDCARD + File.separator + "ZenveRex" + File.separator + "Cache" + File.separator + "Icon" + File.separator;
	public static final String EMULATOR_ROM = "Roms";
	public static final String DB_BACK_PATH = DEFAULT_SDCARD + File.separator + "ZenveRexVR" + File.separator + "dbback" + File.separator + "gameinfo.db";
	public static final String DB_PATH = "data/data/com.zenverex.bigeyes/databases/gameinfo.db";
	public static final String ZENVEREX_APK_NAME = "com.zenverex.bigeyes";
	
	/**
	 * Reads the 'flow' flag from Config_Setting, false when unset. Multi-process mode is requested
	 * when SDK_INT is above 8, so values written by another process are reloaded; otherwise
	 * private mode is used.
	 */
	public static boolean getDldGameEnable(Context context){
		SharedPreferences sp = context.getSharedPreferences("Config_Setting", Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		boolean flow = sp.getBoolean("flow", false);
		return flow;
	}
}
