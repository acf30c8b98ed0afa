/*
 * Turns CodeReceiverHelper callbacks into KeyEvents sent to the host activity's onInputEvent.
 * Button numbers map to D-pad, back and enter codes, while analog values are scaled and fed to
 * Stick joysticks whose press and release emit D-pad events. registerHeadsetPlugReceiver and
 * unregisterHeadsetPlugReceiver each broadcast an "open" flag, true or false, and respectively
 * create or clean up the helper, so they are meant to be called as a pair.
 */
package com.zenverex.bigeyes.app;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.zenverex.emu.afba.GameConfig;
import com.zenverex.prirofen.service.CodeReceiverHelper;
import com.zenverex.input.Joystick;

/**
 * T must be an Activity, used for sendBroadcast and as the helper's context, and also an
 * InputEventListener that receives every event.
 */
public class HeadsetPlugReceiverHelp<T extends Activity & HeadsetPlugReceiverHelp.InputEventListener>
		implements CodeReceiverHelper.OnPrirofenKeyListener {

	private T t;
	/**
	 * Stick names its values up, down, left, right, and press maps 1, 2, 4, 8 to those directions;
	 * leftR below pairs up with 8, down with 4, left with 1 and right with 2, so its directions
	 * come out rotated.
	 */
	private Joystick left = new Stick(1, 2, 4, 8);
	private Joystick leftR = new Stick(8, 4, 1, 2);
	private Joystick right = new Stick(512, 64, 256, 128);
	
	private CodeReceiverHelper prirofenHelper;
	
	public HeadsetPlugReceiverHelp(T t) {
		this.t = t;
	}
	
	@Override
	public void onPrirofenKeyDown(String mac, int keyNum) {
		// A keyNum outside the switch leaves the code at 0, and that event is still dispatched.
		int KEY_CODE = 0;
		switch (keyNum) {
		case 19:
			KEY_CODE = KeyEvent.KEYCODE_DPAD_UP;
			break;
		case 20:
			KEY_CODE = KeyEvent.KEYCODE_DPAD_DOWN;
			break;
		case 21:
			KEY_CODE = KeyEvent.KEYCODE_DPAD_LEFT;
			break;
		case 22:
			KEY_CODE = KeyEvent.KEYCODE_DPAD_RIGHT;
			break;
		case 189:
			KEY_CODE = KeyEvent.KEYCODE_BACK;
			break;
		case 190:
			KEY_CODE = KeyEvent.KEYCODE_ENTER;
			break;
		default:
			break;
		}
		t.onInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KEY_CODE));
		
	}

	@Override
	public void onPrirofenKeyUp(String mac, int keyNum) {
		int KEY_CODE = 0;
		switch (keyNum) {
		case 19:
			KEY_CODE = KeyEvent.KEYCODE_DPAD_UP;
			break;
		case 20:
			KEY_CODE = KeyEvent.KEYCODE_DPAD_DOWN;
			break;
		case 21:
			KEY_CODE = KeyEvent.KEYCODE_DPAD_LEFT;
			break;
		case 22:
			KEY_CODE = KeyEvent.KEYCODE_DPAD_RIGHT;
			break;
		case 189:
			KEY_CODE = KeyEvent.KEYCODE_BACK;
			break;
		case 190:
			KEY_CODE = KeyEvent.KEYCODE_ENTER;
			break;
		default:
			break;
		}
		// Mirrors onPrirofenKeyDown with the same table, differing only in ACTION_UP.
		t.onInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KEY_CODE));
	}

	@Override
	public void onPrirofen3D(String mac, float[] value) {
		// Scales each axis by 128 and truncates toward zero: 0.5 gives 64, 0.999 gives 127, -1.0
		// gives -128.
		int x = (int) (value[0] * 128);
		int y = (int) (value[1] * 128);
		int x2 = (int) (value[2] * 128);
		int y2 = (int) (value[3] * 128);
		// orientation flag 4 selects the rotated left-stick mapping
		if ((GameConfig.romOrient & 4) != 0)
			leftR.update(0, x, y);
		else
			left.update(0, x, y);
		// The right stick is updated whatever the orientation.
		right.update(0, x2, y2);
	}

	public void registerHeadsetPlugReceiver() {
		Intent intent = new Intent();
		intent.setAction("zenverex_open_ation");
		intent.putExtra("open", true);
		// The broadcast goes out before the helper exists, so it does not depend on registration.
		t.sendBroadcast(intent);
		// Passing this as the listener is what routes the key and 3D callbacks above to the
		// activity once registerAction runs.
		prirofenHelper = new CodeReceiverHelper(t, this);
		prirofenHelper.registerAction();
	}
	
	/**
	 * Call only after registerHeadsetPlugReceiver, because prirofenHelper is null until then.
	 */
	public void unregisterHeadsetPlugReceiver() {
		Intent intent = new Intent();
		intent.setAction("zenverex_open_ation");
		intent.putExtra("open", false);
		t.sendBroadcast(intent);
		prirofenHelper.cleanRegister();
	}
	
	private class Stick extends Joystick {
		public Stick(int up, int down, int left, int right) {
			super(up, down, left, right);
		}
		
		@Override
		public void press(int id, int key) {
			int KEY_CODE = 0;
			switch (key) {
			case 1:
				KEY_CODE = KeyEvent.KEYCODE_DPAD_UP;
				break;
			case 2:
				KEY_CODE = KeyEvent.KEYCODE_DPAD_DOWN;
				break;
			case 4:
				KEY_CODE = KeyEvent.KEYCODE_DPAD_LEFT;
				break;
			case 8:
				KEY_CODE = KeyEvent.KEYCODE_DPAD_RIGHT;
				break;
			default:
				break;
			}
			t.onInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KEY_CODE));
		}

		@Override
		public void release(int id, int key) {
			int KEY_CODE = 0;
			switch (key) {
			case 1:
				KEY_CODE = KeyEvent.KEYCODE_DPAD_UP;
				break;
			case 2:
				KEY_CODE = KeyEvent.KEYCODE_DPAD_DOWN;
				break;
			case 4:
				KEY_CODE = KeyEvent.KEYCODE_DPAD_LEFT;
				break;
			case 8:
				KEY_CODE = KeyEvent.KEYCODE_DPAD_RIGHT;
				break;
			}
			// No default branch here, but unmatched keys still end with code 0, the same as in
			// press.
			t.onInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KEY_CODE));
		}
		
	}
	
	/**
	 * Single sink for every event this helper produces, from buttons and sticks alike.
	 */
	public interface InputEventListener {
		public void onInputEvent(KeyEvent event);
	}
	
}
