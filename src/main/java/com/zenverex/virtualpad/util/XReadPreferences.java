/*
 * Stores per-key settings for the virtual gamepad in SharedPreferences: position per orientation,
 * visibility, scale, alpha and a key-combination string. Every key name is built from PREF_NAME,
 * the current XUtil platform string and the key code, so settings stay separate per game, platform
 * and button. The platform is read on each call, so XUtil.setPlatform must run before values are
 * read or written.
 */
package com.zenverex.virtualpad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenverex.virtualpad.GamepadConfig;

//读文件
public class XReadPreferences {
	private Context context;
    private SharedPreferences prefs; 
    public String PREF_NAME="VIRTUALPAD_DVC";
    /**
     * Short.MAX_VALUE (32767) marks a coordinate that was never saved.
     */
    public static final int NO_SAVEPOD=Short.MAX_VALUE; 
	public class Pos{
		public int y;
		public int x;
		public Pos() {
			y=NO_SAVEPOD;
			x=NO_SAVEPOD;
		}
		public Pos(int x, int y) {
			this.x = x;
			this.y = y;
		}
		/**
		 * A position counts as unsaved if either coordinate still holds the sentinel.
		 */
		public boolean isnopod(){
			if(x==NO_SAVEPOD||y==NO_SAVEPOD){
				return true;
			}else{
				return false;
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public XReadPreferences(Context paramContext){
		context = paramContext;
		// The game name is appended once here, so the file name stays fixed for this instance even
		// if GamepadConfig.gameName changes later.
		PREF_NAME=PREF_NAME+GamepadConfig.gameName;
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS); 
    }
	
	public SharedPreferences getSharedPreferences(){
        return prefs;
    }
	
	public void setVirtualpadPos(int keycode,int x,int y,int orient){
		SharedPreferences.Editor edit  = prefs.edit(); 
		// Example: PREF_NAME VIRTUALPAD_DVCg, platform ps, key 6 and orient 1 give
		// VIRTUALPAD_DVCg_ps_6_1_X and VIRTUALPAD_DVCg_ps_6_1_Y; commit writes before returning.
		String prefname=PREF_NAME+"_"+XUtil.getPlatform ()+"_"+keycode+"_"+orient+"_";
		edit.putInt(prefname+"X", x);
		edit.putInt(prefname+"Y", y);
		edit.commit();
	}
	
	public Pos getVirtualpadPos(int keycode,int orient){
		Pos retpos=new Pos();
		String prefname=PREF_NAME+"_"+XUtil.getPlatform ()+"_"+keycode+"_"+orient+"_";
		// Missing keys fall back to NO_SAVEPOD, which isnopod then reports as unsaved.
		retpos.x=prefs.getInt(prefname+"X", XReadPreferences.NO_SAVEPOD);
		retpos.y=prefs.getInt(prefname+"Y", XReadPreferences.NO_SAVEPOD);
		return retpos;
	}
	
	public void setVirtualpadVisiable(int keycode, boolean pvisiable) {
		String prefname=PREF_NAME+"_"+XUtil.getPlatform ()+"_"+keycode+"_Visiable";
		SharedPreferences.Editor edit  = prefs.edit(); 
		edit.putBoolean(prefname, pvisiable);
		edit.commit();
	}
	
	public boolean getVirtualpadVisiable(int keycode) {
		String prefname=PREF_NAME+"_"+XUtil.getPlatform ()+"_"+keycode+"_Visiable";
		// Keys that were never set read as visible.
		return prefs.getBoolean(prefname, true);
	}

	public void setVirtualpadScale(int keycode, float pscale) {
		String prefname=PREF_NAME+"_"+XUtil.getPlatform ()+"_"+keycode+"_Scale";
		SharedPreferences.Editor edit  = prefs.edit(); 
		edit.putFloat(prefname, pscale);
		edit.commit();
	}
	
	public void setVirtualpadAlpha(int keycode, int palpha) {
		String prefname=PREF_NAME+"_"+XUtil.getPlatform ()+"_"+keycode+"_Alpha";
		SharedPreferences.Editor edit  = prefs.edit(); 
		edit.putInt(prefname, palpha);
		edit.commit();
	}
	
	public float getVirtualpadScale(int keycode) {
		String prefname=PREF_NAME+"_"+XUtil.getPlatform ()+"_"+keycode+"_Scale";
		// An unset scale reads as 1.
		return prefs.getFloat(prefname, 1);
	}
	
	public int getVirtualpadAlpha(int keycode) {
		String prefname=PREF_NAME+"_"+XUtil.getPlatform ()+"_"+keycode+"_Alpha";
		// An unset alpha reads as 200.
		return prefs.getInt(prefname, 200);
	}
	
	public void setKeyCombinKeyCodelist(int keycode, String keycodestr) {
		String prefname=PREF_NAME+"_"+XUtil.getPlatform ()+"_"+keycode+"_KeyCombinKeyCode";
		SharedPreferences.Editor edit  = prefs.edit(); 
		edit.putString(prefname, keycodestr);
		edit.commit();
	}
	
	public String getKeyCombinKeyCodelist(int keycode) {
		String prefname=PREF_NAME+"_"+XUtil.getPlatform ()+"_"+keycode+"_KeyCombinKeyCode";
		// An unset combination reads as an empty string.
		return prefs.getString(prefname, "");
	}
	
	public void setKeybtnVisible(int keycode, boolean isvisible) {
		// The _Visible suffix differs from the _Visiable key above, so this flag is stored
		// separately, and its default is chosen by the caller of the getter.
		String prefname=PREF_NAME+"_"+XUtil.getPlatform ()+"_"+keycode+"_Visible";
		SharedPreferences.Editor edit  = prefs.edit(); 
		edit.putBoolean(prefname, isvisible);
		edit.commit();
	}
	
	public boolean getKeybtnVisible(int keycode,boolean defutleisvisible) {
		String prefname=PREF_NAME+"_"+XUtil.getPlatform ()+"_"+keycode+"_Visible";
		return prefs.getBoolean(prefname, defutleisvisible);
	}
}
