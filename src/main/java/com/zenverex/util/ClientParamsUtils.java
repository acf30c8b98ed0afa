package com.zenverex.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zenverex.sdk.utils.ChannelUtil;

import java.util.Locale;

public class ClientParamsUtils {
    /**
     * Nine pipe-separated fields, URL-encoded, as the netplay copy builds them: version name, OS
     * release, language, model, width*height, "2.0", channel, brand, manufacturer.
     */
    public static String getClientParams(Context context) {
        return com.zenverex.netplay.operator.util.ClientParamsUtils.getClientParams(context);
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
