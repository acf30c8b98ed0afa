/*
 * Robolectric test of the my-games screen. Stored games are written straight to the database
 * through MyGameDao, each backed by an empty rom file on disk. The screen is reached by clicking a
 * button on MainActivity and building CommonActivity from the intent that click starts. A delete
 * in edit mode is then checked against the grid, the files on disk, the toast and the database.
 * Closing the database before each test makes the test start from a new install.
 */
package com.zenverex.bigeyes.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import com.zenverex.bigeyes.Idle;
import com.zenverex.bigeyes.MainActivity;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.CommonActivity;
import com.zenverex.bigeyes.dao.DbUtil;
import com.zenverex.bigeyes.dao.MyGameDao;
import com.zenverex.bigeyes.models.entitys.MyGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineGameFragmentTest {

    @Before
    public void freshDatabase() {
        // The app keeps one database per process; each test is a new install.
        DbUtil.closeDb();
    }

    /**
     * Creates dir and an empty .zip named after the game inside it, then stores a row that points
     * at that file with vr set to 1 and returns the stored entity.
     */
    private static MyGame saveGame(String id, String name, File dir) throws Exception {
        dir.mkdirs();
        File rom = new File(dir, name + ".zip");
        // Opening and closing the stream creates a zero-byte file; the delete check only needs the
        // file to exist.
        new FileOutputStream(rom).close();
        MyGame game = new MyGame();
        game.setGameid(id);
        game.setGamename(name);
        game.setIcon("/" + id + ".png");
        game.setEmulatorType("ARCADE");
        game.setFileName(rom.getName());
        // Folder and file name are stored apart; the delete is expected to remove the file made
        // from the two.
        game.setFilePath(dir.getAbsolutePath());
        game.setSize("1024");
        game.setVr(1);
        new MyGameDao(RuntimeEnvironment.getApplication()).saveMyGame(game);
        return game;
    }

    /** My games, opened from the settings tab, lists the stored VR games; in edit mode a game is deleted with its file. */
    @Test
    public void listsVrGamesAndDeletesOne() throws Exception {
        // Each game gets its own id-named folder under the app's external files dir, so deleting
        // one game's file leaves the other game's folder in place.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Roms/ARCADE");
        saveGame("101", "mslug", new File(dir, "101"));
        saveGame("102", "sfa", new File(dir, "102"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMineGame).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        final GridView grid = screen.findViewById(R.id.mGridView);
        // Two tiles laid out means both stored rows were read and bound.
        Idle.until("my games", () -> grid.getChildCount() == 2);

        // btnOpt turns on edit mode, which the delete button needs. The screen is settled before
        // any tile is touched.
        screen.findViewById(R.id.btnOpt).performClick();
        Idle.settle();
        // Newest first: the second game saved is the first tile.
        grid.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        // The delete waits on the positive button of the latest dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.settle();
        // The four checks cover every effect of the delete: one tile left, only game 102's file
        // gone, the success toast, and no row left for 102.
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(new File(dir, "102/sfa.zip").exists());
        assertTrue(new File(dir, "101/mslug.zip").exists());
        assertEquals(screen.getString(R.string.uninstall_success), ShadowToast.getTextOfLatestToast());
        assertFalse(new MyGameDao(screen).isMyGame("102"));
    }
}
