/*
 * Runs the arcade player activity under Robolectric and checks that a ROM loads, frames advance,
 * and touch, gamepad and back-key input reach the core, read back as RAM bytes through
 * FbaEmu.readByte. The public static helpers are shared with other test classes. makeRom writes a
 * ROM file, gameIntent builds the launch intent, and startGame sets the player up, waits for
 * loading and hands its view a surface. runFrames and waitRam pump the main looper while the
 * core's threads run. tearDown closes the game view and destroys whatever controller a test left
 * in the field.
 */
package com.zenverex.emu.fba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenverex.emu.afba.AppConfig;
import com.zenverex.entity.HandUpload;
import com.zenverex.virtualpad.CustomDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FbaActivityTest {
	/** RAM of the core stand-in: frame counter, key bits of port 0, marker of player 1. */
	static final int RAM_FRAME = 0x100000;
	static final int RAM_KEYS_P1 = 0x100010;
	static final int RAM_X_P1 = 0x100020;

	/**
	 * Each test sets this field so tearDown can close a game that a failed assertion left running.
	 */
	private ActivityController<FbaActivity> controller;

	/** A small ROM file, as a downloaded game would lie in the games folder. */
	public static String makeRom(String name) throws IOException {
		// Writes 4096 bytes of i*7, keeping the low 8 bits of each: byte 1 is 7, and byte 37 is
		// 259 & 0xFF = 3.
		File dir = new File(Environment.getExternalStorageDirectory(), "ZenveRex/ARCADE");
		dir.mkdirs();
		File rom = new File(dir, name);
		FileOutputStream out = new FileOutputStream(rom);
		for (int i = 0; i < 4096; i++)
			out.write(i * 7);
		out.close();
		return rom.getAbsolutePath();
	}

	/** The intent ARCDEGameDelegate sends to the arcade player. */
	public static Intent gameIntent(Class<?> player, String romPath) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), player);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(romPath));
		// The ROM path travels as the intent data. The extras are an empty HandUpload, EmuType
		// ARCADE, an empty StatePath and flag 1.
		intent.putExtra("handupload", new HandUpload());
		intent.putExtra("EmuType", "ARCADE");
		intent.putExtra("StatePath", "");
		intent.putExtra("flag", "1");
		return intent;
	}

	public static int frame() {
		// Builds the counter from three bytes, low byte first. For example, bytes 0x10, 0x02, 0x00
		// give 0x0210, which is frame 528.
		return FbaEmu.readByte(RAM_FRAME) | FbaEmu.readByte(RAM_FRAME + 1) << 8 | FbaEmu.readByte(RAM_FRAME + 2) << 16;
	}

	/** Lets the game run for some frames while the main looper keeps going. */
	public static void runFrames(int count) {
		int start = frame();
		// Gives up after 20 s of uptime, so a stalled core fails the caller's check instead of
		// hanging. Each turn runs the main looper and then sleeps 5 ms so the core thread can
		// advance.
		long end = SystemClock.uptimeMillis() + 20000;
		while (frame() < start + count && System.currentTimeMillis() > 0) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				break;
			}
			if (SystemClock.uptimeMillis() > end)
				break;
		}
		// A last looper run delivers what the final frame posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs frames until the RAM byte at addr, masked, holds value (the threads may lag on a busy machine). */
	public static boolean waitRam(int addr, int mask, int value) {
		// Waits up to 300 times, one frame each, and each wait is capped at 20 s. The read after
		// the loop decides the result.
		for (int i = 0; i < 300; i++) {
			if ((FbaEmu.readByte(addr) & mask) == value)
				return true;
			runFrames(1);
		}
		return (FbaEmu.readByte(addr) & mask) == value;
	}

	/** Starts the player the way the system does and gives its game view a surface. */
	public static FbaActivity startGame(ActivityController<FbaActivity> c) throws InterruptedException {
		// each game runs in the player's own process (":arcade"), so its key tables start empty
		AppConfig.keyMap = new int[4][AppConfig.KEY_COUNT];
		c.setup();
		FbaActivity act = c.get();
		// Waits up to 4 s for gameLoaded, and stops early if the player is finishing.
		for (int i = 0; i < 400 && !act.gameLoaded && !act.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		SurfaceView view = (SurfaceView) act.fbaView;
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Robolectric's fake holder does not call the callbacks itself, so each registered
		// callback is told surfaceCreated by hand.
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceCreated(holder);
		return act;
	}

	public static void touch(android.view.View v, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down and event time are both set to now, with metastate 0. The event is recycled after
		// dispatch.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@After
	public void tearDown() {
		// Skipped when no test set the controller or the player has already been destroyed.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.get().fbaView.onClose();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void gamePlaysAndThePadAndKeysReachTheCore() throws Exception {
		String rom = makeRom("kof97.zip");
		controller = Robolectric.buildActivity(FbaActivity.class, gameIntent(FbaActivity.class, rom));
		FbaActivity act = startGame(controller);
		assertTrue(act.gameLoaded);
		assertTrue(act.fbaView.emuRomLoaded());
		assertEquals(304, FbaEmu.getVideoWidth());
		// only this app may send it
		assertEquals(Context.RECEIVER_NOT_EXPORTED, shadowOf(act.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.intentFilter.hasAction("GameMenuAct.action")).findFirst().get().flags & Context.RECEIVER_NOT_EXPORTED);

		runFrames(10);
		assertTrue("frames run", frame() >= 10);

		// the virtual pad's A button
		Object buttons = ReflectionHelpers.getField(act.XJinputView, "buttons");
		CustomDrawable a = ReflectionHelpers.callInstanceMethod(buttons, "getButton",
				ReflectionHelpers.ClassParameter.from(int.class, 6));
		assertNotNull(a);
		a.visible = true;
		Rect r = a.getBounds();
		touch(act.XJinputView, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		assertTrue(waitRam(RAM_KEYS_P1, 0x40, 0x40));
		touch(act.XJinputView, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		assertTrue(waitRam(RAM_KEYS_P1, 0x40, 0));

		// a gamepad key and the d-pad (player 1 moves right)
		int x = FbaEmu.readByte(RAM_X_P1);
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
		assertTrue(waitRam(RAM_KEYS_P1, 0x88, 0x88));
		runFrames(3);
		assertTrue("player moved", FbaEmu.readByte(RAM_X_P1) > x);
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
		assertTrue(waitRam(RAM_KEYS_P1, 0x88, 0));

		// back opens the in-game menu, which pauses the game
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(null, started);
		assertTrue(act.popupMenu.isShowing());
		assertTrue(act.fbaView.emuGetPause());
		act.popupMenu.dismiss();
		assertFalse(act.fbaView.emuGetPause());
	}

	@Test
	public void gamepadKeysFollowThePadsOwnMap() throws Exception {
		// the user bound the arcade A button to the pad's Y key (SetKeyActivity keeps it per pad)
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		int pad = 5;
		int[] emu = com.zenverex.emu.utils.HandleKeyUtils.loadEmuMap(app, "ARCADE");
		int[] hand = com.zenverex.emu.utils.HandleKeyUtils.loadKeysByInputdeviceId(app, pad);
		int[] defaults = hand.clone();
		for (int i = 0; i < defaults.length; i++) {
			if (defaults[i] == emu[com.zenverex.emu.utils.HandleKeyUtils.A])
				hand[i] = KeyEvent.KEYCODE_BUTTON_Y;
		}
		com.zenverex.emu.utils.HandleKeyUtils.saveKeysByInputdeviceId(app, hand, pad);

		controller = Robolectric.buildActivity(FbaActivity.class, gameIntent(FbaActivity.class, makeRom("kof98.zip")));
		FbaActivity act = startGame(controller);
		long now = SystemClock.uptimeMillis();
		act.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y, 0, 0, pad, 0, 0,
				android.view.InputDevice.SOURCE_GAMEPAD));
		assertTrue(waitRam(RAM_KEYS_P1, 0x40, 0x40));
		act.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_Y, 0, 0, pad, 0, 0,
				android.view.InputDevice.SOURCE_GAMEPAD));
		assertTrue(waitRam(RAM_KEYS_P1, 0x40, 0));
	}

	@Test
	public void missingRomIsToldAndThePlayerCloses() throws Exception {
		// No file is written for none.zip. The test waits up to 2 s for the player to finish, then
		// one more looper run lets the posted toast be read.
		String rom = new File(Environment.getExternalStorageDirectory(), "ZenveRex/ARCADE/none.zip").getPath();
		controller = Robolectric.buildActivity(FbaActivity.class, gameIntent(FbaActivity.class, rom));
		controller.setup();
		FbaActivity act = controller.get();
		for (int i = 0; i < 200 && !act.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// the toast was posted before finish
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
		assertFalse(act.gameLoaded);
		assertEquals("This game is not supported", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
