package com.zenverex.bigeyes.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.zenverex.bigeyes.providers.NotifyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the download rows behind Downloads.CONTENT_URI and Downloads.ALL_DOWNLOADS_CONTENT_URI.
 * Every change is told to NotifyManager (per row) and to content observers, and wakes the
 * DownloadService when a row may have work to do.
 */
public class DownloadProvider extends ContentProvider {

    private static final String DB_NAME = "downloads.db";
    private static final int DB_VERSION = 1;
    static final String DB_TABLE = "downloads";

    private static final int MY_DOWNLOADS = 1;
    private static final int MY_DOWNLOADS_ID = 2;
    private static final int ALL_DOWNLOADS = 3;
    private static final int ALL_DOWNLOADS_ID = 4;

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(Downloads.AUTHORITY, "my_downloads", MY_DOWNLOADS);
        sURIMatcher.addURI(Downloads.AUTHORITY, "my_downloads/#", MY_DOWNLOADS_ID);
        sURIMatcher.addURI(Downloads.AUTHORITY, "all_downloads", ALL_DOWNLOADS);
        sURIMatcher.addURI(Downloads.AUTHORITY, "all_downloads/#", ALL_DOWNLOADS_ID);
    }

    private SQLiteOpenHelper mOpenHelper;

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + DB_TABLE + "("
                    + Downloads._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Downloads.COLUMN_URI + " TEXT,"
                    + Downloads.COLUMN_FILELIST + " TEXT,"
                    + Downloads.COLUMN_FILE_NAME_HINT + " TEXT,"
                    + Downloads._DATA + " TEXT,"
                    + Downloads.COLUMN_MIME_TYPE + " TEXT,"
                    + Downloads.COLUMN_VISIBILITY + " INTEGER NOT NULL DEFAULT 0,"
                    + Downloads.COLUMN_CONTROL + " INTEGER NOT NULL DEFAULT 0,"
                    + Downloads.COLUMN_STATUS + " INTEGER NOT NULL DEFAULT " + Downloads.STATUS_PENDING + ","
                    + Downloads.COLUMN_ERROR_MSG + " TEXT,"
                    + Downloads.COLUMN_NUM_FAILED + " INTEGER NOT NULL DEFAULT 0,"
                    + Downloads.COLUMN_LAST_MODIFICATION + " BIGINT,"
                    + Downloads.COLUMN_USER_AGENT + " TEXT,"
                    + Downloads.COLUMN_TOTAL_BYTES + " INTEGER NOT NULL DEFAULT -1,"
                    + Downloads.COLUMN_CURRENT_BYTES + " INTEGER NOT NULL DEFAULT 0,"
                    + Downloads.COLUMN_SPEED + " INTEGER NOT NULL DEFAULT 0,"
                    + Downloads.COLUMN_ETAG + " TEXT,"
                    + Downloads.COLUMN_TITLE + " TEXT,"
                    + Downloads.COLUMN_DELETED + " INTEGER NOT NULL DEFAULT 0,"
                    + Downloads.COLUMN_GAMEID + " TEXT,"
                    + Downloads.COLUMN_GAMENAME + " TEXT,"
                    + Downloads.COLUMN_ICON + " TEXT NOT NULL DEFAULT '',"
                    + Downloads.COLUMN_PACKAGENAME + " TEXT,"
                    + Downloads.COLUMN_EMULATORTYPE + " TEXT,"
                    + Downloads.COLUMN_ONZIPSIZE + " INTEGER NOT NULL DEFAULT 0,"
                    + Downloads.COLUMN_DOWNLOAD_CHOOSE + " TEXT,"
                    + Downloads.COLUMN_BAIDUURL + " TEXT,"
                    + Downloads.COLUMN_WEIYUNURL + " TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (sURIMatcher.match(uri)) {
            case MY_DOWNLOADS:
            case ALL_DOWNLOADS:
                return "vnd.android.cursor.dir/download";
            case MY_DOWNLOADS_ID:
            case ALL_DOWNLOADS_ID:
                return "vnd.android.cursor.item/download";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where = whereFor(uri, selection);
        Cursor cursor = mOpenHelper.getReadableDatabase().query(DB_TABLE, projection, where, selectionArgs,
                null, null, sortOrder);
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = sURIMatcher.match(uri);
        if (match != MY_DOWNLOADS && match != ALL_DOWNLOADS) {
            throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
        }
        ContentValues filtered = new ContentValues(values);
        filtered.put(Downloads.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        // The file is <destination folder>/<title> unless the caller names it.
        if (!filtered.containsKey(Downloads._DATA) && filtered.getAsString(Downloads.COLUMN_FILE_NAME_HINT) != null) {
            String folder = Uri.parse(filtered.getAsString(Downloads.COLUMN_FILE_NAME_HINT)).getPath();
            String title = filtered.getAsString(Downloads.COLUMN_TITLE);
            if (folder != null && !TextUtils.isEmpty(title)) {
                filtered.put(Downloads._DATA, new File(folder, title).getAbsolutePath());
            }
        }
        long rowId = mOpenHelper.getWritableDatabase().insert(DB_TABLE, null, filtered);
        if (rowId == -1) {
            return null;
        }
        Integer status = filtered.getAsInteger(Downloads.COLUMN_STATUS);
        notifyChanges(new long[]{rowId});
        if (status == null || status == Downloads.STATUS_PENDING) {
            wakeService();
        }
        return ContentUris.withAppendedId(Downloads.CONTENT_URI, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = whereFor(uri, selection);
        long[] ids = idsOf(where, selectionArgs);
        if (ids.length == 0) {
            return 0;
        }
        ContentValues filtered = new ContentValues(values);
        filtered.put(Downloads.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        int count = mOpenHelper.getWritableDatabase().update(DB_TABLE, filtered, where, selectionArgs);
        notifyChanges(ids);
        Integer status = values.getAsInteger(Downloads.COLUMN_STATUS);
        Integer control = values.getAsInteger(Downloads.COLUMN_CONTROL);
        Integer deleted = values.getAsInteger(Downloads.COLUMN_DELETED);
        // a row made pending, let run again or marked deleted has work for the service
        if ((status != null && status == Downloads.STATUS_PENDING)
                || (control != null && control == Downloads.CONTROL_RUN)
                || (deleted != null && deleted == 1)) {
            wakeService();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = whereFor(uri, selection);
        List<String> gameIds = new ArrayList<>();
        List<String> partialFiles = new ArrayList<>();
        Cursor c = mOpenHelper.getReadableDatabase().query(DB_TABLE, new String[]{Downloads.COLUMN_GAMEID,
                Downloads._DATA, Downloads.COLUMN_STATUS}, where, selectionArgs, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                gameIds.add(c.getString(0));
                // an unfinished or failed file goes with its row; a fetched one is the game (or being unpacked)
                if (c.getString(1) != null && (c.getInt(2) < Downloads.STATUS_INSTALL || Downloads.isStatusError(c.getInt(2)))) {
                    partialFiles.add(c.getString(1));
                }
            }
            c.close();
        }
        int count = mOpenHelper.getWritableDatabase().delete(DB_TABLE, where, selectionArgs);
        if (count > 0) {
            for (String path : partialFiles) {
                new File(path).delete();
            }
            for (String gameId : gameIds) {
                if (gameId != null) {
                    NotifyManager.getInstance().notifyDelete(gameId);
                }
            }
            getContext().getContentResolver().notifyChange(Downloads.CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(Downloads.ALL_DOWNLOADS_CONTENT_URI, null);
        }
        return count;
    }

    private String whereFor(Uri uri, String selection) {
        switch (sURIMatcher.match(uri)) {
            case MY_DOWNLOADS:
            case ALL_DOWNLOADS:
                return selection;
            case MY_DOWNLOADS_ID:
            case ALL_DOWNLOADS_ID:
                String byId = Downloads._ID + " = " + ContentUris.parseId(uri);
                return TextUtils.isEmpty(selection) ? byId : "(" + selection + ") AND " + byId;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private long[] idsOf(String where, String[] selectionArgs) {
        Cursor c = mOpenHelper.getReadableDatabase().query(DB_TABLE, new String[]{Downloads._ID},
                where, selectionArgs, null, null, null);
        long[] ids = new long[c == null ? 0 : c.getCount()];
        if (c != null) {
            for (int i = 0; c.moveToNext(); i++) {
                ids[i] = c.getLong(0);
            }
            c.close();
        }
        return ids;
    }

    private void notifyChanges(long[] ids) {
        for (long id : ids) {
            NotifyManager.getInstance().notify(ContentUris.withAppendedId(Downloads.CONTENT_URI, id));
        }
        getContext().getContentResolver().notifyChange(Downloads.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(Downloads.ALL_DOWNLOADS_CONTENT_URI, null);
    }

    private void wakeService() {
        getContext().startService(new Intent(getContext(), DownloadService.class));
    }
}
