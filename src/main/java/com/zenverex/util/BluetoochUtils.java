package com.zenverex.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Process-wide view of the phone's Bluetooth adapter: tells whether a gamepad (or another
 * Bluetooth device) is connected now.
 */
public class BluetoochUtils {

	/** BluetoothProfile.INPUT_DEVICE (hidden in the SDK): HID gamepads and keyboards. */
	private static final int PROFILE_INPUT_DEVICE = 4;

	private static final int[] PROFILES = { PROFILE_INPUT_DEVICE, BluetoothProfile.HEADSET,
			BluetoothProfile.A2DP };

	private static BluetoochUtils instance;

	private Context mContext;
	private BluetoothAdapter mAdapter;
	private BluetoothManager mManager;

	private BluetoochUtils() {
	}

	public static synchronized BluetoochUtils getInstance() {
		if (instance == null) {
			instance = new BluetoochUtils();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		mManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		mAdapter = mManager != null ? mManager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
	}

	public void close() {
		mAdapter = null;
		mManager = null;
		mContext = null;
	}

	/** True when the adapter is on and a device is connected on a classic profile or over GATT. */
	public boolean hasConnectedDevices() {
		BluetoothAdapter adapter = mAdapter != null ? mAdapter : BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return false;
		}
		try {
			if (!adapter.isEnabled()) {
				return false;
			}
			for (int profile : PROFILES) {
				if (adapter.getProfileConnectionState(profile) == BluetoothProfile.STATE_CONNECTED) {
					return true;
				}
			}
			if (mManager != null && !mManager.getConnectedDevices(BluetoothProfile.GATT).isEmpty()) {
				return true;
			}
		} catch (SecurityException e) {
			// no Bluetooth permission granted: nothing can be seen as connected
			return false;
		}
		return false;
	}
}
