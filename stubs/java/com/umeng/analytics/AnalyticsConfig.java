/*
 * Stand-in for Umeng analytics' com.umeng.analytics.AnalyticsConfig: keeps the channel and app key
 * it is given (MobclickAgent's stand-in logs them).
 */
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {
    private static String channel;
    private static String appkey;

    public static void setChannel(String c) {
        channel = c;
        Log.i("MobclickAgent", "channel " + c);
    }

    public static void setAppkey(String key) {
        appkey = key;
        Log.i("MobclickAgent", "appkey " + key);
    }

    static String getChannel() {
        return channel;
    }

    static String getAppkey() {
        return appkey;
    }
}
