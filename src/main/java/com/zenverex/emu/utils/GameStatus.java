/*
 * Keeps an emulator's settings and key layouts, optionally per game, and stores them in a
 * SharedPreferences file named "GameStatus_" plus emuType plus gameName. Both constructors load
 * the stored values at once. Callers change the public fields and then call save() to write them
 * back. Int arrays are stored as '#'-separated strings through arrayToString and stringToArray.
 * recording and recordTime are never saved or loaded.
 */
package com.zenverex.emu.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GameStatus
{
	public  int zoomMode;
	public  boolean speedOn;
	public  boolean soundOn;
	public  boolean vibratorOn;
	public  boolean recording;
	public  int recordTime;
	public  int orientation;
	/**
	 * These are six-slot arrays by default, but load() replaces each one with an array as long as
	 * its stored string.
	 */
	public  int [] turboKeys={0,0,0,0,0,0};
	public  int [] combinKey1={0,0,0,0,0,0};
	public  int [] combinKey2={0,0,0,0,0,0};
	public  int [] combinKey3={0,0,0,0,0,0};
	public  int [] combinKey4={0,0,0,0,0,0};
	private String emuType;
	private String gameName = "";
	private Context  mContext;
	
	public  static final int ZOOM_STRETCH=0;
	public  static final int FULL_SCREEN =1;
	public  static final int ZOOM_SMALL=2;
	public  static final int ORIENT_0=0;
	public  static final int ORIENT_90=1;
	public  static final int ORIENT_180=8;
	public  static final int ORIENT_270=9;
	
	final String PREF_NAME = "GameStatus_";

	public GameStatus(Context context,String emuType)
	{
		mContext=context;
		this.emuType=emuType;
		load();
	}
	/**
	 * gameName is part of the preferences file name, so each game gets its own file, apart from
	 * the two-argument form, which uses the empty default.
	 */
	public GameStatus(Context context,String emuType,String gameName)
	{
		mContext=context;
		this.emuType=emuType;
		this.gameName = gameName;
		load();
	}
	
	/**
	 * Puts '#' after every element, so {1,2,3} becomes "1#2#3#" and an empty array becomes "".
	 */
	String arrayToString(int [] key)
	{
		String keyStr="";
		for(int i=0;i<key.length;i++)
		{
			keyStr+=key[i]+"#";
		}
		return keyStr;
	}
	
	int [] stringToArray(String keyStr)
	{
		// split drops trailing empty strings, so "1#2#3#" gives three parts. An empty string gives
		// one empty part, and parseInt then throws.
		String [] temp=keyStr.split("#");
		int [] key=new int [temp.length];
		for(int i=0;i<temp.length;i++)
		{
			key[i]=Integer.parseInt(temp[i]);
		}
		return key;
	}	

	public void save()
	{
		SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME+emuType+gameName, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("speedOn", speedOn);
		edit.putBoolean("soundOn", soundOn);
		edit.putBoolean("vibratorOn", vibratorOn);
		edit.putInt("orientation", orientation);
		edit.putInt("zoomMode", zoomMode);
		edit.putString("turboKey", arrayToString(turboKeys));
		edit.putString("combinKey1", arrayToString(combinKey1));
		edit.putString("combinKey2", arrayToString(combinKey2));
		edit.putString("combinKey3", arrayToString(combinKey3));
		edit.putString("combinKey4", arrayToString(combinKey4));
		// commit writes the edits synchronously before save returns.
		edit.commit();	
	}
	
	public void load()
	{
		SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME+emuType+gameName, Context.MODE_MULTI_PROCESS);
		speedOn=sp.getBoolean("speedOn", false);
		soundOn=sp.getBoolean("soundOn", true);
		vibratorOn=sp.getBoolean("vibratorOn", false);
		orientation = sp.getInt("orientation", ORIENT_0);
		zoomMode = sp.getInt("zoomMode", ZOOM_STRETCH);
		// When a key is missing, the default string gives six zeros, which matches the field
		// initialisers.
		turboKeys = stringToArray(sp.getString("turboKey", "0#0#0#0#0#0"));
		combinKey1 = stringToArray(sp.getString("combinKey1", "0#0#0#0#0#0"));
		combinKey2 = stringToArray(sp.getString("combinKey2", "0#0#0#0#0#0"));
		combinKey3 = stringToArray(sp.getString("combinKey3", "0#0#0#0#0#0"));
		combinKey4 = stringToArray(sp.getString("combinKey4", "0#0#0#0#0#0"));
	}

}
