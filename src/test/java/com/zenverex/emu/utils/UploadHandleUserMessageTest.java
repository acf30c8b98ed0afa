/*
 * Starts the arcade player with a HandUpload extra and a stub statistics server, then presses two
 * gamepad keys. It checks that the server received one collect_joystick_active report carrying the
 * HandUpload fields plus connection details. The report can arrive after dispatchKeyEvent returns,
 * so waitReports polls the server's list and drains the main looper until the expected count is
 * reached. The static FbaActivity.gamepadUploaded flag marks that the report went out, and later
 * keys add none.
 */
package com.zenverex.emu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;

import com.zenverex.emu.fba.FbaActivity;
import com.zenverex.emu.fba.FbaActivityTest;
import com.zenverex.entity.HandUpload;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import stubs.server.AppStoreServer;

/** The arcade player reports the first gamepad key's device once to the statistics server. */
@RunWith(RobolectricTestRunner.class)
public class UploadHandleUserMessageTest {
	private ActivityController<FbaActivity> controller;

	@After
	public void tearDown() {
		// Only an activity still alive is shut down: its game view is closed first, then pause,
		// stop and destroy run in lifecycle order.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.get().fbaView.onClose();
			controller.pause().stop().destroy();
		}
	}

	private static List<Map<String, String>> waitReports(int count) throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 s; whatever has arrived is returned, so a shortfall
		// shows up in the count assertion.
		for (int i = 0; i < 500 && AppStoreServer.joystickReports().size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return AppStoreServer.joystickReports();
	}

	@Test
	public void firstGamepadKeyIsReportedOnce() throws Exception {
		AppStoreServer.start();
		// Reports from earlier tests stay in the stub server, so the new report is expected at
		// index before.
		int before = AppStoreServer.joystickReports().size();
		Intent intent = FbaActivityTest.gameIntent(FbaActivity.class, FbaActivityTest.makeRom("sf2.zip"));
		HandUpload hand = new HandUpload();
		hand.setUid("u7");
		hand.setGameid("105");
		hand.setSerial("serial-1");
		hand.setJoystick_model("Prirofen");
		// sent as it is: the app hands over client params already encoded
		hand.setClientparams("channel%3Dtest%26v%3D2");
		intent.putExtra("handupload", hand);
		controller = Robolectric.buildActivity(FbaActivity.class, intent);
		FbaActivity act = FbaActivityTest.startGame(controller);

		// a key from no input device (the Bluetooth SPP pad) is reported as such
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		List<Map<String, String>> reports = waitReports(before + 1);
		assertEquals(before + 1, reports.size());
		Map<String, String> r = reports.get(before);
		assertEquals("collect_joystick_active", r.get("action"));
		assertEquals("u7", r.get("uid"));
		assertEquals("105", r.get("gameid"));
		assertEquals("serial-1", r.get("serial"));
		assertEquals("Prirofen", r.get("joystick_model"));
		assertEquals("spp_model", r.get("connect_model"));
		assertEquals("-1", r.get("pid"));
		assertEquals("-1", r.get("vid"));
		assertEquals(Build.MODEL, r.get("device_model"));
		// The server sees the decoded form, which shows the already encoded params went out once
		// without being encoded again.
		assertEquals("channel=test&v=2", r.get("clientparams"));

		// later keys are not reported again
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
		// Nothing signals that no report will come, so a fixed 500 ms and a looper drain give a
		// second report time to appear before the count is checked.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FbaActivity.gamepadUploaded);
		assertEquals(before + 1, AppStoreServer.joystickReports().size());
	}
}
