/*
 * Stand-in for the Mojing SDK's com.cyveto.mojing.input.MojingInputManagerBaseClass: the input
 * manager the device drivers report to. It keeps the connected devices by unique name, and for
 * each device the keys held down and the touch pad's state, where the SDK would hand them on to
 * the VR screen.
 */
package com.cyveto.mojing.input;

import android.util.Log;

import com.cyveto.mojing.input.base.MojingInputBase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MojingInputManagerBaseClass {
	private static final String TAG = "MojingInputManager";

	private final HashMap<String, MojingInputBase> mDevices = new HashMap<String, MojingInputBase>();
	private final HashMap<String, Set<Integer>> mKeysDown = new HashMap<String, Set<Integer>>();
	private final HashMap<String, float[]> mTouchPos = new HashMap<String, float[]>();
	private final HashMap<String, Boolean> mTouched = new HashMap<String, Boolean>();

	public synchronized MojingInputBase getMojingInputDevice(String uniqueName) {
		return mDevices.get(uniqueName);
	}

	/* Connects the device and keeps it under its unique name when the connection succeeds. */
	public synchronized boolean onConnect(MojingInputBase device) {
		if (!device.Connect()) {
			Log.w(TAG, "connect failed " + device.mUniqueName);
			return false;
		}
		MojingInputBase old = mDevices.put(device.mUniqueName, device);
		if (old != null && old != device) {
			old.Disconnect();
		}
		Log.i(TAG, "connected " + device.mUniqueName);
		return true;
	}

	public synchronized boolean onDisconnect(String uniqueName) {
		MojingInputBase device = mDevices.remove(uniqueName);
		mKeysDown.remove(uniqueName);
		mTouchPos.remove(uniqueName);
		mTouched.remove(uniqueName);
		if (device == null) {
			return false;
		}
		Log.i(TAG, "disconnected " + uniqueName);
		return device.Disconnect();
	}

	public synchronized boolean onKeyDown(String uniqueName, int keyCode) {
		Set<Integer> keys = mKeysDown.get(uniqueName);
		if (keys == null) {
			keys = new HashSet<Integer>();
			mKeysDown.put(uniqueName, keys);
		}
		return keys.add(keyCode);
	}

	public synchronized boolean onKeyUp(String uniqueName, int keyCode) {
		Set<Integer> keys = mKeysDown.get(uniqueName);
		return keys != null && keys.remove(keyCode);
	}

	public synchronized void onTouchPadPos(String uniqueName, float x, float y) {
		mTouchPos.put(uniqueName, new float[] {x, y});
	}

	public synchronized void onTouchPadStatusChange(String uniqueName, boolean touched) {
		mTouched.put(uniqueName, touched);
	}

	/* What the manager holds now: keys down, touch pad position ({x, y}) and touch state. */
	public synchronized boolean isKeyDown(String uniqueName, int keyCode) {
		Set<Integer> keys = mKeysDown.get(uniqueName);
		return keys != null && keys.contains(keyCode);
	}

	public synchronized float[] getTouchPadPos(String uniqueName) {
		return mTouchPos.get(uniqueName);
	}

	public synchronized boolean isTouched(String uniqueName) {
		Boolean touched = mTouched.get(uniqueName);
		return touched != null && touched;
	}
}
