/*
 * Stand-in for the PSP front end's InputDeviceState: the keys and axes of one gamepad, handed to
 * the core (NativeApp) under the pad's device id.
 */
package org.garranix.garranix;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

public class InputDeviceState {
	/** The core's device id for a gamepad (the same one SppHandler uses). */
	static final int DEVICE_ID_PAD_0 = 10;
	private static final int[] DEFAULT_AXES = new int[] { MotionEvent.AXIS_X, MotionEvent.AXIS_Y,
			MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y };

	private final InputDevice mDevice;
	private final int[] mAxes;

	public InputDeviceState(InputDevice device) {
		mDevice = device;
		List<InputDevice.MotionRange> ranges = device.getMotionRanges();
		int count = 0;
		int[] axes = new int[ranges.size()];
		for (InputDevice.MotionRange range : ranges) {
			if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
				axes[count++] = range.getAxis();
			}
		}
		if (count == 0) {
			mAxes = DEFAULT_AXES;
		} else {
			mAxes = new int[count];
			System.arraycopy(axes, 0, mAxes, 0, count);
		}
	}

	public InputDevice getDevice() {
		return mDevice;
	}

	public boolean onKeyDown(KeyEvent event, boolean isKeyboard) {
		int deviceId = isKeyboard ? 1 : DEVICE_ID_PAD_0;
		return NativeApp.keyDown(deviceId, event.getKeyCode(), event.getRepeatCount() > 0);
	}

	public boolean onKeyUp(KeyEvent event, boolean isKeyboard) {
		int deviceId = isKeyboard ? 1 : DEVICE_ID_PAD_0;
		return NativeApp.keyUp(deviceId, event.getKeyCode());
	}

	public boolean onJoystickMotion(MotionEvent event) {
		if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0) {
			return false;
		}
		NativeApp.beginJoystickEvent();
		for (int axis : mAxes) {
			NativeApp.joystickAxis(DEVICE_ID_PAD_0, axis, event.getAxisValue(axis));
		}
		NativeApp.endJoystickEvent();
		return true;
	}
}
