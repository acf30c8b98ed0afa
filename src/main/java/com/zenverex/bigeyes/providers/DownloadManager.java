/*
 * Wraps a ContentResolver around the download provider. enqueue turns a Request into a new pending
 * row. The pause, resume, restart, delete-mark and remove operations are updates or deletes
 * filtered by an id IN (...) clause. query wraps its rows in CursorTranslator, which appends
 * computed public columns and maps raw status codes through AppOperator.translateStatus. mBaseUri,
 * chosen by setAccessAllDownloads, is the target of every call except enqueue, which always
 * inserts into Downloads.CONTENT_URI.
 */
package com.zenverex.bigeyes.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import com.zenverex.bigeyes.providers.downloads.Downloads;
import com.zenverex.sdk.appstore.impl.AppOperator;

import java.io.File;

/**
 * The app's download manager (after the platform's, with game columns): enqueues download rows in
 * the download provider, pauses, resumes, restarts and removes them, and queries them with the
 * status translated into the app's states (11 waiting, 12 running, 13 paused, 14 done, 15 failed,
 * 17 ready to unpack, 18 unpacking).
 */
public class DownloadManager {

    /**
     * This is the same action string as the platform's download-complete broadcast.
     */
    public static final String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";
    public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";

    public static final String COLUMN_ID = Downloads._ID;
    public static final String COLUMN_STATUS = Downloads.COLUMN_STATUS;
    /**
     * The provider has no columns named reason, local_uri, media_type, total_size or bytes_so_far.
     * CursorTranslator appends them after the provider's own columns and computes them per row.
     */
    public static final String COLUMN_REASON = "reason";
    public static final String COLUMN_LOCAL_URI = "local_uri";
    public static final String COLUMN_MEDIA_TYPE = "media_type";
    public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
    public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";

    /** Paused reasons, as the platform's. */
    public static final int PAUSED_WAITING_TO_RETRY = 1;
    public static final int PAUSED_WAITING_FOR_NETWORK = 2;
    public static final int PAUSED_QUEUED_FOR_WIFI = 3;
    public static final int PAUSED_UNKNOWN = 4;

    /** Error reasons, as the platform's. */
    public static final int ERROR_UNKNOWN = 1000;
    public static final int ERROR_FILE_ERROR = 1001;
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    public static final int ERROR_HTTP_DATA_ERROR = 1004;
    public static final int ERROR_TOO_MANY_REDIRECTS = 1005;
    public static final int ERROR_INSUFFICIENT_SPACE = 1006;
    public static final int ERROR_DEVICE_NOT_FOUND = 1007;
    public static final int ERROR_CANNOT_RESUME = 1008;
    public static final int ERROR_FILE_ALREADY_EXISTS = 1009;

    private ContentResolver mResolver;
    private String mPackageName;
    /**
     * Every query, update and delete goes to this URI. It starts as the app's own download view.
     */
    private Uri mBaseUri = Downloads.CONTENT_URI;

    public DownloadManager(ContentResolver resolver, String packageName) {
        mResolver = resolver;
        mPackageName = packageName;
    }

    /**
     * Only later calls are affected. Cursors already returned keep the rows they were queried
     * with.
     */
    public void setAccessAllDownloads(boolean accessAllDownloads) {
        mBaseUri = accessAllDownloads ? Downloads.ALL_DOWNLOADS_CONTENT_URI : Downloads.CONTENT_URI;
    }

    /**
     * One file to download, with the game it belongs to.
     */
    public static class Request {
        /**
         * This is the required source address. The constructor rejects null, so toContentValues
         * can call toString on it without a check.
         */
        private Uri mUri;
        /**
         * This value is stored in the file name hint column, not as a finished path.
         */
        private Uri mDestinationUri;
        private String mGameid;
        private String mGamename;
        private String mTitle;
        private String mIcon;
        private String mPackagename;
        private String mEmulatorType;
        private String mOnZipSize;
        /**
         * The list of alternative addresses is stored as one string.
         */
        private String mFilelist;
        private String mDownloadChoose;
        private String mBaiduurl;
        private String mWeiyunurl;
        private String mUserAgent;

        public Request(Uri uri) {
            if (uri == null) {
                throw new NullPointerException();
            }
            mUri = uri;
        }

        /**
         * The folder the file is saved in; the file takes the title as its name.
         */
        public Request setDestinationUri(Uri uri) {
            mDestinationUri = uri;
            return this;
        }

        public Request setGameid(String gameid) {
            mGameid = gameid;
            return this;
        }

        public Request setGamename(String gamename) {
            mGamename = gamename;
            return this;
        }

