package com.zenverex.emu.psp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

import com.cyveto.mojing.MojingSDK;
import com.zenverex.Config;
import com.zenverex.bigeyes.Idle;
import com.zenverex.emu.emuutils.R;
import com.zenverex.emu.utils.EmuStates;
import com.zenverex.entity.HandUpload;

import org.garranix.garranix.NativeApp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The VR PSP player, started as My games starts a PSP game, on the stand-in core. */
@RunWith(RobolectricTestRunner.class)
public class PspMojingActivityTest {
	private ActivityController<?> controller;
	private File game;

	@Before
	public void setUp() throws Exception {
		// Each game runs in a fresh process on a phone (onDestroy ends it): start the core anew.
		Field initialized = PspMojingActivity.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.setBoolean(null, false);
		Context app = RuntimeEnvironment.getApplication();
		// The first-start hint would cover the game; a user who has played once does not see it.
		app.getSharedPreferences("first_start", Context.MODE_PRIVATE).edit().putBoolean("psp_first_start", false).commit();
		File dir = new File(Environment.getExternalStorageDirectory(), "games/psp/demo");
		dir.mkdirs();
		game = new File(dir, "demo_A.iso");
		FileWriter w = new FileWriter(game);
		w.write("PSP ISO");
		w.close();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Stops the render thread (onDestroy would end the whole process, as on the phone).
			controller.pause();
		}
	}

	/** The intent PSPGameDelegate.onGameStart sends, to the class config.properties names. */
	private Intent gameIntent(boolean withKeymap) {
		Context app = RuntimeEnvironment.getApplication();
		Config.getInstance().init(app);
		Intent intent = new Intent(app, Config.getInstance().getPspEmuClazz());
		intent.putExtra("handupload", new HandUpload());
		intent.putExtra("gameId", "17");
		intent.putExtra("filePath", game.getParent());
		intent.putExtra("fileName", game.getName());
		intent.putExtra("EmuType", "PSP");
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("flag", "1");
		intent.setData(Uri.parse(game.getAbsolutePath()));
		intent.putExtra("StatePath", "");
		if (withKeymap) {
			intent.putExtra("keymap", new int[] { 19, 20, 21, 22 });
		}
		return intent;
	}

	private PspMojingActivity start(Intent intent) {
		controller = Robolectric.buildActivity(PspMojingActivity.class, intent).setup();
		return (PspMojingActivity) controller.get();
	}

	private static long frames() {
		return Long.parseLong(NativeApp.queryConfig("frames"));
	}

	private static void waitFrames(long atLeast) {
		long end = SystemClock.uptimeMillis() + 10000;
		while (frames() < atLeast && SystemClock.uptimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
		assertTrue("core ran " + frames() + " frames", frames() >= atLeast);
	}

	private static KeyEvent pad(int action, int code) {
		long now = SystemClock.uptimeMillis();
		return new KeyEvent(now, now, action, code, 0, 0, 0, 0, 0, InputDevice.SOURCE_GAMEPAD);
	}

	private static int bit(int[] keymap, int code) {
		for (int i = 0; i < 16; i++) {
			if (keymap[i] == code) {
				return 1 << i;
			}
		}
		return 0;
	}

	@Test
	public void gameBootsRunsFramesTakesPadKeysAndBackReturnsToVrList() throws Exception {
		PspMojingActivity activity = start(gameIntent(false));

		assertEquals(game.getAbsolutePath(), NativeApp.queryConfig("game"));
		int drawn = MojingSDK.getDrawCount();
		waitFrames(frames() + 5);
		// Each frame of the core goes to the glasses through the VR renderer, after it is counted.
		Idle.until("five frames drawn", () -> MojingSDK.getDrawCount() >= drawn + 5);

		// The first pad key builds the key map from the pad and PSP maps and hands it to the core.
		activity.dispatchKeyEvent(pad(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		int[] keymap = activity.KeyMap;
		StringBuilder expected = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			expected.append(i == 0 ? "" : ",").append(i < keymap.length ? keymap[i] : 0);
		}
		assertEquals(expected.toString(), NativeApp.queryConfig("keymap"));
		int cross = bit(keymap, KeyEvent.KEYCODE_BUTTON_A);
		assertTrue(cross != 0);
		assertEquals(cross, Integer.parseInt(NativeApp.queryConfig("buttons")));
		activity.dispatchKeyEvent(pad(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		assertEquals(0, Integer.parseInt(NativeApp.queryConfig("buttons")));

		activity.dispatchKeyEvent(pad(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.zenverex.bigeyes.unity.MojingUnityActivity", next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void vrMenuSavesLoadsRestartsAndExits() {
		PspMojingActivity activity = start(gameIntent(false));
		waitFrames(10);

		// Select + Start opens the menu; the game stops drawing while it is shown.
		activity.dispatchKeyEvent(pad(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT));
		activity.dispatchKeyEvent(pad(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutMenu).getVisibility());

		activity.findViewById(R.id.vr_menu_state_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutState).getVisibility());
		activity.findViewById(R.id.state_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		String statePath = EmuStates.getSlotState(activity, "PSP", game.getAbsolutePath(), 1).statePath;
		String pngPath = EmuStates.getSlotState(activity, "PSP", game.getAbsolutePath(), 1).pngPath;
		assertTrue(new File(statePath).exists());
		assertTrue(new File(pngPath).length() > 0);
		assertEquals(statePath, NativeApp.queryConfig("lastState"));
		// Pausing the screen stops the game, so the frame counts below are exact.
		controller.pause();
		long saved = frames();

		controller.resume();
		waitFrames(saved + 30);
		controller.pause();
		long beforeLoad = frames();
		activity.findViewById(R.id.vr_menu_state_load).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.state_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(frames() <= saved);
		assertTrue(frames() < beforeLoad);

		activity.findViewById(R.id.vr_menu_restart).performClick();
		assertEquals(0, frames());
		assertEquals(game.getAbsolutePath(), NativeApp.queryConfig("game"));
		controller.resume();

		activity.dispatchKeyEvent(pad(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT));
		activity.dispatchKeyEvent(pad(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START));
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.vr_menu_exit).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.zenverex.bigeyes.unity.MojingUnityActivity", next.getComponent().getClassName());
	}

	@Test
	public void keymapExtraResetsControlsAndBluetoothPadReachesCore() throws IOException {
		File controls = new File(Environment.getExternalStorageDirectory(), "PSP/SYSTEM/controls.ini");
		controls.getParentFile().mkdirs();
		FileWriter w = new FileWriter(controls);
		w.write("[ControlMapping]\nCross = 10-62\n");
		w.close();

		PspMojingActivity activity = start(gameIntent(true));
		// The old controls.ini is gone: the core starts on its default map and writes it anew.
		assertEquals("19,20,21,22,99,96,100,97,103,105,109,108,102,104,106,107", NativeApp.queryConfig("keymap"));
		assertFalse(new String(Files.readAllBytes(controls.toPath()), "UTF-8").contains("10-62"));

		// A Prirofen Bluetooth pad press (its first button is BUTTON_3) comes through the pad service.
		Intent key = new Intent("KEY_CODE_FROM_SERVICE");
		key.putExtra("KEY_MAC", "AA:BB:CC:DD:EE:01");
		int[] codes = new int[16];
		codes[0] = 1;
		key.putExtra("KEY_CODE", codes);
		key.putExtra("KEY_3D", new float[4]);
		activity.sendBroadcast(key);
		shadowOf(Looper.getMainLooper()).idle();

		// The pad's first key puts the app's default pad map into the core, then the key is held.
		assertEquals("19,20,21,22,191,190,188,189,193,195,196,197,192,194,0,0", NativeApp.queryConfig("keymap"));
		assertEquals(1 << 5, Integer.parseInt(NativeApp.queryConfig("buttons")));

		codes[0] = 0;
		key.putExtra("KEY_CODE", codes);
		activity.sendBroadcast(key);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, Integer.parseInt(NativeApp.queryConfig("buttons")));
	}
}
