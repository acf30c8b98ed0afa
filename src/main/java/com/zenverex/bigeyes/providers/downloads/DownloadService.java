package com.zenverex.bigeyes.providers.downloads;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.zenverex.bigeyes.dao.MyGameDao;
import com.zenverex.bigeyes.providers.DownloadManager;
import com.zenverex.bigeyes.providers.NotifyManager;
import com.zenverex.sdk.appstore.AppStore;
import com.zenverex.sdk.appstore.EmulatorType;
import com.zenverex.sdk.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches each pending download row over HTTP into its file, keeps the row's progress up to date,
 * shows it in the notification, and on success sends the download-complete broadcast and hands the
 * file on: a game archive to InstallService (through the app operator), any other game file
 * straight to "my games", the app's own update package to the installer.
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";

    /** Row gone while downloading. */
    private static final int RESULT_DELETED = -1;

    private SystemFacade mSystemFacade;
    private DownloadNotification mNotifier;
    private final Map<Long, DownloadThread> mThreads = new HashMap<>();
    private Thread mUpdateThread;
    private boolean mPendingUpdate;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSystemFacade = new RealSystemFacade(this);
        mNotifier = new DownloadNotification(this, mSystemFacade);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateFromProvider();
        return START_NOT_STICKY;
    }

    /**
     * Runs one more pass over the rows (on a background thread).
     */
    private void updateFromProvider() {
        synchronized (this) {
            mPendingUpdate = true;
            if (mUpdateThread == null) {
                mUpdateThread = new Thread("DownloadService update") {
                    @Override
                    public void run() {
                        updateLoop();
                    }
                };
                mSystemFacade.startThread(mUpdateThread);
            }
        }
    }

    private void updateLoop() {
        while (true) {
            synchronized (this) {
                if (!mPendingUpdate) {
                    mUpdateThread = null;
                    if (mThreads.isEmpty()) {
                        stopSelf();
                    }
                    return;
                }
                mPendingUpdate = false;
            }
            List<DownloadInfo> infos = new ArrayList<>();
            List<Long> deleted = new ArrayList<>();
            Cursor cursor = getContentResolver().query(Downloads.ALL_DOWNLOADS_CONTENT_URI, null, null, null, null);
            if (cursor == null) {
                continue;
            }
            try {
                while (cursor.moveToNext()) {
                    DownloadInfo info = DownloadInfo.fromCursor(cursor);
                    if (info.mDeleted) {
                        deleted.add(info.mId);
                        continue;
                    }
                    infos.add(info);
                    synchronized (this) {
                        if (info.isReadyToStart() && !mThreads.containsKey(info.mId)) {
                            DownloadThread thread = new DownloadThread(info);
                            mThreads.put(info.mId, thread);
                            mSystemFacade.startThread(thread);
                        }
                    }
                }
            } finally {
                cursor.close();
            }
            // rows marked deleted lose their partial file and then the row itself
            for (Long id : deleted) {
                synchronized (this) {
                    if (mThreads.containsKey(id)) {
                        continue;
                    }
                }
                removeRow(id);
            }
            synchronized (mNotifier) {
                mNotifier.updateNotification(infos);
            }
        }
    }

    private void removeRow(long id) {
        Uri uri = ContentUris.withAppendedId(Downloads.ALL_DOWNLOADS_CONTENT_URI, id);
        Cursor c = getContentResolver().query(uri, new String[]{Downloads._DATA, Downloads.COLUMN_STATUS}, null, null, null);
        if (c != null) {
            if (c.moveToFirst() && c.getString(0) != null && !Downloads.isStatusSuccess(c.getInt(1))) {
                new File(c.getString(0)).delete();
            }
            c.close();
        }
        getContentResolver().delete(uri, null, null);
        mSystemFacade.cancelNotification(id);
    }

    private void threadDone(long id) {
        synchronized (this) {
            mThreads.remove(id);
        }
        updateFromProvider();
    }

    /**
     * Fetches one row.
     */
    private class DownloadThread extends Thread {
        private final DownloadInfo mInfo;
        private final Uri mRowUri;
        private long mLastUpdate;
        private long mLastUpdateBytes;

        DownloadThread(DownloadInfo info) {
            super("DownloadThread " + info.mId);
            mInfo = info;
            mRowUri = ContentUris.withAppendedId(Downloads.ALL_DOWNLOADS_CONTENT_URI, info.mId);
        }

        @Override
        public void run() {
            int status = Downloads.STATUS_HTTP_DATA_ERROR;
            try {
                File file = targetFile();
                if (file == null) {
                    status = Downloads.STATUS_FILE_ERROR;
                } else {
                    // the row's own address first, then the other addresses of its file list
                    List<String> urls = new ArrayList<>();
                    urls.add(mInfo.mUri);
                    if (!TextUtils.isEmpty(mInfo.mFilelist)) {
                        for (String u : mInfo.mFilelist.split(",")) {
                            String url = u.trim();
                            if (url.length() > 0 && !urls.contains(url)) {
                                urls.add(url);
                            }
                        }
                    }
                    for (String url : urls) {
                        if (TextUtils.isEmpty(url)) {
                            continue;
                        }
                        status = fetch(url, file);
                        if (status != Downloads.STATUS_HTTP_DATA_ERROR && status != Downloads.STATUS_UNHANDLED_HTTP_CODE) {
                            break;
                        }
                    }
                }
            } catch (RuntimeException e) {
                LogUtil.e(TAG, "download " + mInfo.mId + " failed: " + e);
                status = Downloads.STATUS_UNKNOWN_ERROR;
            }
            finish(status);
            threadDone(mInfo.mId);
        }

        private File targetFile() {
            String path = mInfo.mFileName;
            if (path == null) {
                if (mInfo.mHint == null || mInfo.mTitle == null) {
                    return null;
                }
                path = new File(Uri.parse(mInfo.mHint).getPath(), mInfo.mTitle).getAbsolutePath();
            }
            File file = new File(path);
            File folder = file.getParentFile();
            if (folder != null && !folder.exists() && !folder.mkdirs()) {
                return null;
            }
            return file;
        }

        private int fetch(String url, File file) {
            HttpURLConnection conn = null;
            try {
                long have = file.exists() ? file.length() : 0;
                // resume only a file that holds exactly what the row says was fetched
                if (have != mInfo.mCurrentBytes || have == 0) {
                    have = 0;
                    file.delete();
                }
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.setInstanceFollowRedirects(true);
                if (!TextUtils.isEmpty(mInfo.mUserAgent)) {
                    conn.setRequestProperty("User-Agent", mInfo.mUserAgent);
                }
                if (have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                    if (!TextUtils.isEmpty(mInfo.mETag)) {
                        conn.setRequestProperty("If-Match", mInfo.mETag);
                    }
                }
                int code = conn.getResponseCode();
                if (code == 416 && have > 0 && have == mInfo.mTotalBytes) {
                    return Downloads.STATUS_SUCCESS;
                }
                if (code == 412 || code == 416) {
                    return Downloads.STATUS_CANNOT_RESUME;
                }
                if (code >= 400 && code < 500) {
                    return code;
                }
                if (code != 200 && code != 206) {
                    return Downloads.STATUS_UNHANDLED_HTTP_CODE;
                }
                if (code == 200) {
                    have = 0;
                }
                long length = conn.getContentLength();
                long total = length < 0 ? -1 : have + length;
                File folder = file.getAbsoluteFile().getParentFile();
                if (total > 0 && folder.getUsableSpace() < total - have) {
                    return Downloads.STATUS_INSUFFICIENT_SPACE_ERROR;
                }
                ContentValues values = new ContentValues();
                values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_RUNNING);
                values.put(Downloads.COLUMN_TOTAL_BYTES, total);
                values.put(Downloads.COLUMN_CURRENT_BYTES, have);
                values.put(Downloads._DATA, file.getAbsolutePath());
                values.put(Downloads.COLUMN_MIME_TYPE, mimeType(file, conn.getContentType()));
                values.put(Downloads.COLUMN_ETAG, conn.getHeaderField("ETag"));
                getContentResolver().update(mRowUri, values, null, null);
                mInfo.mStatus = Downloads.STATUS_RUNNING;
                mInfo.mTotalBytes = total;
                mInfo.mCurrentBytes = have;
                mLastUpdate = mSystemFacade.currentTimeMillis();
                mLastUpdateBytes = have;

                InputStream in = conn.getInputStream();
                RandomAccessFile out = new RandomAccessFile(file, "rw");
                try {
                    out.setLength(have);
                    out.seek(have);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        mInfo.mCurrentBytes += n;
                        int stop = reportProgress(false);
                        if (stop != 0) {
                            return stop;
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                reportProgress(true);
                if (total >= 0 && mInfo.mCurrentBytes != total) {
                    return Downloads.STATUS_HTTP_DATA_ERROR;
                }
                return Downloads.STATUS_SUCCESS;
            } catch (IOException e) {
                LogUtil.e(TAG, "download " + mInfo.mId + " from " + url + ": " + e);
                return Downloads.STATUS_HTTP_DATA_ERROR;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * Writes the progress into the row (at most every 300 ms) and reads back whether the row
         * was paused or removed meanwhile.
         *
         * @return 0 to go on, else the status to end with
         */
        private int reportProgress(boolean force) {
            long now = mSystemFacade.currentTimeMillis();
            if (!force && now - mLastUpdate < 300) {
                return 0;
            }
            long elapsed = Math.max(1, now - mLastUpdate);
            // kilobytes per second, as the download list shows it
            int speed = (int) ((mInfo.mCurrentBytes - mLastUpdateBytes) * 1000 / elapsed / 1024);
            mLastUpdate = now;
            mLastUpdateBytes = mInfo.mCurrentBytes;
            Cursor c = getContentResolver().query(mRowUri,
                    new String[]{Downloads.COLUMN_CONTROL, Downloads.COLUMN_STATUS, Downloads.COLUMN_DELETED}, null, null, null);
            if (c == null) {
                return RESULT_DELETED;
            }
            try {
                if (!c.moveToFirst() || c.getInt(2) == 1) {
                    return RESULT_DELETED;
                }
                if (c.getInt(0) == Downloads.CONTROL_PAUSED || c.getInt(1) == Downloads.STATUS_PAUSED_BY_APP) {
                    return Downloads.STATUS_PAUSED_BY_APP;
                }
            } finally {
                c.close();
            }
            ContentValues values = new ContentValues();
            values.put(Downloads.COLUMN_CURRENT_BYTES, mInfo.mCurrentBytes);
            values.put(Downloads.COLUMN_SPEED, speed);
            getContentResolver().update(mRowUri, values, null, null);
            synchronized (mNotifier) {
                mNotifier.updateNotification(Collections.singletonList(mInfo));
            }
            return 0;
        }

        private void finish(int status) {
            if (status == RESULT_DELETED) {
                mSystemFacade.cancelNotification(mInfo.mId);
                return;
            }
            ContentValues values = new ContentValues();
            values.put(Downloads.COLUMN_SPEED, 0);
            values.put(Downloads.COLUMN_CURRENT_BYTES, mInfo.mCurrentBytes);
            if (status == Downloads.STATUS_PAUSED_BY_APP) {
                values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PAUSED_BY_APP);
                getContentResolver().update(mRowUri, values, null, null);
                mSystemFacade.cancelNotification(mInfo.mId);
                return;
            }
            if (status != Downloads.STATUS_SUCCESS) {
                values.put(Downloads.COLUMN_STATUS, status);
                values.put(Downloads.COLUMN_NUM_FAILED, mInfo.mNumFailed + 1);
                getContentResolver().update(mRowUri, values, null, null);
                mSystemFacade.cancelNotification(mInfo.mId);
                return;
            }
            values.put(Downloads.COLUMN_TOTAL_BYTES, mInfo.mCurrentBytes);
            values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_SUCCESS);
            getContentResolver().update(mRowUri, values, null, null);
            mSystemFacade.cancelNotification(mInfo.mId);

            Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            complete.setPackage(getPackageName());
            complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, mInfo.mId);
            complete.putExtra("gameId", mInfo.mGameId);
            mSystemFacade.sendBroadcast(complete);
            handOn();
        }

        /**
         * What a finished file becomes: the update package goes to the installer, a game archive
         * is unpacked, any other game file (arcade ROM archives are played as they are) is a game.
         */
        private void handOn() {
            String type = mInfo.mEmulatorType == null ? "" : mInfo.mEmulatorType;
            String title = mInfo.mTitle == null ? "" : mInfo.mTitle;
            Context context = getApplicationContext();
            if ("APK".equals(type)) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(targetFile()), "application/vnd.android.package-archive");
                install.putExtra("flag", "1");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
            } else if (title.toLowerCase().endsWith(".zip")
                    && !type.equalsIgnoreCase(EmulatorType.ARCADE.name())
                    && !type.equalsIgnoreCase(EmulatorType.MAME.name())
                    && !type.equalsIgnoreCase(EmulatorType.MAMEPlus.name())) {
                ContentValues values = new ContentValues();
                values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_INSTALL);
                getContentResolver().update(mRowUri, values, null, null);
                AppStore.instance(context).appOperator().startUnZipFile(mInfo.mGameId);
            } else {
                AppStore.instance(context).appOperator().onUnZipFileComplete(mInfo.mGameId, mInfo.mCurrentBytes);
                if (new MyGameDao(context).isMyGame(mInfo.mGameId)) {
                    NotifyManager.getInstance().notifyComplete(mInfo.mGameId);
                }
            }
        }
    }

    private static String mimeType(File file, String served) {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        if (name.endsWith(".zip")) {
            return "application/zip";
        }
        if (served != null) {
            int semi = served.indexOf(';');
            return semi < 0 ? served : served.substring(0, semi);
        }
        return "application/octet-stream";
    }
}
