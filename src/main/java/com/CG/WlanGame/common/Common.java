/*
 * Process-wide static helpers: a stored Context, a lazily created shared BusinessCenter, gated
 * debug logging and a device-identifier lookup.
 */
package com.CG.WlanGame.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.CG.WlanGame.business.BusinessCenter;

/**
 * 公共函数
 *
 */
public class Common {
	private static Context myContext;
	
	public static void setContext( Context con ){
		myContext = con;
	}
	
	public static Context getContext(){
		return myContext;
	}
	
	//业务管理中心
	private static BusinessCenter myCenter = null;
	
	/**
	 * Creates the center on first call and returns that instance until clearBusinessCenter drops
	 * it.
	 */
	public static BusinessCenter getBusinessCenter(){
		if( myCenter == null ){
			myCenter = new BusinessCenter();
		}
		
		return myCenter;
	}
	
	/**
	 * Needs a center from getBusinessCenter first; exitSDK runs before the reference and Context
	 * are cleared, so the next call builds a fresh center.
	 */
	public static void clearBusinessCenter(){
		myCenter.exitSDK();
		myCenter = null;
		myContext=null;
	}
	
	private static boolean ShowDebug = false;
	
	public static void LogDebug( String strDebug ){
		// The flag starts false and nothing here sets it, so LogDebug writes nothing.
		if( ShowDebug ){
			Log.d("CGWlan", strDebug);
		}
	}
	
	//获得机器码
	public static String GetMachineCode(){
    	String strMachine = "Android";
    	
    	// Needs setContext first. Tries the telephony device ID, then the Wi-Fi MAC address, and
    	// returns Android when the ID is null and the MAC is null or empty.
    	TelephonyManager phoneMgr = (TelephonyManager) myContext.getSystemService(Context.TELEPHONY_SERVICE);
    	strMachine = phoneMgr.getDeviceId();
    	
    	if(null == strMachine) {  
    		WifiManager wifi = (WifiManager) myContext.getSystemService(Context.WIFI_SERVICE);
    		WifiInfo info = wifi.getConnectionInfo();  
    		strMachine = info.getMacAddress();
    		if(null == strMachine) {
    			strMachine = "Android";
    		}else if(strMachine.length() == 0){
    			strMachine = "Android";
    		}
        }
    	
    	return strMachine;
    }
	
}
