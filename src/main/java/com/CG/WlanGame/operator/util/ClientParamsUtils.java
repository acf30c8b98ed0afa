/*
 * Builds one UTF-8 URL-encoded string that describes the app and device: version name, OS release,
 * language, model, screen size, a fixed "2.0", channel, brand and manufacturer, joined by "|".
 * getClientParams calls the other two helpers for version and channel, then caches the result in a
 * static field.
 */
package com.CG.WlanGame.operator.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.net.URLEncoder;
import java.util.Locale;

public class ClientParamsUtils {
	public static String clientparams;
	public static String getClientParams(Context context){
		String ret = "";
		try {
			// Readers split on "|", so field order matters; the screen size comes out as
			// width*height, for example "1080*1920". On any exception the method returns "" and
			// the static field keeps its previous value.
			clientparams =  URLEncoder.encode(getLocalVersionName(context)
					+ "|" + android.os.Build.VERSION.RELEASE	+"|" + Locale.getDefault().getLanguage()	+"|" + android.os.Build.MODEL
					+"|" + context.getResources().getDisplayMetrics().widthPixels+"*"+context.getResources().getDisplayMetrics().heightPixels	+"|" +"2.0"
					+ "|" +getChannel(context)+"|" + android.os.Build.BRAND + "|" + android.os.Build.MANUFACTURER, "utf-8");
			ret = clientparams;
		} catch (Exception e) {
			
		}
		return ret;
	}

	public static String getLocalVersionName(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		String version = "";
	         try {
	             PackageInfo packInfo = null;
	             packInfo = pm.getPackageInfo(ctx.getPackageName(),0);
	            // If the package lookup fails, the result stays "" and that empty text is placed
	            // in the joined string.
	            version = packInfo.versionName;
	         } catch (PackageManager.NameNotFoundException e1) {
	            e1.printStackTrace();
	         }
	       return version;
	}
	
	public static String getChannel(Context c)
	{
	String str="";
	PackageManager pm=c.getPackageManager();
	try
	{
	  ApplicationInfo appInfo=c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
	  // A null metaData throws here, and the catch makes the result "". A missing key returns
	  // null, which the concatenation writes as "null".
	  str=appInfo.metaData.getString("UMENG_CHANNEL");
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
	return str;
	}


}
