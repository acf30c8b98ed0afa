/*
 * Turns a collection of download records into one progress notification per running download.
 * updateNotification passes the collection to updateActiveNotification. That method skips records
 * outside the active range and cancels those that are not running. For the rest it works out a
 * percentage, throttles small changes, fills a progress layout with title, bar, percent and an
 * icon from the image pipeline's disk cache, and posts it under the download's id. One
 * Notification object and the id-to-percent map persist across calls, so throttling carries from
 * one update to the next.
 */
package com.zenverex.bigeyes.providers.downloads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.ui.activitys.GameDownloadsActivity;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

/**
 * This class handles the updating of the Notification Manager for running downloads.
 */
class DownloadNotification {

    Context mContext;
    NotificationManager notificationManager;
    /**
     * Last percentage posted for each download id; an id with no entry is always posted.
     */
    HashMap<Long,Integer> map=new HashMap<Long,Integer>();
    File file;
    Bitmap bitmap;
    int progress;
    Notification  notification;
    /**
     * Sets up the one Notification reused for every download: tapping opens GameDownloadsActivity
     * with FLAG_ACTIVITY_SINGLE_TOP, and FLAG_ONGOING_EVENT marks it as ongoing.
     */
    DownloadNotification(Context ctx, SystemFacade systemFacade) {
        mContext = ctx;
        mSystemFacade = systemFacade;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        Intent intent = new Intent(mContext, GameDownloadsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        notification.contentIntent=contentIntent;
        notification.flags= Notification.FLAG_ONGOING_EVENT;
        notification.icon= R.mipmap.powyin_scroll_progress_pre;
    }

    /**
     * Update the notification ui.
     * @param downloadsImpl the downloads objects
     */
    public void updateNotification(Collection<DownloadInfo> downloadsImpl) {
        updateActiveNotification(downloadsImpl);
    }

    /**
     * Update the active downloads in the notification ui
     * @param downloadsImpl the downloads objects
     */
    private void updateActiveNotification( Collection<DownloadInfo> downloadsImpl) {
        // Records failing isActiveAndVisible are skipped without cancelling, so any notification
        // they already have stays as it is.
        for (DownloadInfo download : downloadsImpl) {
            if (!isActiveAndVisible(download)) {
                continue;
            }
            // 192: running
            if(download.mStatus!=192)
            {
                // Dropping the entry means a download that runs again later posts at once instead
                // of being compared with a stale percentage.
                map.remove(download.mId);
                mSystemFacade.cancelNotification(download.mId);
                continue;
            }
            if (download.mTotalBytes < 0) {
                // An unknown total (-1) has no percent; the bar is drawn indeterminate.
                progress = 0;
            }
            else if (download.mTotalBytes == 0) {
                progress = 100;
            }
            else
            {
            // Bytes are multiplied before dividing so the long math rounds down to a whole
            // percent: 512 of 2048 bytes gives 51200 / 2048 = 25.
            progress = (int) (download.mCurrentBytes * 100 / download.mTotalBytes);}
            // only refresh when progress advanced by at least 2%
            if(map.get(download.mId)!=null&&(progress-map.get(download.mId)<2))
            {
                // With 40 last posted, 41 is skipped and 42 goes through; a lower percentage is
                // skipped too, since the difference is negative.
                continue;
            }
            map.put(download.mId,progress);

            notification.tickerText=download.mGameName+"\t"+mContext.getString(R.string.status_begin_download);

            // A fresh RemoteViews is built on every post because the shared notification still
            // holds the views filled for the previous download.
            notification.contentView=new RemoteViews(mContext.getPackageName(), R.layout.status_bar_ongoing_event_progress_bar);


            notification.contentView.setTextViewText(R.id.title,download.mGameName);
            // The bar is indeterminate only for a total of exactly -1; any other negative total
            // draws a determinate bar at 0.
            notification.contentView.setProgressBar(R.id.progress_bar,100,progress,download.mTotalBytes==-1);
            notification.contentView.setTextViewText(R.id.percent,progress+"%");
            file = null;
            ImageRequest request = null;
            // The icon is looked up in the main disk cache under its URI's encoded cache key; if
            // the request is null or nothing is cached, file stays null and the launcher icon is
            // used.
            request = ImageRequest.fromUri(download.mIcon);
            if (request != null) {
                CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(
                        request, mContext);
                BinaryResource resource = ImagePipelineFactory.getInstance()
                        .getMainDiskStorageCache().getResource(cacheKey);
                FileBinaryResource fileResource = (FileBinaryResource) resource;
                if (fileResource != null) {
                    file = fileResource.getFile();
                }
            }
            if(file==null)
            {
                notification.contentView.setImageViewResource(R.id.appIcon, R.drawable.ic_launcher);
            }else {
                // A file that decodeFile cannot turn into a bitmap also falls back to the launcher
                // icon.
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if ( bitmap != null) {
                    notification.contentView.setImageViewBitmap(R.id.appIcon,
                            bitmap);
                } else {
                    notification.contentView.setImageViewResource(R.id.appIcon, R.drawable.ic_launcher);
                }
            }
            if(download.mStatus==192)
            {
                // The long id is narrowed to int here and in the facade's cancel, so both address
                // the same notification.
                notificationManager.notify((int)download.mId,notification);
                continue;
            }
            mSystemFacade.cancelNotification(download.mId);

        }
    }



    /**
     * @return whether the download is active and visible
     */
    private boolean isActiveAndVisible(DownloadInfo download) {
        // Active means a status from 100 up to but not including 200, with any visibility other
        // than 2.
        return 100 <= download.mStatus && download.mStatus < 200
                && download.mVisibility != 2;
    }

    /**
     *
     * @return whether the download has completed and its visibility is visible
     */
    private boolean isCompleteAndVisible(DownloadInfo download) {
        return download.mStatus >= 200
                && download.mVisibility == 1;
    }

    /**
     * Helper function to build the downloading text.
     */
    private String getDownloadingText(long totalBytes, long currentBytes) {
        // A zero or negative total yields an empty string; otherwise 50 of 200 bytes gives 5000 /
        // 200 = 25 and the text "25%".
        if (totalBytes <= 0) {
            return "";
        }
        long progress = currentBytes * 100 / totalBytes;
        StringBuilder sb = new StringBuilder();
        sb.append(progress);
        sb.append('%');
        return sb.toString();
    }

    /**
     * Used only to cancel notifications; posting goes through the local notificationManager.
     */
    private SystemFacade mSystemFacade;
}
