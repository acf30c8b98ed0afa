/*
 * Robolectric tests of the arcade player in VR. The first starts the player class that Config
 * names for arcade games, checks that frames run and reach MojingSDK drawing, then drives its VR
 * menu through save, load, restart and exit. The second starts FbaActivityVR, follows the intent
 * it starts into FbaActivity in render mode 2, and feeds back EmuCmd results as the VR menu would.
 * tearDown puts AppConfig.renderMode back to 0 for later tests.
 */
package com.zenverex.emu.fba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.cyveto.mojing.MojingSDK;
import com.zenverex.Config;
import com.zenverex.bigeyes.Idle;
import com.zenverex.emu.afba.AppConfig;
import com.zenverex.emu.afba.R;
import com.zenverex.emu.ui.EmuMenuVR;
import com.zenverex.emu.vr.EmuVRMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The arcade game in the glasses: the Mojing player and the VR mode of FbaActivity. */
@RunWith(RobolectricTestRunner.class)
public class FbaVrTest {

	/**
	 * Null until the first test builds it; the second test keeps its own local controller.
	 */
	private ActivityController<FbaMojingActivity> mojing;

	@After
	public void tearDown() {
		AppConfig.renderMode = 0;
		// the player's process ends in onDestroy (System.exit), so only its game and view are stopped
		if (mojing != null) {
			mojing.get().gameRunning = false;
			mojing.pause();
		}
	}

	/**
	 * Sleeps 10 ms and drains the main looper, once per round, so work posted from other threads
	 * reaches the main thread.
	 */
	private static void idle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void mojingPlayerFromTheConfigRunsDrawsAndItsMenuWorks() throws Exception {
		String rom = FbaActivityTest.makeRom("orlegend.zip");
		// Config picks which activity plays arcade games, and this test requires that to be
		// FbaMojingActivity.
		Class<? extends Activity> player = (Class<? extends Activity>) Config.getInstance().getFbaEmuClazz();
		assertEquals(FbaMojingActivity.class, player);
		mojing = Robolectric.buildActivity((Class<FbaMojingActivity>) player,
				FbaActivityTest.gameIntent(player, rom));
		FbaMojingActivity act = mojing.setup().get();
		// Draw count taken before running, so Idle.until can wait for at least one new draw.
		int draws = MojingSDK.getDrawCount();
		FbaActivityTest.runFrames(10);
		assertTrue("frames run", FbaActivityTest.frame() >= 10);
		// drawn on the render thread
		Idle.until("drawn through the glasses", () -> MojingSDK.getDrawCount() > draws);

		// a pad key reaches the core through the GL thread
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(FbaActivityTest.waitRam(FbaActivityTest.RAM_KEYS_P1, 0x08, 0x08));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(FbaActivityTest.waitRam(FbaActivityTest.RAM_KEYS_P1, 0x08, 0));
		FbaActivityTest.runFrames(3);
		int x = FbaEmu.readByte(FbaActivityTest.RAM_X_P1);

		// the VR menu: save in slot 1, move, load it back, restart, exit
		EmuVRMenu menu = ReflectionHelpers.getField(act, "mVRMenu");
		View v = menu.getView();
		v.findViewById(R.id.vr_menu_state_save).performClick();
		idle(2);
		v.findViewById(R.id.state_1).performClick();
		idle(2);
		// The first slot button writes the file with index 0, orlegend.0.
		File state = new File(AppConfig.STATE_PATH + "orlegend.0");
		assertTrue(state.exists());
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(FbaActivityTest.waitRam(FbaActivityTest.RAM_KEYS_P1, 0x08, 0x08));
		FbaActivityTest.runFrames(5);
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(FbaActivityTest.waitRam(FbaActivityTest.RAM_KEYS_P1, 0x08, 0));
		// Only a change of x is needed here, not an increase.
		assertTrue(FbaEmu.readByte(FbaActivityTest.RAM_X_P1) != x);
		v.findViewById(R.id.vr_menu_state_load).performClick();
		idle(2);
		v.findViewById(R.id.state_1).performClick();
		assertTrue(FbaActivityTest.waitRam(FbaActivityTest.RAM_X_P1, 0xff, x));

		// 0x100030 is read as the reset count, which a restart must raise by one.
		int resets = FbaEmu.readByte(0x100030);
		v.findViewById(R.id.vr_menu_restart).performClick();
		assertTrue(FbaActivityTest.waitRam(0x100030, 0xff, resets + 1));

		v.findViewById(R.id.vr_menu_exit).performClick();
		idle(2);
		// Exit starts the VR game list, MojingUnityActivity, and finishes the player.
		Intent back = shadowOf(act).getNextStartedActivity();
		assertEquals("com.zenverex.bigeyes.unity.MojingUnityActivity", back.getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

	@Test
	public void vrModeOfTheFullPlayerTakesItsMenuCommands() throws Exception {
		String rom = FbaActivityTest.makeRom("ssf2.zip");
		// FbaActivityVR is only a trampoline: given RomPath, it starts FbaActivity. That intent is
		// taken from Robolectric and built by hand.
		Intent trampoline = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FbaActivityVR.class);
		trampoline.putExtra("RomPath", rom);
		Activity tramp = Robolectric.buildActivity(FbaActivityVR.class, trampoline).setup().get();
		Intent intent = shadowOf(tramp).getNextStartedActivity();
		assertEquals(FbaActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<FbaActivity> c = Robolectric.buildActivity(FbaActivity.class, intent);
		FbaActivity act = c.setup().get();
		// The game loads off the main thread, so the test polls gameLoaded.
		Idle.until("game loaded", () -> act.gameLoaded);
		// VR mode shows as renderMode 2 and an FbaGLSurfaceVR view.
		assertEquals(2, AppConfig.renderMode);
		assertTrue(act.fbaView instanceof FbaGLSurfaceVR);

		// back opens the VR menu; its answers come back as EmuCmd
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent menu = shadowOf(act).getNextStartedActivity();
		assertEquals(EmuMenuVR.class.getName(), menu.getComponent().getClassName());
		assertEquals(rom, menu.getStringExtra("RomPath"));
		Intent full = new Intent();
		// receiveResult hands each result to the player as if EmuMenuVR had returned it. EmuCmd 5
		// sets screenMode to 1 and EmuCmd 3 finishes the player.
		full.putExtra("EmuCmd", 5);
		shadowOf(act).receiveResult(menu, Activity.RESULT_OK, full);
		assertEquals(1, AppConfig.screenMode);
		Intent exit = new Intent();
		exit.putExtra("EmuCmd", 3);
		shadowOf(act).receiveResult(menu, Activity.RESULT_OK, exit);
		assertTrue(act.isFinishing());
		// This controller is local, so the test ends its lifecycle itself.
		c.pause().stop().destroy();
	}
}
