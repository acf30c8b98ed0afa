/*
 * Turns key and analog events from a Prirofen listener into NativeApp key and joystick calls,
 * always passing 10 as the first argument. D-pad keys become moves on axes 15 and 16 through the
 * static dpad2axis table, and other keys pass through as key codes. Analog input on source axes 0
 * to 3 goes to native axes 0, 1, 15 and 16, scaled to about -1 to 1. The first key-down runs the
 * keymap callback once, and the first Prirofen key-down also uploads gamepad data once through
 * NativeActivity's shared flag.
 */
package org.garranix.garranix;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.KeyEvent;

import com.zenverex.prirofen.service.CodeReceiverHelper;

public class SppHandler implements CodeReceiverHelper.OnPrirofenKeyListener {
	public static final boolean DEBUG = true;
	private static SparseIntArray dpad2axis = new SparseIntArray();
	/**
	 * Last value sent per source axis, so onSendMotion only accepts axis 0 to 3.
	 */
	private int[] axisValues = new int[4];
	private Activity targetActivity;
	private boolean restoreZenverexKeymap;
	UpdateKeyMapCallback keyCallback;
	public interface UpdateKeyMapCallback{
		void updateKeyMap();
	}
	// Each entry packs the hat axis id (shifted left) and the direction in the low bit.
	static {
		dpad2axis.put(KeyEvent.KEYCODE_DPAD_UP, 16 << 1 | 0);
		dpad2axis.put(KeyEvent.KEYCODE_DPAD_DOWN, 16 << 1 | 1);
		dpad2axis.put(KeyEvent.KEYCODE_DPAD_LEFT, 15 << 1 | 0);
		dpad2axis.put(KeyEvent.KEYCODE_DPAD_RIGHT, 15 << 1 | 1);
	}

	public SppHandler(Activity target, UpdateKeyMapCallback callback) {
		targetActivity = target;
		restoreZenverexKeymap = true;
		keyCallback = callback;
	}

	public void onSendKeyDown(int sendkey) {
		if (restoreZenverexKeymap) {
			keyCallback.updateKeyMap();
			restoreZenverexKeymap = false;
		}
		// Example: DPAD_RIGHT stores 15<<1|1 = 31, giving axis 31/2 = 15 and, from the odd low
		// bit, +1; DPAD_UP stores 32, giving axis 16 and -1.
		int axis_info = dpad2axis.get(sendkey, -1);
		if (axis_info != -1) {
			final int axis = axis_info / 2;
			NativeApp.joystickAxis(
					10,
					axis,
					axis_info % 2 == 1 ? 1 : -1);
		} else {
			NativeApp.keyDown(10, sendkey,false);
		}
		// With setting 2, any key press hides the touch controls.
		if (NativeActivity.globalShowTouchSetting == 2) {
			NativeApp.showTouchControll(false);
		}
	}

	public void onSendKeyUp(int sendkey) {
		int axis_info = dpad2axis.get(sendkey, -1);
		if (axis_info != -1) {
			final int axis = axis_info / 2;
			NativeApp.joystickAxis(
					10,
					axis,
					0);
		} else {
			NativeApp.keyUp(10, sendkey);
		}
	}

	public void onSendMotion(int axis, int activityValue) {
		// Unchanged values are dropped, so repeated reports send nothing.
		if (axisValues[axis] != activityValue) {
			axisValues[axis] = activityValue;
			int axisID_GARRANIX = axis;
			if (axis == 0) {
				axisID_GARRANIX = 0;
			} else if (axis == 1) {
				axisID_GARRANIX = 1;
			} else if (axis == 2) {
				axisID_GARRANIX = 15;
			} else if (axis == 3) {
				axisID_GARRANIX = 16;
			}

			// Input is centred on 128: 0 gives -1.0, 128 gives 0 and 255 gives about 0.99.
			final float axisInput2GARRANIXFactor = 1 / 128f;
			NativeApp.beginJoystickEvent();
			NativeApp.joystickAxis(
					10,
					axisID_GARRANIX,
					(activityValue - 128) * axisInput2GARRANIXFactor);
			NativeApp.endJoystickEvent();
		}
	}

	@Override
	public void onPrirofenKeyDown(String mac, int keyNum) {
		if (restoreZenverexKeymap) {
			keyCallback.updateKeyMap();
			restoreZenverexKeymap = false;
		}
		if (!NativeActivity.gamepadUploaded){
			NativeActivity.gamepadUpload.upload(-1, NativeActivity.handUpload);
			NativeActivity.gamepadUploaded = true;
		}
		onSendKeyDown(keyNum);
	}

	@Override
	public void onPrirofenKeyUp(String mac, int keyNum) {
		onSendKeyUp(keyNum);
	}

	@Override
	public void onPrirofen3D(String mac, float[] value) {
		int axisInput;
		final float axisInput2GARRANIXFactor = 1 / 128f;
		int realAxisLeftX=0;
		int realAxisLeftY=0;
		for(int i = 0;i < 4; i++){
			 axisInput = i;
			 // Example: 0.05 scales to 6, below the dead zone of 10, and is sent as 0.
			 int realAxis = (int) (value[i] * 128);
			 //小于误差值直接归位
			 if(Math.abs(realAxis)<10)
				 realAxis=0;
			 int axisID_GARRANIX = axisInput;
			 if (axisInput == 0) {
					axisID_GARRANIX = 0;
			 } else if (axisInput == 1) {
					axisID_GARRANIX = 1;
			 } else if (axisInput == 2) {
					axisID_GARRANIX = 15;
					if(Math.abs(realAxis)>10)
					realAxisLeftX = realAxis;
			 } else if (axisInput == 3) {
					axisID_GARRANIX = 16;
					if(Math.abs(realAxis)>10)
					realAxisLeftY = realAxis;
			 }
			 NativeApp.beginJoystickEvent();
			 NativeApp.joystickAxis(
					10,
					axisID_GARRANIX,
					realAxis * axisInput2GARRANIXFactor);
			 NativeApp.endJoystickEvent();
		}

		// Axes 15 and 16 are sent again outside a begin/end pair, using the last value above 10 in
		// magnitude, or 0 otherwise.
		NativeApp.joystickAxis(10, 15, realAxisLeftX * axisInput2GARRANIXFactor);
		NativeApp.joystickAxis(10, 16, realAxisLeftY * axisInput2GARRANIXFactor);

	}
}
