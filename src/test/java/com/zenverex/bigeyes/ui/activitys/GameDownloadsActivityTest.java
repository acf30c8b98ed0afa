/*
 * Exercises downloads end to end through the screens. A detail-page download shows its progress in
 * the button, a notification and the download list. The list pauses a download, resumes it after
 * the mobile-network question, retries a failed row and deletes a running one. Failed rows that
 * carry a share link are retried as well. DownloadTestSupport resets shared state before each test
 * and delivers the services the app starts, while AppStoreServer's chunk delay sets how long a
 * transfer stays running. openDownloadsFromSettings reaches the list through MainActivity's
 * button, and positionOf finds a row by its shown name.
 */
package com.zenverex.bigeyes.ui.activitys;

import static com.zenverex.bigeyes.providers.downloads.DownloadTestSupport.rawStatus;
import static com.zenverex.bigeyes.providers.downloads.DownloadTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenverex.bigeyes.MainActivity;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.CommonActivity;
import com.zenverex.bigeyes.providers.DownloadManager;
import com.zenverex.bigeyes.providers.downloads.DownloadTestSupport;
import com.zenverex.bigeyes.providers.downloads.Downloads;
import com.zenverex.bigeyes.ui.fragments.GameDetailFragment;
import com.zenverex.bigeyes.ui.views.DownloadProgressButton;
import com.zenverex.sdk.utils.DldDataConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import stubs.server.AppStoreServer;

