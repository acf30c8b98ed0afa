/*
 * Stand-in for MobTech ShareSDK's cn.sharesdk.framework.ShareSDK. Nothing is sent anywhere:
 * initSDK only logs the call under the tag "ShareSDK".
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
    public static void initSDK(Context context) {
        Log.i("ShareSDK", "initSDK " + context.getPackageName());
    }
}
