/*
 * Builds a URL-encoded, pipe-separated description of the app and device to send as a request
 * parameter. getClientParams joins version name, OS release, language, model, screen size, a fixed
 * 2.0 field, channel, brand and manufacturer. The two helpers supply the package-derived fields.
 */
package com.zenverex.netplay.operator.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.net.URLEncoder;
import java.util.Locale;

public class ClientParamsUtils {
    public static String clientparams;

    public static String getClientParams(Context context) {
        String tmpString = "";
        try {
            tmpString = getLocalVersionName(context) + "|" +
                    Build.VERSION.RELEASE + "|" +
                    Locale.getDefault().getLanguage() + "|" +
                    Build.MODEL + "|" +
                    context.getResources().getDisplayMetrics().widthPixels + "*" + context.getResources().getDisplayMetrics().heightPixels + "|" +
                    "2.0" + "|" +
                    getChannel(context) + "|" +
                    Build.BRAND + "|" +
                    Build.MANUFACTURER;
            // URLEncoder escapes each | as %7C but keeps * and digits, so a 1080*1920 screen field
            // stays readable. The result is also cached in the static field.
            clientparams = URLEncoder.encode(tmpString, "utf-8");
        } catch (Exception e) {
            // On failure the empty string is returned, and the static field keeps its previous
            // value.
            return "";
        }
        return clientparams;
    }

    public static String getLocalVersionName(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getChannel(Context ctx) {
        String chanel = "";
        try {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle is caught and leaves the channel empty; a missing key
            // yields null instead of an exception.
            chanel = ai.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return chanel;
    }
}
