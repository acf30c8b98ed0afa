/*
 * Runs two install paths end to end, with DownloadTestSupport delivering the services and driving
 * the looper. A download started from the game list's button ends unpacked, listed in my games and
 * handed to the installer. Two failing unpacks queued back to back must report the first game by
 * its own name. Each test begins with reset and ends with finish, so no database, service or
 * server speed carries over.
 */
package com.zenverex.bigeyes.providers.downloads;

import static com.zenverex.bigeyes.providers.downloads.DownloadTestSupport.rawStatus;
import static com.zenverex.bigeyes.providers.downloads.DownloadTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenverex.bigeyes.MainActivity;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.CommonActivity;
import com.zenverex.bigeyes.dao.MyGameDao;
import com.zenverex.bigeyes.ui.fragments.ARGameFragment;
import com.zenverex.sdk.appstore.AppStore;
import com.zenverex.sdk.utils.DldDataConfig;
import com.zenverex.sdk.utils.SPConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.server.AppStoreServer;

/**
 * A finished game archive is unpacked by InstallService and becomes one of "my games"; an
 * ANDROID game's package then goes to the system installer.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallServiceTest {

    @Before
    public void setUp() {
        DownloadTestSupport.reset();
    }

    @After
    public void tearDown() {
        DownloadTestSupport.finish();
    }

    @Test
    public void listButtonDownloadIsUnpackedAddedToMyGamesAndItsApkInstalled() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ARGameFragment.start(main);
        // Robolectric records the intent ARGameFragment.start sends instead of opening it;
        // building CommonActivity from that intent opens the list.
        Activity list = Robolectric.buildActivity(CommonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = list.findViewById(R.id.mViewPager);
        // The grid fills from AppStoreServer in the background, and the pager's first page may not
        // exist yet, so each step guards against null.
        waitUntil(() -> {
            GridView g = pager.getChildAt(0) == null ? null : (GridView) pager.getChildAt(0).findViewById(R.id.mGridView);
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() > 0;
        });
        GridView grid = pager.getChildAt(0).findViewById(R.id.mGridView);
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("Sky Racer VR", ((TextView) item.findViewById(R.id.tvName)).getText().toString());
        // Drops earlier recorded starts so the next one read is the installer's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        item.findViewById(R.id.btnDownlaod).performClick();
        // A rawStatus of -1 means the download row is gone; together with the my-games entry this
        // marks a finished install.
        waitUntil(() -> new MyGameDao(list).isMyGame("301") && rawStatus("301") == -1);

        File apk = new File(SPConfig.DEFAULT_SDCARD, "301.apk");
        assertTrue(apk.exists());
        // The unpacked APK lands in SPConfig.DEFAULT_SDCARD, named after the game id, 30000 bytes
        // long.
        assertEquals(30000, apk.length());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    /** Two unpacks started one after the other: the first one's failure resets and names its own game. */
    @Test
    public void failedUnpackResetsItsOwnGameWhenAnotherFollows() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String[][] games = {{"201", "Alpha"}, {"202", "Beta"}};
        for (String[] game : games) {
            ContentValues row = new ContentValues();
            // missing.zip is not served, so each download fails and its row ends at status 404.
            row.put("uri", AppStoreServer.BASE + "/files/" + game[0] + "/missing.zip");
            // hint is the destination folder as a file URI under the work path, e.g. Roms/GBA/201.
            row.put("hint", android.net.Uri.fromFile(new File(DldDataConfig.getWorkpath(app), "Roms/GBA/" + game[0])).toString());
            row.put("title", game[0] + ".zip");
            row.put("gameid", game[0]);
            row.put("gamename", game[1]);
            row.put("emulatortype", "GBA");
            // Inserting straight into the provider starts the download without any screen.
            app.getContentResolver().insert(Downloads.CONTENT_URI, row);
        }
        waitUntil(() -> rawStatus("201") == 404 && rawStatus("202") == 404);

        // the archives are not on disk; the system hands both starts to the one running service
        ServiceController<InstallService> service = Robolectric.buildService(InstallService.class).create();
        AppStore.instance(app).appOperator().startUnZipFile("201");
        AppStore.instance(app).appOperator().startUnZipFile("202");
        // Start ids 1 and 2 go to the same service instance, so the second start arrives while the
        // first unpack may still be running.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

        String failed = app.getString(R.string.install_failed_unknow, "Alpha");
        // The first game's row must reach 197 and the failure toast must name Alpha, not Beta.
        waitUntil(() -> rawStatus("201") == 197 && ShadowToast.showedToast(failed));
    }
}
