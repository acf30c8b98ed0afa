/*
 * With Bluetooth enabled on the shadow adapter, DeviceScanActivity starts an LE scan. Two results
 * from the same pad with different signal strengths must give one list entry. Clicking that entry
 * must set RESULT_OK with the pad's name and address, and leave no LE scan callback registered.
 */
package com.example.bluetooth.le;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scan screen lists the pads it hears and hands the chosen one back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {

	@Test
	public void scannedPadIsListedAndPickedPadReturned() {
		Context app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		DeviceScanActivity activity = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();

		BluetoothDevice pad = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02");
		shadowOf(pad).setName("Prirofen-2");
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(pad, -40, new byte[0]);
		// A second report from the same address, with only the RSSI changed, must not add a row.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(pad, -41, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = activity.getListView();
		assertEquals(1, list.getAdapter().getCount());
		// The ListView has no child views until they are populated, and performItemClick needs
		// them.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("Prirofen-2", result.getStringExtra("DEVICE_NAME"));
		assertEquals("AA:BB:CC:DD:EE:02", result.getStringExtra("DEVICE_ADDRESS"));
		// Picking a pad also stops the scan.
		assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());
	}
}
