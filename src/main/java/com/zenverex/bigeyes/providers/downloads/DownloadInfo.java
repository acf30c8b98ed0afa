package com.zenverex.bigeyes.providers.downloads;

import android.database.Cursor;

/**
 * One download row as the download service sees it.
 */
public class DownloadInfo {
    public long mId;
    public String mUri;
    public String mFilelist;
    public String mHint;
    public String mFileName;
    public String mMimeType;
    public int mVisibility;
    public int mControl;
    public int mStatus;
    public int mNumFailed;
    public String mUserAgent;
    public long mTotalBytes;
    public long mCurrentBytes;
    public String mETag;
    public String mTitle;
    public boolean mDeleted;
    public String mGameId;
    public String mGameName;
    public String mIcon;
    public String mPackageName;
    public String mEmulatorType;

    public static DownloadInfo fromCursor(Cursor c) {
        DownloadInfo info = new DownloadInfo();
        info.mId = c.getLong(c.getColumnIndexOrThrow(Downloads._ID));
        info.mUri = string(c, Downloads.COLUMN_URI);
        info.mFilelist = string(c, Downloads.COLUMN_FILELIST);
        info.mHint = string(c, Downloads.COLUMN_FILE_NAME_HINT);
        info.mFileName = string(c, Downloads._DATA);
        info.mMimeType = string(c, Downloads.COLUMN_MIME_TYPE);
        info.mVisibility = c.getInt(c.getColumnIndexOrThrow(Downloads.COLUMN_VISIBILITY));
        info.mControl = c.getInt(c.getColumnIndexOrThrow(Downloads.COLUMN_CONTROL));
        info.mStatus = c.getInt(c.getColumnIndexOrThrow(Downloads.COLUMN_STATUS));
        info.mNumFailed = c.getInt(c.getColumnIndexOrThrow(Downloads.COLUMN_NUM_FAILED));
        info.mUserAgent = string(c, Downloads.COLUMN_USER_AGENT);
        info.mTotalBytes = c.getLong(c.getColumnIndexOrThrow(Downloads.COLUMN_TOTAL_BYTES));
        info.mCurrentBytes = c.getLong(c.getColumnIndexOrThrow(Downloads.COLUMN_CURRENT_BYTES));
        info.mETag = string(c, Downloads.COLUMN_ETAG);
        info.mTitle = string(c, Downloads.COLUMN_TITLE);
        info.mDeleted = c.getInt(c.getColumnIndexOrThrow(Downloads.COLUMN_DELETED)) == 1;
        info.mGameId = string(c, Downloads.COLUMN_GAMEID);
        info.mGameName = string(c, Downloads.COLUMN_GAMENAME);
        info.mIcon = string(c, Downloads.COLUMN_ICON);
        info.mPackageName = string(c, Downloads.COLUMN_PACKAGENAME);
        info.mEmulatorType = string(c, Downloads.COLUMN_EMULATORTYPE);
        return info;
    }

    private static String string(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * A row the service should fetch now: waiting, not paused by the user, not deleted.
     */
    public boolean isReadyToStart() {
        return !mDeleted && mControl == Downloads.CONTROL_RUN
                && (mStatus == Downloads.STATUS_PENDING || mStatus == Downloads.STATUS_RUNNING
                || mStatus == Downloads.STATUS_WAITING_TO_RETRY || mStatus == Downloads.STATUS_WAITING_FOR_NETWORK);
    }
}
