package com.zenverex.bigeyes.app.emulator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.models.entitys.MyGame;
import com.zenverex.entity.HandUpload;
import com.zenverex.util.VersionConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starting a game: the factory picks the delegate by type, which opens the configured emulator. */
@RunWith(RobolectricTestRunner.class)
public class EmulatorFactoryTest {

	private static MyGame game(String type, String id, File dir, String name) {
		MyGame g = new MyGame();
		g.setEmulatorType(type);
		g.setGameid(id);
		g.setGamename("Game " + id);
		g.setFilePath(dir.getAbsolutePath());
		g.setFileName(name);
		return g;
	}

	@Test
	public void arcadeAndPspGamesOpenTheConfiguredEmulatorsWithTheirExtras() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File arcadeDir = new File(app.getFilesDir(), "Roms/ARCADE");
		arcadeDir.mkdirs();
		new File(arcadeDir, "kof97.zip").createNewFile();
		MyGame kof = game("arcade", "12", arcadeDir, "kof97.zip");

		IEmulatorLauncher launcher = EmulatorFactory.crateInstance(app, kof, null);
		assertTrue(launcher.isGameExit());
		launcher.startGame();
		Intent first = shadowOf(app).getNextStartedActivity();
		assertEquals("com.zenverex.emu.fba.FbaMojingActivity", first.getComponent().getClassName());
		assertEquals(new File(arcadeDir, "kof97.zip").getAbsolutePath(), first.getDataString());
		assertEquals("ARCADE", first.getStringExtra("EmuType"));
		assertEquals("1", first.getStringExtra("flag"));
		assertEquals("", first.getStringExtra("StatePath"));
		assertEquals("12", first.getStringExtra("gameId"));
		HandUpload upload = (HandUpload) first.getSerializableExtra("handupload");
		assertEquals("12", upload.getGameid());
		assertNotNull(upload.getSerial());
		assertArrayEquals(VersionConfig.getKEY_MAP(app), first.getIntArrayExtra("keymap"));
		// the key map goes with the first ARCADE launch only
		EmulatorFactory.crateInstance(app, kof, null).startGame();
		Intent second = shadowOf(app).getNextStartedActivity();
		assertNull(second.getIntArrayExtra("keymap"));
		assertEquals(upload.getSerial(), ((HandUpload) second.getSerializableExtra("handupload")).getSerial());

		File pspDir = new File(app.getFilesDir(), "Roms/PSP/30");
		pspDir.mkdirs();
		new File(pspDir, "readme.txt").createNewFile();
		new File(pspDir, "30_A.iso").createNewFile();
		IEmulatorLauncher psp = EmulatorFactory.crateInstance(app, game("PSP", "30", pspDir, "game.zip"), null);
		assertTrue(psp.isGameExit());
		psp.startGame();
		Intent pspIntent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.zenverex.emu.psp.PspMojingActivity", pspIntent.getComponent().getClassName());
		assertEquals(new File(pspDir, "30_A.iso").getAbsolutePath(), pspIntent.getDataString());
		assertEquals("PSP", pspIntent.getStringExtra("EmuType"));
		assertNotNull(pspIntent.getIntArrayExtra("keymap"));
	}

	@Test
	public void missingGameOffersReDownloadAndUnknownTypeFails() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File dir = new File(activity.getFilesDir(), "Roms/ARCADE");
		IEmulatorLauncher launcher = EmulatorFactory.crateInstance(activity, game("ARCADE", "13", dir, "gone.zip"), null);
		assertFalse(launcher.isGameExit());
		launcher.reDownload();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.game_nofind_tip), shadowOf(dialog).getTitle().toString());

		try {
			EmulatorFactory.crateInstance(activity, game("N64", "14", dir, "x.z64"), null);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("N64"));
		}
	}
}
