/*
 * Drives the launcher activity Entry under Robolectric and checks three startup paths: the timed
 * hand-off to MainActivity and its tabs, the two-press back exit with no later launch, and the
 * first-start restore of games from a backup database file. AppStoreServer is started once for the
 * class before any activity is built, and each test builds its own activities. The restore test
 * closes the app's shared database before and after, so the rows it sees come only from the backup
 * it writes.
 */
package com.zenverex.bigeyes;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.design.widget.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.zenverex.bigeyes.dao.DbUtil;
import com.zenverex.bigeyes.dao.MyGameDao;
import com.zenverex.bigeyes.models.entitys.MyGame;
import com.zenverex.sdk.utils.SPConfig;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.AppStoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    @BeforeClass
    public static void startServer() {
        // Started once per class by JUnit's @BeforeClass, ahead of every activity the tests build.
        AppStoreServer.start();
    }

    /** The launcher intent shows the splash, which opens MainActivity after 3 s with its two tabs. */
    @Test
    public void launcherOpensMainActivityWithTwoTabs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BigEyesApplication);
        // Resolving the launch intent through the package manager starts Entry with the intent
        // that the manifest's launcher entry produces.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Entry entry = Robolectric.buildActivity(Entry.class, launch).setup().get();

        // Advances the paused main looper by 3 s, the window in which the splash's delayed start
        // is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(entry.isFinishing());

        // MainActivity is built from the intent Entry sent, so it receives the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.mTabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.game), tabs.getTabAt(0).getText());
        assertEquals(main.getString(R.string.setting), tabs.getTabAt(1).getText());
    }

    /** Back on the splash asks to be pressed again; the second press closes it and nothing opens afterwards. */
    @Test
    public void backTwiceLeavesTheSplash() {
        ActivityController<Entry> controller = Robolectric.buildActivity(Entry.class).setup();
        Entry entry = controller.get();
        pressBack(entry);
        assertEquals(entry.getString(R.string.return_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(entry.isFinishing());
        pressBack(entry);
        assertTrue(entry.isFinishing());
        // Destroying the activity before idling checks that the pending 3 s hand-off does not fire
        // once the splash is gone.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    /** On first start every game of the backup database is restored, also a row kept under Android/data without /Roms. */
    @Test
    public void firstStartRestoresEveryBackedUpGame() {
        // The app holds one database open for the process; closing it lets the startup below open
        // it again and fill it from the backup.
        DbUtil.closeDb();
        File backup = new File(SPConfig.DB_BACK_PATH);
        backup.getParentFile().mkdirs();
        // Any backup left from an earlier run is removed, so the table below is created new.
        backup.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(backup, null);
        db.execSQL("create table mygame(_id integer PRIMARY KEY AUTOINCREMENT, gameid TEXT, icon TEXT, size TEXT,"
                + " package_name TEXT, gamename TEXT, emulatorType TEXT, description TEXT, fileName TEXT, filePath TEXT,"
                + " playtime TEXT, downloadId TEXT, isplay TEXT, is_ol TEXT, is_pk TEXT, is_handle TEXT, is_vr TEXT, max TEXT)");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Two rows: 301 points into the app's Android/data files folder and 302 into a Roms
        // folder, so the restore must keep both kinds.
        db.execSQL("insert into mygame(gameid, gamename, emulatorType, fileName, filePath, is_vr) values"
                + " ('301', 'kof', 'ARCADE', 'kof.zip', '/sdcard/Android/data/" + pkg + "/files/x', 1),"
                + " ('302', 'sfa', 'ARCADE', 'sfa.zip', '/sdcard/ZenveRex/Roms/ARCADE/302', 1)");
        // Closed before the app starts so the rows are on disk when the restore reads the file.
        db.close();
        try {
            Robolectric.buildActivity(Entry.class).setup();
            List<String> ids = new ArrayList<>();
            for (MyGame game : new MyGameDao(RuntimeEnvironment.getApplication()).getAllMygames()) {
                ids.add(game.getGameid());
            }
            // The id list is the failure message, showing which games came back.
            assertTrue(ids.toString(), ids.contains("301") && ids.contains("302"));
        } finally {
            // Removes the backup and closes the database so later tests start without these rows.
            backup.delete();
            DbUtil.closeDb();
        }
    }

    private static void pressBack(Entry entry) {
        // Sends a full press, down then up, so a handler on either half of the key sees it.
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
