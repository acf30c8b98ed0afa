package com.zenverex.bigeyes.providers.downloads;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * What the download engine asks of the system, so that it can be given another one.
 */
public interface SystemFacade {

    long currentTimeMillis();

    /**
     * @return the type of the active network (ConnectivityManager.TYPE_*), or -1 when there is
     * none
     */
    Integer getActiveNetworkType();

    boolean isNetworkRoaming();

    /**
     * @return the largest download allowed over a mobile network, or null for no limit
     */
    Long getMaxBytesOverMobile();

    Long getRecommendedMaxBytesOverMobile();

    void sendBroadcast(Intent intent);

    boolean userOwnsPackage(int uid, String pckg) throws PackageManager.NameNotFoundException;

    void postNotification(long id, Notification notification);

    void cancelNotification(long id);

    void cancelAllNotifications();

    void startThread(Thread thread);
}
