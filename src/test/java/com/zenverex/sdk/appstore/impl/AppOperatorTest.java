/*
 * Robolectric tests of a game detail page's download button against the stub app store server. A
 * file already in the work path with the server's bytes leads to the game being registered as
 * owned without a new file request, while wrong bytes lead to exactly one request and the file
 * being replaced. A PSP archive already on disk instead starts InstallService with its size.
 * DownloadTestSupport is reset before and finished after each test, and each test counts server
 * requests before pressing so that only its own requests are compared.
 */
package com.zenverex.sdk.appstore.impl;

import static com.zenverex.bigeyes.providers.downloads.DownloadTestSupport.rawStatus;
import static com.zenverex.bigeyes.providers.downloads.DownloadTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenverex.bigeyes.Idle;
import com.zenverex.bigeyes.MainActivity;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.CommonActivity;
import com.zenverex.bigeyes.dao.MyGameDao;
import com.zenverex.bigeyes.providers.downloads.DownloadTestSupport;
import com.zenverex.bigeyes.providers.downloads.InstallService;
import com.zenverex.bigeyes.ui.fragments.GameDetailFragment;
import com.zenverex.sdk.utils.DldDataConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubs.server.AppStoreServer;

/**
 * A game file already on disk with the MD5 the server gives is used as it is; one that differs is
 * fetched again.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOperatorTest {

    @Before
    public void setUp() {
        DownloadTestSupport.reset();
    }

    @After
    public void tearDown() {
        DownloadTestSupport.finish();
    }

    private static void pressDownload(MainActivity main, String gameId) throws Exception {
        // The fragment is opened through a CommonActivity that main starts; the test builds it
        // from that intent and waits for the name field to fill before clicking, since the button
        // is used only once details are shown.
        GameDetailFragment.start(main, gameId);
        Activity detail = Robolectric.buildActivity(CommonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View root = detail.getWindow().getDecorView();
        waitUntil(() -> ((TextView) root.findViewById(R.id.tvName)).getText().length() > 0);
        root.findViewById(R.id.btnDownlaod).performClick();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Creates the Roms folders first; an existing file is overwritten.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    @Test
    public void fileOnDiskWithTheRightMd5IsNotFetchedAgainAndAChangedOneIs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File arcade = new File(DldDataConfig.getWorkpath(main), "Roms/ARCADE");
        // mslug.zip gets the server's own bytes for game 101, while sfduo.zip gets bytes that
        // differ from game 102's.
        write(new File(arcade, "mslug.zip"), AppStoreServer.gameFile("101"));
        write(new File(arcade, "sfduo.zip"), "not the rom".getBytes("UTF-8"));

        // Counts are read before any press, so the comparisons below count only this test's
        // requests.
        int fetched101 = AppStoreServer.fileRequests("/files/101/mslug.zip");
        int fetched102 = AppStoreServer.fileRequests("/files/102/sfduo.zip");
        pressDownload(main, "101");
        waitUntil(() -> new MyGameDao(main).isMyGame("101"));
        // Same count as before: the matching file was used without being fetched again.
        assertEquals(fetched101, AppStoreServer.fileRequests("/files/101/mslug.zip"));
        assertEquals(-1, rawStatus("101"));

        pressDownload(main, "102");
        waitUntil(() -> new MyGameDao(main).isMyGame("102"));
        // Exactly one new request, after which the file holds the server's bytes for 102.
        assertEquals(fetched102 + 1, AppStoreServer.fileRequests("/files/102/sfduo.zip"));
        assertArrayEquals(AppStoreServer.gameFile("102"), Files.readAllBytes(new File(arcade, "sfduo.zip").toPath()));
    }

    /** A PSP archive already on disk goes straight to unpacking, which is told its size in bytes. */
    @Test
    public void archiveOnDiskIsUnpackedWithItsSizeInBytes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        byte[] zip = AppStoreServer.gameFile("103");
        write(new File(DldDataConfig.getWorkpath(main), "Roms/PSP/103/103.zip"), zip);

        pressDownload(main, "103");
        // Waits for the row of game 103 to reach raw status 198.
        Idle.until("unpack row", () -> rawStatus("103") == 198);
        Intent unpack = shadowOf(main.getApplication()).getNextStartedService();
        // Started services are taken off the queue one at a time until the InstallService intent
        // is reached.
        while (!InstallService.class.getName().equals(unpack.getComponent().getClassName())) {
            unpack = shadowOf(main.getApplication()).getNextStartedService();
        }
        // the server gives the size in megabytes with two decimals
        assertEquals(zip.length, unpack.getLongExtra("fileSize", 0), 0.01 * 1024 * 1024);
    }
}