/**
 * Downloads started from the game screens, and the download list's actions on them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadsActivityTest {

    @Before
    public void setUp() {
        DownloadTestSupport.reset();
    }

    @After
    public void tearDown() {
        DownloadTestSupport.finish();
    }

    /**
     * Goes through the button as a user would and checks that the intent targets
     * GameDownloadsActivity before building it.
     */
    private static GameDownloadsActivity openDownloadsFromSettings(MainActivity main) {
        main.findViewById(R.id.btnDownloadingGame).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GameDownloadsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GameDownloadsActivity.class, intent).setup().get();
    }

    @Test
    public void detailDownloadShowsProgressInButtonAndNotificationAndListsTheRow() throws Exception {
        // A 250 ms pause between served chunks keeps the transfer running long enough to see
        // partial progress.
        AppStoreServer.setChunkDelayMs(250);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the list is open (and empty) before the download starts
        GameDownloadsActivity downloads = openDownloadsFromSettings(main);
        ListView list = downloads.findViewById(R.id.mListView);
        assertEquals(0, list.getAdapter().getCount());
        GameDetailFragment.start(main, "104");
        // The detail screen is a CommonActivity built from the intent GameDetailFragment.start
        // recorded for game 104.
        Activity detail = Robolectric.buildActivity(CommonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View root = detail.getWindow().getDecorView();
        // The name is filled once the game's details have loaded in the background.
        waitUntil(() -> ((TextView) root.findViewById(R.id.tvName)).getText().length() > 0);

        DownloadProgressButton button = root.findViewById(R.id.btnDownlaod);
        button.performClick();
        // Matches one or two digits from 1 to 99 followed by %, e.g. "7%" or "42%", so 0% and 100%
        // do not count as mid-download.
        waitUntil(() -> button.getText().toString().matches("[1-9][0-9]?%"));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());

        // The list was opened before the download began, so this shows it picks up the new row by
        // itself.
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("Racer Portable", ((TextView) item.findViewById(R.id.task_name_tv)).getText().toString());
        // the row's status button has room for its longest label
        View status = list.getChildAt(0).findViewById(R.id.task_action_btn);
        // mTextPaint is read by reflection to measure the running label against the laid-out width
        // of the first row's status button.
        android.graphics.Paint label = org.robolectric.util.ReflectionHelpers.getField(status, "mTextPaint");
        assertTrue(label.measureText(detail.getString(R.string.download_running)) <= status.getWidth());

        // Removing the delay lets the rest of the file arrive quickly.
        AppStoreServer.setChunkDelayMs(0);
        // the row goes on the install thread; the button hears of it through the main looper
        waitUntil(() -> rawStatus("104") == -1 && detail.getString(R.string.download_success).equals(button.getText().toString()));
        // unpacked into the game folder by InstallService, and one of "my games"
        assertEquals(52000, new File(DldDataConfig.getWorkpath(detail), "Roms/PSP/104/104_A.cso").length());
        assertTrue(new com.zenverex.bigeyes.dao.MyGameDao(detail).isMyGame("104"));
    }

    @Test
    public void listPausesResumesAfterTheMobileQuestionRetriesAndDeletes() throws Exception {
        // A one-second chunk delay keeps 105 running while the list is opened and the download
        // paused.
        AppStoreServer.setChunkDelayMs(1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        // The download is queued through DownloadManager directly, without any screen; its row id
        // is kept for a check at the end.
        DownloadManager dm = new DownloadManager(app.getContentResolver(), app.getPackageName());
        File folder = new File(DldDataConfig.getWorkpath(app), "Roms/FC/105");
        long id = dm.enqueue(new DownloadManager.Request(android.net.Uri.parse(AppStoreServer.BASE + "/files/105/105.zip"))
                .setGameid("105").setGamename("Plumber Bros").setIcon(AppStoreServer.BASE + "/img/icon_105.png").setTitle("105.zip").setEmulatorType("FC")
                .setDestinationUri(android.net.Uri.fromFile(folder)));
        // Once the row is running, the list's first row is this download and its button pauses it.
        waitUntil(() -> rawStatus("105") == Downloads.STATUS_RUNNING);

        GameDownloadsActivity downloads = openDownloadsFromSettings(main);
        ListView list = downloads.findViewById(R.id.mListView);
        // pause
        list.getAdapter().getView(0, null, list).findViewById(R.id.task_action_btn).performClick();
        waitUntil(() -> rawStatus("105") == Downloads.STATUS_PAUSED_BY_APP);
        // The adapter's items are cursor rows; the status they show is checked as the raw value
        // 13.
        android.database.Cursor shown = (android.database.Cursor) list.getAdapter().getItem(0);
        assertEquals(13, shown.getInt(shown.getColumnIndexOrThrow("status")));

        // resume on a mobile network: the screen asks first
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network as the active one makes resuming ask first.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        list.getAdapter().getView(0, null, list).findViewById(R.id.task_action_btn).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(ask);
        // The row stays paused while the question is open.
        assertEquals(Downloads.STATUS_PAUSED_BY_APP, rawStatus("105"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStoreServer.setChunkDelayMs(0);
        // Accepts either a finished row that was removed or one whose status is at or above
        // STATUS_INSTALL.
        waitUntil(() -> rawStatus("105") == -1 || rawStatus("105") >= Downloads.STATUS_INSTALL);

        // a failed row: retry fetches it again
        long failed = dm.enqueue(new DownloadManager.Request(android.net.Uri.parse(AppStoreServer.BASE + "/files/106/missing.zip"))
                .setGameid("106").setGamename("Castle Quest").setIcon(AppStoreServer.BASE + "/img/icon_106.png").setTitle("106.zip").setEmulatorType("SFC")
                .setDestinationUri(android.net.Uri.fromFile(new File(DldDataConfig.getWorkpath(app), "Roms/SFC/106"))));
        waitUntil(() -> rawStatus("106") == 404);
        // Pointing the failed row's uri at a served file through the provider, by its row id, lets
        // the retry succeed.
        ContentValues fixed = new ContentValues();
        fixed.put("uri", AppStoreServer.BASE + "/files/106/106.zip");
        app.getContentResolver().update(android.content.ContentUris.withAppendedId(Downloads.CONTENT_URI, failed), fixed, null, null);
        // Rows are found by name because the list now holds several downloads.
        int row = positionOf(list, "Castle Quest");
        list.getAdapter().getView(row, null, list).findViewById(R.id.task_action_btn).performClick();
        AlertDialog failedDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The retry runs only after the dialog is confirmed.
        failedDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rawStatus("106") == -1);

        // delete a running arcade download, saved straight into Roms/ARCADE: its row and partial file go
        AppStoreServer.setChunkDelayMs(1000);
        // An ARCADE download's destination is the Roms/ARCADE folder itself, so the partial file
        // is mslug.zip there rather than in a per-game folder.
        final File partial = new File(DldDataConfig.getWorkpath(app), "Roms/ARCADE/mslug.zip");
        dm.enqueue(new DownloadManager.Request(android.net.Uri.parse(AppStoreServer.BASE + "/files/101/mslug.zip"))
                .setGameid("101").setGamename("Metal Soldier").setIcon(AppStoreServer.BASE + "/img/icon_101.png").setTitle("mslug.zip").setEmulatorType("ARCADE")
                .setDestinationUri(android.net.Uri.fromFile(partial.getParentFile())));
        // Deletion is tested on a transfer that has already written bytes, so there is a file to
        // remove.
        waitUntil(() -> rawStatus("101") == Downloads.STATUS_RUNNING && partial.length() > 0);
        int del = positionOf(list, "Metal Soldier");
        list.getAdapter().getView(del, null, list).findViewById(R.id.btnDel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rawStatus("101") == -1);
        // Deleting the row also removes the partial file.
        assertFalse(partial.exists());
        // enqueue returned a positive row id for the first request.
        assertTrue(id > 0);
    }

    @Test
    public void failedCloudRowsAreRetriedWithTheirRefreshedLinks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        ContentValues weiyun = new ContentValues();
        // expired.zip is not served, so the first fetch fails with 404, and success after the
        // retry shows that the link was refreshed from the row's share URL.
        weiyun.put("uri", AppStoreServer.BASE + "/files/107/expired.zip");
        weiyun.put("hint", android.net.Uri.fromFile(new File(DldDataConfig.getWorkpath(app), "Roms/GBA/107")).toString());
        weiyun.put("title", "107.zip");
        weiyun.put("gameid", "107");
        weiyun.put("gamename", "Pocket Monsters Shooter");
        weiyun.put("emulatortype", "GBA");
        weiyun.put("download_choose", "weiyun");
        weiyun.put("weiyunurl", AppStoreServer.weiyunShareUrl("107"));
        app.getContentResolver().insert(Downloads.CONTENT_URI, weiyun);
        // Copies every value of the first row, weiyunurl included, then overrides the rest for
        // game 108 with download_choose baidu.
        ContentValues baidu = new ContentValues(weiyun);
        baidu.put("uri", AppStoreServer.BASE + "/files/108/expired.zip");
        baidu.put("hint", android.net.Uri.fromFile(new File(DldDataConfig.getWorkpath(app), "Roms/MD/108")).toString());
        baidu.put("title", "108.zip");
        baidu.put("gameid", "108");
        baidu.put("gamename", "Hedgehog Dash");
        baidu.put("emulatortype", "MD");
        baidu.put("download_choose", "baidu");
        baidu.put("baiduurl", AppStoreServer.baiduShareUrl("108"));
        app.getContentResolver().insert(Downloads.CONTENT_URI, baidu);
        waitUntil(() -> rawStatus("107") == 404 && rawStatus("108") == 404);

        GameDownloadsActivity downloads = openDownloadsFromSettings(main);
        ListView list = downloads.findViewById(R.id.mListView);
        // Tapping a failed row opens a confirm dialog, which is accepted below.
        list.getAdapter().getView(positionOf(list, "Pocket Monsters Shooter"), null, list).findViewById(R.id.task_action_btn).performClick();
        // the list draws its other row while the dialog is open
        positionOf(list, "Hedgehog Dash");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With row 107 gone and the game in my games, the retry succeeded with the refreshed link.
        waitUntil(() -> rawStatus("107") == -1);
        assertTrue(new com.zenverex.bigeyes.dao.MyGameDao(app).isMyGame("107"));

        // Baidu asks for the code in its picture first
        list.getAdapter().getView(positionOf(list, "Hedgehog Dash"), null, list).findViewById(R.id.task_action_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The code prompt opens asynchronously, so the test waits for popupWindow2 to show.
        waitUntil(() -> downloads.popupWindow2 != null && downloads.popupWindow2.isShowing());
        View popup = downloads.popupWindow2.getContentView();
        ((android.widget.EditText) popup.findViewById(R.id.baiducode)).setText(AppStoreServer.captchaFor(AppStoreServer.lastCaptchaToken()));
        // The code typed is AppStoreServer's answer for the last picture it served, looked up by
        // its token.
        popup.findViewById(R.id.codebutton).performClick();
        waitUntil(() -> rawStatus("108") == -1);
        // Submitting the right code closes the prompt.
        assertFalse(downloads.popupWindow2.isShowing());
        assertTrue(new com.zenverex.bigeyes.dao.MyGameDao(app).isMyGame("108"));
    }

    /**
     * Renders each row through the adapter and matches task_name_tv, throwing an AssertionError
     * naming the game when no row matches.
     */
    private static int positionOf(ListView list, String name) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) v.findViewById(R.id.task_name_tv)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
