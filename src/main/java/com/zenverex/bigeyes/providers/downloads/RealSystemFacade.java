/*
 * Implements SystemFacade on top of the Android Context: the clock, connectivity and roaming
 * queries, broadcasts, a package-ownership check, notification posting and cancelling by id, and
 * thread start-up. Network queries fall back to -1 or false when the connectivity service or an
 * active network is missing. Notification ids are narrowed from long to int for the
 * NotificationManager.
 */
package com.zenverex.bigeyes.providers.downloads;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zenverex.sdk.utils.LogUtil;

/**
 * An implementation of SystemFacade that actually talks to the system.
 */
public class RealSystemFacade implements SystemFacade {
    private Context mContext;
    private NotificationManager mNotificationManager;

    private final static long DOWNLOAD_MAX_BYTES_OVER_MOBILE = Integer.MIN_VALUE;
    /**
     * Computed in int arithmetic as 1073741824 (1 GiB), which still fits below Integer.MAX_VALUE
     * before widening to long.
     */
    private final static long DOWNLOAD_RECOMMENDED_MAX_BYTES_OVER_MOBILE = 1024*1024*1024;

    public RealSystemFacade(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public Integer getActiveNetworkType() {
        ConnectivityManager connectivity =
            (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            LogUtil.w("DownloadManager", "couldn't get connectivity manager");
            return -1;
        }

        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        if (activeInfo == null) {
            return -1;
        }

        return activeInfo.getType();
    }

    @Override
    public boolean isNetworkRoaming() {
        ConnectivityManager connectivity =
            (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            LogUtil.w("DownloadManager", "couldn't get connectivity manager");
            return false;
        }

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Roaming only counts on a mobile connection; with Wi-Fi or no network the short-circuit
        // && returns false without asking the TelephonyManager.
        boolean isMobile = (info != null && info.getType()
                == ConnectivityManager.TYPE_MOBILE);
        TelephonyManager mgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return isMobile && mgr.isNetworkRoaming();
    }

    @Override
    public Long getMaxBytesOverMobile() {
        return DOWNLOAD_MAX_BYTES_OVER_MOBILE;
    }

    @Override
    public Long getRecommendedMaxBytesOverMobile() {
        return DOWNLOAD_RECOMMENDED_MAX_BYTES_OVER_MOBILE;
    }

    @Override
    public void sendBroadcast(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    @Override
    public boolean userOwnsPackage(int uid, String packageName) throws PackageManager.NameNotFoundException {
        // True only when the installed package's uid equals the given one; a package that is not
        // installed raises NameNotFoundException to the caller.
        return mContext.getPackageManager().getApplicationInfo(packageName, 0).uid == uid;
    }

    @Override
    public void postNotification(long id, Notification notification) {
        // The cast keeps the low 32 bits, so id 4294967297 becomes 1; cancelNotification narrows
        // the same way, so both reach the same entry.
        mNotificationManager.notify((int)id, notification);
    }

    @Override
    public void cancelNotification(long id) {
        mNotificationManager.cancel((int)id);
    }

    @Override
    public void cancelAllNotifications() {
        mNotificationManager.cancelAll();
    }

    @Override
    public void startThread(Thread thread) {
        thread.start();
    }
}
