/*
 * Robolectric test of the settings tab's download count, driven through the app's own
 * DownloadManager, which writes rows to the download provider. DownloadTestSupport is reset before
 * the test and finished after it. waitUntil polls the count label, because the label changes only
 * after the provider rows have changed.
 */
package com.zenverex.bigeyes.ui.fragments;

import static com.zenverex.bigeyes.providers.downloads.DownloadTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.widget.TextView;

import com.zenverex.bigeyes.MainActivity;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.providers.DownloadManager;
import com.zenverex.bigeyes.providers.downloads.DownloadTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.server.AppStoreServer;

/**
 * The settings tab's download count follows the rows of the download provider.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingDownloadCountTest {

    @Before
    public void setUp() {
        DownloadTestSupport.reset();
    }

    @After
    public void tearDown() {
        DownloadTestSupport.finish();
    }

    @Test
    public void downloadCountFollowsTheProvider() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView count = main.findViewById(R.id.tvDownloadNum);
        // On a fresh provider the count starts at 0, so later values come only from the rows this
        // test adds.
        waitUntil(() -> "0".equals(count.getText().toString()));

        DownloadManager dm = new DownloadManager(main.getContentResolver(), main.getPackageName());
        File folder = new File(main.getFilesDir(), "Roms/GBA/107");
        // Both requests share one destination folder and differ in game id and emulator type.
        long first = dm.enqueue(new DownloadManager.Request(Uri.parse(AppStoreServer.BASE + "/files/107/107.zip"))
                .setGameid("107").setTitle("107.zip").setEmulatorType("GBA").setDestinationUri(Uri.fromFile(folder)));
        // Each download is paused straight after it is queued. Paused rows still count, and the
        // label is expected to read 2 with both paused.
        dm.pauseDownload(first);
        long second = dm.enqueue(new DownloadManager.Request(Uri.parse(AppStoreServer.BASE + "/files/108/108.zip"))
                .setGameid("108").setTitle("108.zip").setEmulatorType("MD").setDestinationUri(Uri.fromFile(folder)));
        dm.pauseDownload(second);
        waitUntil(() -> "2".equals(count.getText().toString()));

        // Removing one row takes the count from 2 to 1.
        dm.remove(first);
        waitUntil(() -> "1".equals(count.getText().toString()));
    }
}
