/*
 * Follows the sample from search to key input. The search button's activity for result is answered
 * with a pad's name and MAC, and the bound BluetoothLeService opens a GATT to that MAC. The test
 * gives that GATT a discoverable service with the handle characteristic and its client config
 * descriptor, then simulates the connection. After connecting, the latest bytes written must equal
 * Constants.VIBRATION_DATA. Notifications fed in by report then drive the button, trigger and text
 * views.
 */
package com.xj.prirofen.sample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.example.bluetooth.le.BluetoothLeService;
import com.example.bluetooth.le.DeviceScanActivity;
import com.example.bluetooth.le.SampleGattAttributes;
import com.prirofen.sample.R;
import com.xj.prirofen.sdk.bluetooth.Constants;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The gamepad sample: search picks a pad, the BLE service connects to it, the vibration bytes
 * are written to the pad, and the pad's key reports light the screen through the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String MAC = "AA:BB:CC:DD:EE:01";

	@Test
	public void searchedPadConnectsVibratesAndItsKeysReachTheScreen() {
		Context app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		// the phone binds the sample's service as it would on a device
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), service.onBind(new Intent()));

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.search).performClick();
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(DeviceScanActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("DEVICE_NAME", "Prirofen-1").putExtra("DEVICE_ADDRESS", MAC));
		// Runs the work posted by the result, including the connect to the MAC.
		shadowOf(Looper.getMainLooper()).idle();

		BluetoothDevice pad = adapter.getRemoteDevice(MAC);
		// The first GATT opened on the pad is the one the service uses.
		BluetoothGatt gatt = shadowOf(pad).getBluetoothGatts().get(0);
		ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
		BluetoothGattService gamepad = new BluetoothGattService(UUID.fromString(SampleGattAttributes.PRIROFEN_BLE_SERVICE_UUID_STR),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic handle = new BluetoothGattCharacteristic(
				UUID.fromString(SampleGattAttributes.PRIROFEN_BLE_CHARACTERISTICS_HANDLE_UUID_STR),
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		// The client config descriptor is where notifications get enabled, so the characteristic
		// carries it.
		handle.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		gamepad.addCharacteristic(handle);
		// Must be in place before the connection change, since discovery runs once the pad
		// connects.
		shadowGatt.addDiscoverableService(gamepad);

		shadowOf(pad).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
		// Once connected, the connect button's label reads the "disconnected" string.
		assertEquals(activity.getString(R.string.disconnected), ((Button) activity.findViewById(R.id.connect)).getText().toString());
		assertArrayEquals(Constants.VIBRATION_DATA, shadowGatt.getLatestWrittenBytes());

		// the pad reports: idle, then A held with L2 fully pulled, then A and X held
		report(shadowGatt, gatt, handle, new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 });
		// Byte 0 value 0x01 holds A, and byte 6 at 255 gives an L2 value of 1.0.
		report(shadowGatt, gatt, handle, new byte[] { 0x01, 0, 0, 0, 0, 0, (byte) 255, 0 });
		assertTrue(activity.findViewById(R.id.A).isPressed());
		assertTrue(((TextView) activity.findViewById(R.id.singlebutton)).getText().toString().contains("BUTTON_A"));
		assertEquals(1f, ((Trigger) activity.findViewById(R.id.L2)).getTriggerValue(), 0.001f);
		// 0x05 is 0x01 | 0x04: A is still held and X is added, which fires the A&X combination.
		report(shadowGatt, gatt, handle, new byte[] { 0x05, 0, 0, 0, 0, 0, 0, 0 });
		assertTrue(activity.findViewById(R.id.X).isPressed());
		assertTrue(((TextView) activity.findViewById(R.id.compositebuttons)).getText().toString().contains("A&X"));
		report(shadowGatt, gatt, handle, new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 });
		assertFalse(activity.findViewById(R.id.A).isPressed());
	}

	/**
	 * Sets the characteristic's value, calls the GATT callback directly as a notification, then
	 * idles the main looper so the screen updates before the assertions.
	 */
	private static void report(ShadowBluetoothGatt shadowGatt, BluetoothGatt gatt, BluetoothGattCharacteristic handle, byte[] bytes) {
		handle.setValue(bytes);
		shadowGatt.getGattCallback().onCharacteristicChanged(gatt, handle);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
