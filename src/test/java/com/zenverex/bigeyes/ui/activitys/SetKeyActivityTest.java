package com.zenverex.bigeyes.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.zenverex.bigeyes.R;
import com.zenverex.emu.utils.HandleKeyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Key setting: a screen button then a pad key rebinds that slot for this pad; reset restores it. */
@RunWith(RobolectricTestRunner.class)
public class SetKeyActivityTest {

	@Test
	public void padKeyIsBoundToTheChosenButtonAndResetRestoresDefaults() {
		Context app = RuntimeEnvironment.getApplication();
		SetKeyActivity activity = Robolectric.buildActivity(SetKeyActivity.class).setup().get();
		// a gamepad is plugged in
		InputManager im = (InputManager) app.getSystemService(Context.INPUT_SERVICE);
		shadowOf(im).addInputDevice(new InputDevice.Builder().setId(7).setName("Pad One").setProductId(17)
				.setVendorId(42).setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());

		activity.findViewById(R.id.handle_set_btn_a).performClick();
		long now = SystemClock.uptimeMillis();
		KeyEvent b = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 0, 0, 7, 0, 0,
				InputDevice.SOURCE_GAMEPAD);
		shadowOf(b).setDevice(InputDevice.getDevice(7)); // Robolectric's events carry their device this way
		activity.dispatchKeyEvent(b);
		int[] keys = HandleKeyUtils.loadKeysByInputdeviceId(app, 7);
		// A's slot (5) now answers to B, and B's old slot (7) takes A's old key
		assertEquals(KeyEvent.KEYCODE_BUTTON_B, keys[5]);
		assertEquals(KeyEvent.KEYCODE_BUTTON_A, keys[7]);

		activity.findViewById(R.id.btnReset).performClick();
		keys = HandleKeyUtils.loadKeysByInputdeviceId(app, 7);
		assertEquals(KeyEvent.KEYCODE_BUTTON_A, keys[5]);
		assertEquals(KeyEvent.KEYCODE_BUTTON_B, keys[7]);
	}
}
