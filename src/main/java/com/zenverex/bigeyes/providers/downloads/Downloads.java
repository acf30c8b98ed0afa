/*
 * Gathers the constants that address the download rows and name their columns, control flags,
 * visibility modes and status codes, plus range checks that sort a status code into success,
 * error, client error or finished. Statuses below 200 are in-progress states, and the checks treat
 * them as unfinished. The class only holds constants and static methods and is never instantiated.
 */
package com.zenverex.bigeyes.providers.downloads;

import android.net.Uri;

/**
 * Contract of the app's download provider: its content URIs, the raw columns of a download row
 * and the raw status codes (AOSP style, plus 197 "downloaded, ready to unpack" and 198
 * "unpacking").
 */
public final class Downloads {

    /**
     * Both content URIs below are built from this authority, so a change here changes both of
     * them.
     */
    public static final String AUTHORITY = "com.zenverex.bigeyes.downloads";

    /**
     * The rows of this app's downloads.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/my_downloads");

    /**
     * Every row, for the callers allowed to see them all.
     */
    public static final Uri ALL_DOWNLOADS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/all_downloads");

    /**
     * Column names as stored in a download row; queries and inserts against the URIs above use
     * these keys.
     */
    public static final String _ID = "_id";
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_FILELIST = "filelist";
    public static final String COLUMN_FILE_NAME_HINT = "hint";
    public static final String _DATA = "_data";
    public static final String COLUMN_MIME_TYPE = "mimetype";
    public static final String COLUMN_VISIBILITY = "visibility";
    public static final String COLUMN_CONTROL = "control";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_ERROR_MSG = "errorMsg";
    public static final String COLUMN_NUM_FAILED = "numfailed";
    public static final String COLUMN_LAST_MODIFICATION = "lastmod";
    public static final String COLUMN_USER_AGENT = "useragent";
    public static final String COLUMN_TOTAL_BYTES = "total_bytes";
    public static final String COLUMN_CURRENT_BYTES = "current_bytes";
    public static final String COLUMN_SPEED = "speed";
    public static final String COLUMN_ETAG = "etag";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DELETED = "deleted";
    public static final String COLUMN_GAMEID = "gameid";
    public static final String COLUMN_GAMENAME = "gamename";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_PACKAGENAME = "packagename";
    public static final String COLUMN_EMULATORTYPE = "emulatortype";
    public static final String COLUMN_ONZIPSIZE = "onzipsize";
    public static final String COLUMN_DOWNLOAD_CHOOSE = "download_choose";
    public static final String COLUMN_BAIDUURL = "baiduurl";
    public static final String COLUMN_WEIYUNURL = "weiyunurl";

    /**
     * Values of COLUMN_CONTROL: 0 lets the download run and 1 holds it paused.
     */
    public static final int CONTROL_RUN = 0;
    public static final int CONTROL_PAUSED = 1;

    /**
     * Values of COLUMN_VISIBILITY.
     */
    public static final int VISIBILITY_VISIBLE = 0;
    public static final int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;
    public static final int VISIBILITY_HIDDEN = 2;

    /**
     * Codes 190 to 198 are all below 200, so every check below treats them as unfinished, 197 and
     * 198 included.
     */
    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_PAUSED_BY_APP = 193;
    public static final int STATUS_WAITING_TO_RETRY = 194;
    public static final int STATUS_WAITING_FOR_NETWORK = 195;
    public static final int STATUS_QUEUED_FOR_WIFI = 196;
    public static final int STATUS_INSTALL = 197;
    public static final int STATUS_INSTALLING = 198;
    /**
     * Only 200 falls in the success range. Every error code defined from here on lies in 400 to
     * 499, so each passes both isStatusError and isStatusClientError.
     */
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_BAD_REQUEST = 400;
    public static final int STATUS_NOT_ACCEPTABLE = 406;
    public static final int STATUS_LENGTH_REQUIRED = 411;
    public static final int STATUS_PRECONDITION_FAILED = 412;
    public static final int STATUS_FILE_ALREADY_EXISTS_ERROR = 488;
    public static final int STATUS_CANNOT_RESUME = 489;
    public static final int STATUS_CANCELED = 490;
    public static final int STATUS_UNKNOWN_ERROR = 491;
    public static final int STATUS_FILE_ERROR = 492;
    public static final int STATUS_UNHANDLED_REDIRECT = 493;
    public static final int STATUS_UNHANDLED_HTTP_CODE = 494;
    public static final int STATUS_HTTP_DATA_ERROR = 495;
    public static final int STATUS_HTTP_EXCEPTION = 496;
    public static final int STATUS_TOO_MANY_REDIRECTS = 497;
    public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 498;
    public static final int STATUS_DEVICE_NOT_FOUND_ERROR = 499;

    /**
     * Private so the class cannot be instantiated.
     */
    private Downloads() {
    }

    /**
     * Covers 400 through 599 inclusive: 499 gives true, 600 gives false.
     */
    public static boolean isStatusError(int status) {
        return status >= 400 && status < 600;
    }

    /**
     * Narrower than isStatusError: 496 gives true, but a 5xx value such as 503 gives false here
     * and true there.
     */
    public static boolean isStatusClientError(int status) {
        return status >= 400 && status < 500;
    }

    /**
     * Any 2xx counts, not just STATUS_SUCCESS, so 206 also passes.
     */
    public static boolean isStatusSuccess(int status) {
        return status >= 200 && status < 300;
    }

    /**
     * True for a finished download, whether it succeeded or failed. For example, 490 (canceled)
     * gives true, while 197 (STATUS_INSTALL) and 192 (running) give false.
     */
    public static boolean isStatusCompleted(int status) {
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }
}
