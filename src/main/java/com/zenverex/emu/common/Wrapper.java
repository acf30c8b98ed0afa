/*
 * Reads the state of the default Bluetooth adapter. A device without an adapter counts as off and
 * not discoverable.
 */
package com.zenverex.emu.common;

import android.bluetooth.BluetoothAdapter;

/**
 * Bluetooth state checks for the Bluetooth netplay link.
 */
public class Wrapper {

	public static boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public static boolean isBluetoothDiscoverable() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		try {
			return adapter != null && adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
		} catch (SecurityException e) {
			// A refused scan-mode read counts as not discoverable instead of throwing.
			return false;
		}
	}
}
