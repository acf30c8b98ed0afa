/*
 * Checks EmulatorFactory.crateInstance and the launchers it returns, reading each launch from the
 * intents the application records. One test covers ARCADE and PSP ROM launches with their extras,
 * including the key map sent on the first ARCADE launch only. Another covers an ANDROID game
 * before and after its package is installed. The last covers the missing-file dialog and the error
 * for an unknown type; game builds the MyGame each case passes in.
 */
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

	/**
	 * Fills only the fields the launchers read here; gamename is always "Game " plus the id, and
	 * the path is made absolute.
	 */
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
		// The ROM must exist on disk for isGameExit to return true.
		new File(arcadeDir, "kof97.zip").createNewFile();
		// The type is given in lower case while the launch below expects EmuType "ARCADE", so the
		// factory is expected to match the type without regard to case.
		MyGame kof = game("arcade", "12", arcadeDir, "kof97.zip");

		IEmulatorLauncher launcher = EmulatorFactory.crateInstance(app, kof, null);
		assertTrue(launcher.isGameExit());
		launcher.startGame();
		Intent first = shadowOf(app).getNextStartedActivity();
		assertEquals("com.zenverex.emu.fba.FbaMojingActivity", first.getComponent().getClassName());
		// The intent's data is the ROM's absolute path, folder plus file name.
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
		// The HandUpload serial is expected to stay the same between launches of one game.
		assertEquals(upload.getSerial(), ((HandUpload) second.getSerializableExtra("handupload")).getSerial());

		File pspDir = new File(app.getFilesDir(), "Roms/PSP/30");
		pspDir.mkdirs();
		new File(pspDir, "readme.txt").createNewFile();
		// The recorded file name game.zip is not in the folder; the launch must find 30_A.iso and
		// pass over readme.txt.
		new File(pspDir, "30_A.iso").createNewFile();
		IEmulatorLauncher psp = EmulatorFactory.crateInstance(app, game("PSP", "30", pspDir, "game.zip"), null);
		assertTrue(psp.isGameExit());
		psp.startGame();
		Intent pspIntent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.zenverex.emu.psp.PspMojingActivity", pspIntent.getComponent().getClassName());
		assertEquals(new File(pspDir, "30_A.iso").getAbsolutePath(), pspIntent.getDataString());
		assertEquals("PSP", pspIntent.getStringExtra("EmuType"));
		// The ARCADE first-launch rule does not hold back the PSP key map.
		assertNotNull(pspIntent.getIntArrayExtra("keymap"));
	}

	@Test
	public void androidGameStartsItsInstalledPackageOrInstallsItsApk() {
		// the user is on a screen of the app (the installer is only offered from one)
		Robolectric.buildActivity(com.zenverex.bigeyes.ui.activitys.SetKeyActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		// The folder is never created, so racer.apk does not exist.
		File dir = new File(app.getFilesDir(), "Roms/ANDROID");
		MyGame racer = game("ANDROID", "40", dir, "racer.apk");
		racer.setPackage_name("com.example.racer");
		IEmulatorLauncher launcher = EmulatorFactory.crateInstance(app, racer, null);
		// False while com.example.racer is not installed.
		assertFalse(launcher.isGameExit());

		// not installed: the system installer opens the downloaded APK
		launcher.startGame();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The standard APK MIME type lets the system installer take the view intent.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(dir, "racer.apk").getAbsolutePath(), install.getData().getPath());

		// installed: its launcher activity starts
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = "com.example.racer";
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = "com.example.racer";
		shadowOf(app.getPackageManager()).installPackage(info);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.racer");
		android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
		ri.activityInfo = new android.content.pm.ActivityInfo();
		ri.activityInfo.packageName = "com.example.racer";
		ri.activityInfo.name = "com.example.racer.Main";
		ri.activityInfo.applicationInfo = info.applicationInfo;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, ri);
		assertTrue(launcher.isGameExit());
		launcher.startGame();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.racer", started.getComponent().getPackageName());
		// The installed game gets the same flag "1" extra as the emulator launches.
		assertEquals("1", started.getStringExtra("flag"));
	}

	@Test
	public void missingGameOffersReDownloadAndUnknownTypeFails() {
		// An activity, not the application, is the context here because the re-download prompt is
		// a dialog.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File dir = new File(activity.getFilesDir(), "Roms/ARCADE");
		IEmulatorLauncher launcher = EmulatorFactory.crateInstance(activity, game("ARCADE", "13", dir, "gone.zip"), null);
		assertFalse(launcher.isGameExit());
		// Idling the main looper lets any work reDownload posted run before the dialog is checked.
		launcher.reDownload();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.game_nofind_tip), shadowOf(dialog).getTitle().toString());

		try {
			EmulatorFactory.crateInstance(activity, game("N64", "14", dir, "x.z64"), null);
			// fail() throws an AssertionError, which is not a RuntimeException, so the catch below
			// cannot swallow a missing exception.
			fail();
		} catch (RuntimeException e) {
			// The message names the unsupported type.
			assertTrue(e.getMessage().contains("N64"));
		}
	}
}
