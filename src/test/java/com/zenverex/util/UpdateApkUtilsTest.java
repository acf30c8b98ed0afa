/*
 * Robolectric tests of the update check button in the settings tab against the stub update server.
 * When the server offers a newer version, a dialog shows its notes, its download button saves the
 * apk under the package name, an install intent is started, and the finished row stays in the
 * download list where tapping it opens the file. When the installed version name already equals
 * the offered one, only a toast appears and no dialog stays open. DownloadTestSupport is reset
 * before and finished after each test.
 */
package com.zenverex.util;

import static com.zenverex.bigeyes.providers.downloads.DownloadTestSupport.rawStatus;
import static com.zenverex.bigeyes.providers.downloads.DownloadTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zenverex.bigeyes.MainActivity;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.providers.downloads.DownloadTestSupport;
import com.zenverex.sdk.utils.FileUtils;
import com.zenverex.sdk.utils.SPConfig;

import android.widget.ListView;

import com.zenverex.bigeyes.ui.activitys.GameDownloadsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The update check of the settings tab against the update server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateApkUtilsTest {

    @Before
    public void setUp() {
        DownloadTestSupport.reset();
    }

    @After
    public void tearDown() {
        DownloadTestSupport.finish();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnUpdateChecking).performClick();
        Dialog[] shown = new Dialog[1];
        // The array lets the polling lambda keep the dialog it found; the wait ends only once that
        // dialog shows and contains the notes view.
        waitUntil(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing()
                && shown[0].findViewById(R.id.update_content) != null);
        assertEquals("Faster downloads and new glasses.",
                ((TextView) shown[0].findViewById(R.id.update_content)).getText().toString());

        shown[0].findViewById(R.id.downbtn).performClick();
        // The apk is saved under the app's package name as its file name.
        File apk = new File(SPConfig.EMULATOR_SAVE_PATH, "com.zenverex.bigeyes");
        Intent[] started = new Intent[1];
        // The first activity started after the click is taken as the installer.
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Intent install = started[0];
        // The download row is keyed by the offered version name.
        assertEquals(200, rawStatus("9.9.0"));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // The file on disk must have the same MD5 as the server's update file for 9.9.0.
        assertEquals(stubs.server.AppStoreServer.md5Of(stubs.server.AppStoreServer.updateFile("9.9.0")), FileUtils.md5sum(apk));

        // the finished row stays in the download list, and tapping it opens the file
        main.findViewById(R.id.btnDownloadingGame).performClick();
        GameDownloadsActivity downloads = Robolectric.buildActivity(GameDownloadsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = downloads.findViewById(R.id.mListView);
        // getView builds the first row's view so its action button can be clicked without laying
        // out the list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.task_action_btn).performClick();
        Intent open = shadowOf(downloads).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.android.package-archive", open.getType());

    }

    @Test
    public void noNewerVersionIsSaid() throws Exception {
        // Sets the installed version to the one the server offers before MainActivity is built, so
        // no newer version exists.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "9.9.0";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnUpdateChecking).performClick();
        String none = main.getString(R.string.downloads_update_none);
        waitUntil(() -> none.equals(ShadowToast.getTextOfLatestToast()));
        // Passes if no dialog was ever shown or the last one is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
