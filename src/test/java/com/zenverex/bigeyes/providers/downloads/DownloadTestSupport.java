package com.zenverex.bigeyes.providers.downloads;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.zenverex.bigeyes.dao.DbUtil;
import com.zenverex.bigeyes.providers.NotifyManager;
import com.zenverex.sdk.appstore.AppStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.AppStoreServer;

/**
 * Plays the system's part for the download tests: delivers the services the app starts, runs the
 * main looper, and waits for the download rows to reach a state.
 */
public final class DownloadTestSupport {

    private static ServiceController<DownloadService> downloadService;

    private DownloadTestSupport() {
    }

    /** Fresh process-wide singletons for a test (Robolectric keeps statics between tests). */
    public static void reset() {
        AppStoreServer.start();
        AppStoreServer.setChunkDelayMs(0);
        downloadService = null;
        // the app keeps one database open for the process: this test's own one from here on
        DbUtil.closeDb();
        ReflectionHelpers.setStaticField(AppStore.class, "sAppStore", null);
        if (ReflectionHelpers.getStaticField(NotifyManager.class, "notifyManager") != null) {
            NotifyManager.recycle();
        }
        // the application recycles it when it ends
        NotifyManager.getInstance();
    }

    /** Leaves nothing of the test to the next one: its database closed, files served at full speed. */
    public static void finish() {
        AppStoreServer.setChunkDelayMs(0);
        DbUtil.closeDb();
    }

    /** Starts each service the app asked for, as the system would. */
    public static void deliverStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (name.equals(DownloadService.class.getName())) {
                if (downloadService == null) {
                    downloadService = Robolectric.buildService(DownloadService.class, intent).create();
                }
                downloadService.withIntent(intent).startCommand(0, 1);
            } else if (name.equals(InstallService.class.getName())) {
                Robolectric.buildService(InstallService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Runs the app (services, main looper) until the condition holds, at most 20 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            deliverStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    /** The raw status of a game's row, or -1 when it has none. */
    public static int rawStatus(String gameId) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Downloads.CONTENT_URI, null,
                "gameid = ?", new String[]{gameId}, null);
        try {
            return c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow("status")) : -1;
        } finally {
            c.close();
        }
    }

    public static ContentValues row(String gameId) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Downloads.CONTENT_URI, null,
                "gameid = ?", new String[]{gameId}, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ContentValues v = new ContentValues();
            for (int i = 0; i < c.getColumnCount(); i++) {
                v.put(c.getColumnName(i), c.getString(i));
            }
            return v;
        } finally {
            c.close();
        }
    }
}
