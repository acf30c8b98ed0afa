/*
 * Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (old 5.x API). Nothing is sent
 * anywhere: each call is recorded in the log under the tag "MobclickAgent".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static boolean activityDurationTrack = true;

    public static void updateOnlineConfig(Context context) {
        Log.i(TAG, "updateOnlineConfig appkey=" + AnalyticsConfig.getAppkey() + " channel=" + AnalyticsConfig.getChannel());
    }

    public static void openActivityDurationTrack(boolean open) {
        // Here the flag only changes the onResume and onPause log text; in Umeng's agent it
        // decides whether activities are counted as pages.
        activityDurationTrack = open;
        Log.i(TAG, "openActivityDurationTrack " + open);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName() + (activityDurationTrack ? " (duration tracked)" : ""));
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName() + (activityDurationTrack ? " (duration tracked)" : ""));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, "onEvent " + eventId + " " + map);
    }
}
