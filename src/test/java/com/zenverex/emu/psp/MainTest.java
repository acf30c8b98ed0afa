/*
 * Robolectric tests of the flat PSP player Main. The first starts it on a small file under
 * games/psp and reads NativeApp.queryConfig to check that the core got the game path and that
 * START sets and clears its button bit. The second puts a file that is not a library in the files
 * folder and expects Main to finish during setup. writeFile creates the parent folders and writes
 * the given text.
 */
package com.zenverex.emu.psp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;

import org.garranix.garranix.NativeApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** The non-VR PSP player started by an intent. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private static File writeFile(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
		return file;
	}

	@Test
	public void startsTheEngineOnTheGameAndTakesKeys() throws IOException {
		// The file only needs to exist at a game path; its content is not a disc image.
		File game = writeFile(new File(Environment.getExternalStorageDirectory(), "games/psp/other/other.cso"), "CSO");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class);
		// The game path is passed as the intent's data Uri.
		intent.setData(Uri.parse(game.getAbsolutePath()));
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).setup();
		Main main = controller.get();

		assertFalse(main.isFinishing());
		assertEquals(game.getAbsolutePath(), NativeApp.queryConfig("game"));
		long now = SystemClock.uptimeMillis();
		main.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START, 0));
		// 1 << 11 = 2048 is the buttons value while START is held.
		assertEquals(1 << 11, Integer.parseInt(NativeApp.queryConfig("buttons")));
		main.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_START, 0));
		assertEquals(0, Integer.parseInt(NativeApp.queryConfig("buttons")));
		// Only paused, without a destroy.
		controller.pause();
	}

	@Test
	public void finishesCleanlyWhenTheCoreLibraryCannotLoad() throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		// A broken core dropped into the files folder takes the place of the bundled one.
		File lib = writeFile(new File(app.getFilesDir(), "libppsspp_jni.so"), "not a library");
		try {
			Main main = Robolectric.buildActivity(Main.class, new Intent(app, Main.class)).setup().get();
			assertTrue(main.isFinishing());
		} finally {
			// Deleted in finally so later tests load the bundled core again.
			lib.delete();
		}
	}
}
