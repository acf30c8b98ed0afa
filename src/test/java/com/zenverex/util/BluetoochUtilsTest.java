package com.zenverex.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The connected-gamepad state the home page and the Unity scene show comes from the adapter. */
@RunWith(RobolectricTestRunner.class)
public class BluetoochUtilsTest {

	@Test
	public void connectedPadIsSeenOnlyWhileTheAdapterIsOnAndTheLinkIsUp() {
		Context app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		BluetoochUtils.getInstance().init(app);
		shadowOf(adapter).setEnabled(true);
		assertFalse(BluetoochUtils.getInstance().hasConnectedDevices());

		// a HID gamepad (profile INPUT_DEVICE = 4) connects
		shadowOf(adapter).setProfileConnectionState(4, BluetoothProfile.STATE_CONNECTED);
		assertTrue(BluetoochUtils.getInstance().hasConnectedDevices());

		shadowOf(adapter).setEnabled(false);
		assertFalse(BluetoochUtils.getInstance().hasConnectedDevices());
	}
}
