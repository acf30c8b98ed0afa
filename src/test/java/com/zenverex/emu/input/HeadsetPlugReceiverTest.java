package com.zenverex.emu.input;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zenverex.emu.afba.AppConfig;
import com.zenverex.emu.afba.GameConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Prirofen pad's sticks become the arcade core's direction and button bits. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetPlugReceiverTest {

	@Test
	public void sticksPressAndReleaseDirectionsAndTurnWithTheScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HeadsetPlugReceiver receiver = new HeadsetPlugReceiver(activity);
		AppConfig.mInputData[0] = 0;
		GameConfig.romOrient = 0;

		// Left stick up-left, right stick pushed right: up (1) + left (4) and the right stick's 128.
		receiver.onPrirofen3D("AA:BB:CC:DD:EE:01", new float[] { -0.9f, -0.9f, 0.9f, 0f });
		assertEquals(1 | 4 | 128, AppConfig.mInputData[0]);
		// A small push stays inside the dead zone: everything is released.
		receiver.onPrirofen3D("AA:BB:CC:DD:EE:01", new float[] { -0.2f, 0.1f, 0f, 0f });
		assertEquals(0, AppConfig.mInputData[0]);

		// On a turned screen, pushing up gives what right gives normally.
		GameConfig.romOrient = 4;
		receiver.onPrirofen3D("AA:BB:CC:DD:EE:01", new float[] { 0f, -0.9f, 0f, 0f });
		assertEquals(8, AppConfig.mInputData[0]);
		GameConfig.romOrient = 0;
	}
}
