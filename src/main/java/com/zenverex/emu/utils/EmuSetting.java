/*
 * Reads and writes emulator settings kept in SharedPreferences. setLanguage uses the
 * "Config_Setting" file, and the other methods use "emu_menu_setting". setLanguage turns a stored
 * language tag into a Locale and applies it to the given context's Resources. The remaining
 * getters and the setter read menu flags and store a code for each game name.
 */
package com.zenverex.emu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

public class EmuSetting {
	
	public static final String CONFIG_SETTING = "Config_Setting";
	public static final String SETTING_LANGUAGE = "language_set";
	public static final String LANGUAGE_AUTO = "language_auto";
	public static final String LANGUAGE_ZH = "language_zh";
	public static final String LANGUAGE_EN = "language_en";
	public static final String LANGUAGE_TW = "language_tw";
	public static final String LANGUAGE_ES = "language_es";
	public static final String LANGUAGE_PT = "language_pt";
	public static final String STATE_TIME = "state_time";
	
	
	/**
	 * The stored tag picks a Locale; "language_es" maps to new Locale("es"). An unknown tag
	 * matches no branch and keeps Locale.getDefault(), the same result as auto.
	 */
	public static void setLanguage(Context mContext){
		SharedPreferences localEditor = mContext.
				getSharedPreferences(CONFIG_SETTING, Context.MODE_MULTI_PROCESS);
		//默认跟随系统语言
		String language = localEditor.getString(SETTING_LANGUAGE, LANGUAGE_AUTO);
		Locale locale = Locale.getDefault();
		if(LANGUAGE_AUTO.equals(language)){
			locale =Locale.getDefault();
		}else{
			if(LANGUAGE_ZH.equals(language)){
			    locale =Locale.CHINESE; 
			}else if(LANGUAGE_EN.equals(language)){
				locale = Locale.ENGLISH;
			}else if(LANGUAGE_TW.equals(language)){
				locale = Locale.TRADITIONAL_CHINESE;
			}else if(LANGUAGE_ES.equals(language)){
				locale = new Locale("es");
			}else if(LANGUAGE_PT.equals(language)){
				locale = new Locale("pt");
			}
		}
		
		// This changes the configuration of this context's Resources only, so it has to run before
		// that context's text is loaded in order to take effect.
		Configuration languageconfig = mContext.getResources().getConfiguration();
		languageconfig.locale = locale;
		mContext.getResources().updateConfiguration(languageconfig, mContext.getResources().getDisplayMetrics());
	}
	
    /**
     * Returns 2 when nothing has been stored yet.
     */
    public static int  getTouchControlVisibility(Context context){
    	SharedPreferences localEditorMenu = context.
				getSharedPreferences("emu_menu_setting",Context.MODE_MULTI_PROCESS);				
		return localEditorMenu.getInt("virtual_key_status", 2);
    }    
   //控制是否显示悬浮菜单
    public static boolean  showFloatMenuButton(Context context){
    	SharedPreferences localEditorMenu = context.
				getSharedPreferences("emu_menu_setting",Context.MODE_MULTI_PROCESS);				 
		return localEditorMenu.getBoolean("is_show_emu_menu", true);
    }
    
    /**
     * The game name is the preference key, stored in the same file as the menu flags. commit
     * writes synchronously, and its boolean result is ignored.
     */
    public static void setPsGameCode(Context context,String gameName,String code){
    	SharedPreferences localEditorMenu = context.
				getSharedPreferences("emu_menu_setting", Context.MODE_MULTI_PROCESS);	
    	SharedPreferences.Editor edit = localEditorMenu.edit();
    	edit.putString(gameName, code);
    	edit.commit();
    }
    
    /**
     * Returns defCode when no code has been stored under that game name.
     */
    public static String getPsGameCode(Context context, String gameName, String defCode){
        SharedPreferences localEditorMenu = context.
   				getSharedPreferences("emu_menu_setting", Context.MODE_MULTI_PROCESS);
        return localEditorMenu.getString(gameName, defCode);
    }
}
