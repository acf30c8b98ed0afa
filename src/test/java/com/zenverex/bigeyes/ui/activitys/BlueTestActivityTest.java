/*
 * Takes MainActivity's Bluetooth button through both of its targets, then checks that
 * BlueTestActivity marks keys from key events, a D-pad press and a key broadcast. The test only
 * changes Robolectric's Bluetooth adapter and sends broadcasts; the button's target changes once
 * the adapter reports a connected profile and the state-change broadcast has been sent.
 */
package com.zenverex.bigeyes.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.zenverex.bigeyes.MainActivity;
import com.zenverex.bigeyes.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppStoreServer;

/**
 * The home tab's Bluetooth button: with no pad it opens the system Bluetooth settings, with a
 * connected pad the gamepad test, which lights the keys the pad sends.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueTestActivityTest {

	@BeforeClass
	public static void startServer() {
		AppStoreServer.start();
	}

	@Test
	public void bluetoothButtonOpensSettingsThenTheGamepadTestWhichLightsPadKeys() {
		Context app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// An enabled adapter with no connected profile is the case that sends the user to
		// Bluetooth settings.
		shadowOf(adapter).setEnabled(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the work MainActivity posted during setup before the click.
		shadowOf(Looper.getMainLooper()).idle();

		main.findViewById(R.id.btnBlueCheck).performClick();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

		// a HID gamepad connects; the adapter's state broadcast makes the tab look again
		shadowOf(adapter).setProfileConnectionState(4, BluetoothProfile.STATE_CONNECTED);
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.btnBlueCheck).performClick();
		Intent test = shadowOf(main).getNextStartedActivity();
		assertEquals(BlueTestActivity.class.getName(), test.getComponent().getClassName());

		BlueTestActivity activity = Robolectric.buildActivity(BlueTestActivity.class, test).setup().get();
		long now = SystemClock.uptimeMillis();
		// A held button shows as selected and clears on release, so down and up are checked in
		// turn.
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 5, 0));
		assertTrue(activity.findViewById(R.id.A).isSelected());
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 5, 0));
		assertFalse(activity.findViewById(R.id.A).isSelected());
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0, 0, 5, 0));
		// The D-pad image is checked by the resource id its drawable was created from, since the
		// view swaps to the left-pressed picture.
		assertEquals(R.mipmap.handshank_check_cross_left,
				shadowOf(((ImageView) activity.findViewById(R.id.ltrb)).getDrawable()).getCreatedFromResId());

		// the Prirofen service's report: flag 3 is the Y button
		int[] keys = new int[16];
		keys[3] = 1;
		// KEY_CODE carries 16 ints with a 1 in slot 3, along with a MAC and 8 floats under KEY_3D.
		app.sendBroadcast(new Intent("KEY_CODE_FROM_SERVICE").putExtra("KEY_MAC", "AA:BB:CC:DD:EE:03")
				.putExtra("KEY_CODE", keys).putExtra("KEY_3D", new float[8]));
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast is received on the main looper, so the looper is idled before the check.
		assertTrue(activity.findViewById(R.id.Y).isSelected());

		activity.findViewById(R.id.btnSet).performClick();
		// The settings button leads to key mapping.
		assertEquals(SetKeyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