        public Request setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Request setIcon(String icon) {
            mIcon = icon;
            return this;
        }

        public Request setPackagename(String packagename) {
            mPackagename = packagename;
            return this;
        }

        public Request setEmulatorType(String emulatorType) {
            mEmulatorType = emulatorType;
            return this;
        }

        /**
         * Size of the unpacked game.
         */
        public Request setOnZipSize(String onZipSize) {
            mOnZipSize = onZipSize;
            return this;
        }

        /**
         * Comma-separated addresses of the same file, tried in turn when one fails.
         */
        public Request setFilelist(String filelist) {
            mFilelist = filelist;
            return this;
        }

        public Request setDownload_choose(String downloadChoose) {
            mDownloadChoose = downloadChoose;
            return this;
        }

        public Request setDownload_baiduurl(String baiduurl) {
            mBaiduurl = baiduurl;
            return this;
        }

        public Request setDownload_weiyunurl(String weiyunurl) {
            mWeiyunurl = weiyunurl;
            return this;
        }

        public Request setUserAgent(String userAgent) {
            mUserAgent = userAgent;
            return this;
        }

        /**
         * Builds the row that enqueue inserts. Each new row starts as pending with control set to
         * run, so the download service may start it right away. Null strings are stored as NULL
         * columns. The icon is the exception: it is left out, so that column keeps its default.
         */
        ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(Downloads.COLUMN_URI, mUri.toString());
            if (mDestinationUri != null) {
                values.put(Downloads.COLUMN_FILE_NAME_HINT, mDestinationUri.toString());
            }
            values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
            values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_RUN);
            values.put(Downloads.COLUMN_GAMEID, mGameid);
            values.put(Downloads.COLUMN_GAMENAME, mGamename);
            values.put(Downloads.COLUMN_TITLE, mTitle);
            if (mIcon != null) {
                // without one the row keeps an empty address (the update package has no icon)
                values.put(Downloads.COLUMN_ICON, mIcon);
            }
            values.put(Downloads.COLUMN_PACKAGENAME, mPackagename);
            values.put(Downloads.COLUMN_EMULATORTYPE, mEmulatorType);
            // Stored as a number through toLong.
            values.put(Downloads.COLUMN_ONZIPSIZE, toLong(mOnZipSize));
            values.put(Downloads.COLUMN_FILELIST, mFilelist);
            values.put(Downloads.COLUMN_DOWNLOAD_CHOOSE, mDownloadChoose);
            values.put(Downloads.COLUMN_BAIDUURL, mBaiduurl);
            values.put(Downloads.COLUMN_WEIYUNURL, mWeiyunurl);
            values.put(Downloads.COLUMN_USER_AGENT, mUserAgent);
            return values;
        }

        /**
         * Parses the size after trimming. For example, " 1048576 " gives 1048576, while null or
         * "12MB" gives 0 instead of throwing.
         */
        private static long toLong(String s) {
            try {
                return s == null ? 0 : Long.parseLong(s.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /**
     * Which rows query() returns and in what order.
     */
    public static class Query {
        public static final int ORDER_ASCENDING = 1;
        public static final int ORDER_DESCENDING = 2;

        private Integer mStatus;
        /**
         * By default, the row modified most recently comes first.
         */
        private String mOrderByColumn = Downloads.COLUMN_LAST_MODIFICATION;
        private int mOrderDirection = ORDER_DESCENDING;

        /**
         * The download list asks with 12 (the running state). Waiting, paused, failed, finished
         * and unpacking rows belong in that list as well, so the query keeps every row that is not
         * marked deleted whatever the value.
         */
        public Query setFilterByStatus(int status) {
            mStatus = status;
            return this;
        }

        /**
         * @param direction ORDER_ASCENDING (1) or ORDER_DESCENDING (2)
         */
        public Query orderBy(String column, int direction) {
            mOrderByColumn = column;
            mOrderDirection = direction;
            return this;
        }

        /**
         * Hides rows that markRowDeleted has flagged. Every other row passes, whatever its status.
         */
        String selection() {
            return Downloads.COLUMN_DELETED + " != 1";
        }

        /**
         * Any direction other than ORDER_ASCENDING sorts descending, so orderBy("title", 0) yields
         * "title DESC". The column name is placed into the SQL as given.
         */
        String sortOrder() {
            return mOrderByColumn + (mOrderDirection == ORDER_ASCENDING ? " ASC" : " DESC");
        }

    }

    /**
     * Returns the new row's id, read from the last path segment of the returned URI; for example,
     * .../42 gives 42. A null insert result gives -1. The insert always targets
     * Downloads.CONTENT_URI, whatever setAccessAllDownloads chose.
     */
    public long enqueue(Request request) {
        Uri downloadUri = mResolver.insert(Downloads.CONTENT_URI, request.toContentValues());
        return downloadUri == null ? -1 : Long.parseLong(downloadUri.getLastPathSegment());
    }

    /**
     * @param includeDeleted also rows marked deleted and waiting to be removed
     */
    public Cursor query(Query query, boolean includeDeleted) {
        // A null selection also returns rows flagged as deleted.
        String selection = includeDeleted ? null : query.selection();
        Cursor underlying = mResolver.query(mBaseUri, null, selection, null, query.sortOrder());
        // When the provider returns no cursor, the caller gets null rather than an empty
        // translator.
        if (underlying == null) {
            return null;
        }
        return new CursorTranslator(underlying, mBaseUri);
    }

    /**
     * Marks the rows deleted; the download service removes their partial files and the rows.
     */
    public int markRowDeleted(long... ids) {
        // An empty list would produce an id clause of " IN ()", so it is rejected before any
        // update.
        if (ids == null || ids.length == 0) {
            throw new IllegalArgumentException("input param 'ids' can't be null");
        }
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_DELETED, 1);
        // Returns the number of rows flagged. The rows and their files stay in place until they
        // are removed elsewhere.
        return mResolver.update(mBaseUri, values, whereIds(ids), null);
    }

    /**
     * Removes the rows at once.
     */
    public int remove(long... ids) {
        if (ids == null || ids.length == 0) {
            throw new IllegalArgumentException("input param 'ids' can't be null");
        }
        // Deletes the rows right away, with no deleted flag first. Returns the number of rows
        // deleted.
        return mResolver.delete(mBaseUri, whereIds(ids), null);
    }

    public void pauseDownload(long... ids) {
        // A single update sets status paused-by-app, control paused and speed 0. The id clause is
        // wrapped in parentheses so the AND status filter applies to all the ids together.
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PAUSED_BY_APP);
        values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_PAUSED);
        values.put(Downloads.COLUMN_SPEED, 0);
        // only a waiting or running row can be paused
        mResolver.update(mBaseUri, values, "(" + whereIds(ids) + ") AND " + Downloads.COLUMN_STATUS + " IN ("
                + Downloads.STATUS_PENDING + "," + Downloads.STATUS_RUNNING + "," + Downloads.STATUS_WAITING_TO_RETRY + ","
                + Downloads.STATUS_WAITING_FOR_NETWORK + "," + Downloads.STATUS_QUEUED_FOR_WIFI + ")", null);
    }

    /**
     * Lets a paused or failed row go on from where it stopped.
     */
    public void resumeDownload(long id) {
        // Addresses one row by its URI, with no status check. The status becomes pending whatever
        // it was. Current bytes are left unchanged, unlike in restartDownload.
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
        values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_RUN);
        mResolver.update(ContentUris.withAppendedId(mBaseUri, id), values, null, null);
    }

    /**
     * Fetches the rows again from the start.
     */
    public void restartDownload(long... ids) {
        // Partial files are deleted first. Each row's path and status are read, and the file is
        // removed unless the status counts as success, so a finished file stays on disk.
        Cursor cursor = mResolver.query(mBaseUri, new String[]{Downloads._DATA, Downloads.COLUMN_STATUS}, whereIds(ids), null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && !Downloads.isStatusSuccess(cursor.getInt(1))) {
                    new File(path).delete();
                }
            }
            cursor.close();
        }
        // Then progress is reset: current bytes 0, total -1, speed 0, ETag cleared, failure count
        // 0. The row is set back to pending with control run, so the service fetches it again.
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_CURRENT_BYTES, 0);
        values.put(Downloads.COLUMN_TOTAL_BYTES, -1);
        values.put(Downloads.COLUMN_SPEED, 0);
        values.putNull(Downloads.COLUMN_ETAG);
        values.put(Downloads.COLUMN_NUM_FAILED, 0);
        values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_RUN);
        values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
        mResolver.update(mBaseUri, values, whereIds(ids), null);
    }

    /**
     * Builds the id column name followed by " IN (...)". For example, {3, 7} gives " IN (3,7)"
     * after the column name, and an empty array gives " IN ()".
     */
    private static String whereIds(long[] ids) {
        StringBuilder sb = new StringBuilder(Downloads._ID).append(" IN (");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(ids[i]);
        }
        return sb.append(')').toString();
    }

    /**
     * Shows the provider's rows with the public columns: status translated into the app's states,
     * reason, local_uri, media_type, total_size and bytes_so_far; every other column as it is.
     */
    public static class CursorTranslator extends CursorWrapper {
        /**
         * The order of this array fixes the extra indices. reason is at mBaseCount, and
         * bytes_so_far is at mBaseCount + 4.
         */
        private static final String[] EXTRA_COLUMNS = {COLUMN_REASON, COLUMN_LOCAL_URI, COLUMN_MEDIA_TYPE,
                COLUMN_TOTAL_SIZE_BYTES, COLUMN_BYTES_DOWNLOADED_SO_FAR};
        private final Uri mBaseUri;
        private final int mBaseCount;
        /**
         * The provider's status column is read raw through super and returned translated through
         * this class.
         */
        private final int mStatusIndex;

        public CursorTranslator(Cursor cursor, Uri baseUri) {
            super(cursor);
            mBaseUri = baseUri;
            mBaseCount = cursor.getColumnCount();
            mStatusIndex = cursor.getColumnIndex(Downloads.COLUMN_STATUS);
        }

        @Override
        public int getColumnCount() {
            // For example, a provider cursor with 20 columns reports 25, and the extras take
            // indices 20 to 24.
            return mBaseCount + EXTRA_COLUMNS.length;
        }

        @Override
        public String[] getColumnNames() {
            String[] names = new String[getColumnCount()];
            System.arraycopy(super.getColumnNames(), 0, names, 0, mBaseCount);
            System.arraycopy(EXTRA_COLUMNS, 0, names, mBaseCount, EXTRA_COLUMNS.length);
            return names;
        }

        /**
         * Extras are checked first, so an extra name hides a provider column with the same name.
         */
        @Override
        public int getColumnIndex(String columnName) {
            for (int i = 0; i < EXTRA_COLUMNS.length; i++) {
                if (EXTRA_COLUMNS[i].equals(columnName)) {
                    return mBaseCount + i;
                }
            }
            return super.getColumnIndex(columnName);
        }

        /**
         * Needed because CursorWrapper's version asks only the wrapped cursor, which knows none of
         * the extras.
         */
        @Override
        public int getColumnIndexOrThrow(String columnName) {
            int index = getColumnIndex(columnName);
            if (index == -1) {
                throw new IllegalArgumentException("No such column: " + columnName);
            }
            return index;
        }

        @Override
        public String getColumnName(int columnIndex) {
            // Indices past the provider's columns map to extras by offset. With 20 base columns,
            // index 21 is local_uri.
            return columnIndex >= mBaseCount ? EXTRA_COLUMNS[columnIndex - mBaseCount] : super.getColumnName(columnIndex);
        }

        @Override
        public int getType(int columnIndex) {
            // The translated status is always reported as an integer, whatever type the provider
            // gives.
            if (columnIndex == mStatusIndex) {
                return FIELD_TYPE_INTEGER;
            }
            switch (extra(columnIndex)) {
                case COLUMN_REASON:
                case COLUMN_TOTAL_SIZE_BYTES:
                case COLUMN_BYTES_DOWNLOADED_SO_FAR:
                    return FIELD_TYPE_INTEGER;
                case COLUMN_LOCAL_URI:
                case COLUMN_MEDIA_TYPE:
                    // These two extras report null or string according to the current row's value.
                    return getString(columnIndex) == null ? FIELD_TYPE_NULL : FIELD_TYPE_STRING;
                default:
                    return super.getType(columnIndex);
            }
        }

        @Override
        public boolean isNull(int columnIndex) {
            // Extras are null only when getType says so, which means reason, total_size and
            // bytes_so_far are never null. Base columns, including status, go to the provider.
            if (columnIndex >= mBaseCount) {
                return getType(columnIndex) == FIELD_TYPE_NULL;
            }
            return super.isNull(columnIndex);
        }

        @Override
        public int getInt(int columnIndex) {
            // getInt and getShort narrow getLong, so the status translation and the extras apply
            // to every integer getter.
            return (int) getLong(columnIndex);
        }

        @Override
        public short getShort(int columnIndex) {
            return (short) getLong(columnIndex);
        }

        @Override
        public long getLong(int columnIndex) {
            if (columnIndex == mStatusIndex) {
                // The raw provider status is read and translated. For a finished row, the result
                // is 14.
                return translateStatus(super.getInt(mStatusIndex));
            }
            switch (extra(columnIndex)) {
                case COLUMN_REASON:
                    // The reason is derived from the raw status, not the translated one, because
                    // the raw value tells the causes apart.
                    return getReason(super.getInt(mStatusIndex));
                case COLUMN_TOTAL_SIZE_BYTES:
                    // The total size is read from the provider's total-bytes column, which is
                    // looked up by name on the wrapped cursor.
                    return super.getLong(getWrappedCursor().getColumnIndex(Downloads.COLUMN_TOTAL_BYTES));
                case COLUMN_BYTES_DOWNLOADED_SO_FAR:
                    return super.getLong(getWrappedCursor().getColumnIndex(Downloads.COLUMN_CURRENT_BYTES));
                case COLUMN_LOCAL_URI:
                case COLUMN_MEDIA_TYPE:
                    // Read as numbers, the string extras give 0.
                    return 0;
                default:
                    return super.getLong(columnIndex);
            }
        }

        @Override
        public String getString(int columnIndex) {
            if (columnIndex == mStatusIndex) {
                // The status is returned as decimal text of the translated value, for example "13"
                // for a paused row.
                return String.valueOf(getLong(columnIndex));
            }
            switch (extra(columnIndex)) {
                case COLUMN_LOCAL_URI: {
                    String path = super.getString(getWrappedCursor().getColumnIndex(Downloads._DATA));
                    return path == null ? null : Uri.fromFile(new File(path)).toString();
                }
                case COLUMN_MEDIA_TYPE:
                    return super.getString(getWrappedCursor().getColumnIndex(Downloads.COLUMN_MIME_TYPE));
                // An empty name marks a provider column (see extra), so its text passes through
                // unchanged.
                case "":
                    return super.getString(columnIndex);
                default:
                    // The reason, total_size and bytes_so_far extras are returned as decimal text
                    // of their numeric values.
                    return String.valueOf(getLong(columnIndex));
            }
        }

        private String extra(int columnIndex) {
            // Returns "" for provider columns, which the switches treat as the case of a column
            // with no translation.
            return columnIndex >= mBaseCount ? EXTRA_COLUMNS[columnIndex - mBaseCount] : "";
        }

        /**
         * The app's state for a raw status (same mapping as AppOperator.translateStatus).
         */
        public static int translateStatus(int status) {
            return AppOperator.translateStatus(status);
        }

        private static long getReason(int status) {
            // A failed state (15) gives an error code, a paused state (13) gives a paused reason,
            // and every other state gives 0.
            switch (translateStatus(status)) {
                case 15:
                    return getErrorCode(status);
                case 13:
                    return getPausedReason(status);
                default:
                    return 0;
            }
        }

        private static long getPausedReason(int status) {
            // Raw statuses not listed here, such as paused by the app, give PAUSED_UNKNOWN (4).
            switch (status) {
                case Downloads.STATUS_WAITING_TO_RETRY:
                    return PAUSED_WAITING_TO_RETRY;
                case Downloads.STATUS_WAITING_FOR_NETWORK:
                    return PAUSED_WAITING_FOR_NETWORK;
                case Downloads.STATUS_QUEUED_FOR_WIFI:
                    return PAUSED_QUEUED_FOR_WIFI;
                default:
                    return PAUSED_UNKNOWN;
            }
        }

        private static long getErrorCode(int status) {
            // Codes 400 to 487 and 500 to 599 are returned as they are, so 404 gives 404. Statuses
            // such as 488 or 492 go to the switch below.
            if ((400 <= status && status < 488) || (500 <= status && status < 600)) {
                // the HTTP status code itself
                return status;
            }
            switch (status) {
                case Downloads.STATUS_FILE_ERROR:
                    return ERROR_FILE_ERROR;
                case Downloads.STATUS_UNHANDLED_HTTP_CODE:
                case Downloads.STATUS_UNHANDLED_REDIRECT:
                    return ERROR_UNHANDLED_HTTP_CODE;
                case Downloads.STATUS_HTTP_DATA_ERROR:
                    return ERROR_HTTP_DATA_ERROR;
                case Downloads.STATUS_TOO_MANY_REDIRECTS:
                    return ERROR_TOO_MANY_REDIRECTS;
                case Downloads.STATUS_INSUFFICIENT_SPACE_ERROR:
                    return ERROR_INSUFFICIENT_SPACE;
                case Downloads.STATUS_DEVICE_NOT_FOUND_ERROR:
                    return ERROR_DEVICE_NOT_FOUND;
                case Downloads.STATUS_CANNOT_RESUME:
                    return ERROR_CANNOT_RESUME;
                case Downloads.STATUS_FILE_ALREADY_EXISTS_ERROR:
                    return ERROR_FILE_ALREADY_EXISTS;
                default:
                    // Any failure status not listed above gives ERROR_UNKNOWN (1000).
                    return ERROR_UNKNOWN;
            }
        }
    }
}
