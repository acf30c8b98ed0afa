package com.zenverex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zenverex.sdk.utils.ChannelUtil;

import java.net.URLEncoder;
import java.util.Locale;

public class ClientParamsUtils {
    /**
     * Nine pipe-separated fields, URL-encoded: version name, OS release, language, model,
     * width*height, "2.0", channel, brand, manufacturer. "" on any failure.
     */
    public static String getClientParams(Context context) {
        try {
            String params = getLocalVersionName(context) + "|" +
                    Build.VERSION.RELEASE + "|" +
                    getLanguage(context) + "|" +
                    Build.MODEL + "|" +
                    context.getResources().getDisplayMetrics().widthPixels + "*" + context.getResources().getDisplayMetrics().heightPixels + "|" +
                    "2.0" + "|" +
                    getChannel(context) + "|" +
                    Build.BRAND + "|" +
                    Build.MANUFACTURER;
            return URLEncoder.encode(params, "utf-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLocalVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static String getChannel(Context context) {
        return ChannelUtil.getChannel(context);
    }

    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }
}
