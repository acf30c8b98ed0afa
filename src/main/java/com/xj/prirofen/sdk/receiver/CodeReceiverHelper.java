/*
 * Broadcast receiver that turns input-service intents into listener callbacks. On a key-code
 * intent it either forwards a non-empty state string or reads a button array, an axis array and a
 * pad number. From those it emits one AxisEvent, then ButtonEvents only for slots whose state
 * changed since the last report from that pad. Each button change also updates a per-pad pressed
 * mask, and when that mask matches an alias in the map set by InputInterceptor, a
 * CompositeButtonEvent goes out before the ButtonEvent. The connection and scan actions are
 * received but do nothing.
 */
package com.xj.prirofen.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.xj.prirofen.sdk.AxisEvent;
import com.xj.prirofen.sdk.ButtonEvent;
import com.xj.prirofen.sdk.CompositeButtonEvent;
import com.xj.prirofen.sdk.PrirofenIndex;
import com.xj.prirofen.sdk.IPriroFenEventListener;

public class CodeReceiverHelper extends BroadcastReceiver {
	private SparseArray<SparseArray<String>> allCompositeButton = new SparseArray<SparseArray<String>>();
	/**
	 * Per pad, the last reported state of each slot, 1 for down and 0 for up. A missing slot reads
	 * as 0 through SparseIntArray.get, so it counts as up.
	 */
	private SparseArray<SparseIntArray> allissend = new SparseArray<SparseIntArray>();
	private int[] issend = new int[16];
	private IPriroFenEventListener listener;
	/**
	 * Static, so this pressed mask is shared by all receiver instances, separately from
	 * InputInterceptor's own array.
	 */
	private static int[] tmpComb = { 0, 0, 0, 0 };
	private static int[] isFirst = { 0, 0, 0, 0 };// marks whether the first report per gamepad has been seen
	public CodeReceiverHelper(IPriroFenEventListener mlistener) {
		this.listener = mlistener;
		for (int i = 0; i < issend.length; i++) {
			issend[i] = 0;
		}
	}

	public SparseArray<SparseArray<String>> getAllCompositeButton() {
		return allCompositeButton;
	}

	public void setAllCompositeButton(SparseArray<SparseArray<String>> allCompositeButton) {
		this.allCompositeButton = allCompositeButton;
	}

	/**
	 * A slot value of 1 means pressed, and any other value counts as released. Only transitions
	 * are emitted. For example, if slot 0 was last down and the new report has 0 there, the
	 * handler gets action 1 with code 64.
	 */
	public void parserPrirofenKeyEvent(int[] keycode,ButtonEvent  buttonEvent ) {
		if (allissend.get(buttonEvent.getGamepadIndex()) == null) {
			SparseIntArray mIssend = new SparseIntArray();
			allissend.put(buttonEvent.getGamepadIndex(), mIssend);
		}

		// the first report only initializes
		if (isFirst[(buttonEvent.getGamepadIndex() - 1) % 4] == 0) {
			isFirst[(buttonEvent.getGamepadIndex() - 1) % 4] = 1;
		} else {
			for (int i = 0; i < keycode.length; i++) {
				if (keycode[i] == 1) {
					if (allissend.get(buttonEvent.getGamepadIndex()).get(i) != 1) {
						// One ButtonEvent instance is reused for every change in a report, so a
						// listener that keeps the reference sees later action and code values.
						handlerPrirofenButtonEvent(0, getCodeByIndex(i), buttonEvent);
						allissend.get(buttonEvent.getGamepadIndex()).put(i, 1);
					}
				} else {

					if (allissend.get(buttonEvent.getGamepadIndex()).get(i) != 0) {
						handlerPrirofenButtonEvent(1, getCodeByIndex(i), buttonEvent);

						allissend.get(buttonEvent.getGamepadIndex()).put(i, 0);

					}
				}

			}
		}
	}

	/**
	 * Maps a slot position to the single-bit mask that ButtonEvent.getKeyCodeStr labels. For
	 * example, slot 0 gives 64 ("BUTTON_A") and slot 10 gives 1 ("BUTTON_UP"). Any other slot,
	 * such as 16, falls back to 64.
	 */
	public int getCodeByIndex(int index) {
		int keycode;
		switch (index) {
		case 8:
			keycode = 16;
			break;

		case 9:
			keycode = 32;
			break;
		case 1:
			keycode = 128;
			break;
		case 0:
			keycode = 64;
			break;
		case 3:
			keycode = 512;
			break;
		case 2:
			keycode = 256;
			break;

		case 4:
			keycode = 1024;
			break;

		case 6:
			keycode = 4096;
			break;
		case 5:
			keycode = 2048;
			break;
		case 7:
			keycode = 8192;
			break;

		case 14:
			keycode = 16384;
			break;
		case 15:
			keycode = 32768;
			break;
		case 10:
			keycode = 1;
			break;
		case 11:
			keycode = 2;
			break;
		case 12:
			keycode = 4;
			break;
		case 13:
			keycode = 8;
			break;

		default:
			keycode = 64;
			break;
		}
		return keycode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		//SDK scan ,connect ,disconnect is not used!
		if ("ACTION_BLE_CONNECTED".equals(intent.getAction())) {

		} else if ("ACTION_BLE_DISCONNECTED".equals(intent.getAction())) {

		} else if ("ACTION_BLE_SCAN_START".equals(intent.getAction())) {

		} else if ("ACTION_BLE_SCAN_STOP".equals(intent.getAction())) {

		} else if ("KEY_CODE_FROM_SERVICE_SDK".equals(intent.getAction())) {

			// A non-empty state string takes priority, and the button and axis arrays of that
			// intent are then ignored.
			if(!TextUtils.isEmpty(  intent.getStringExtra("KEY_CODE_FROM_SERVICE_STATE_DATA"))){
				listener.onPrirofenStateEvent(intent.getStringExtra("KEY_CODE_FROM_SERVICE_STATE_DATA"));
			}else{
				
			int [] Key_code = intent.getIntArrayExtra("KEY_CODE");
			float [] Key_3D = intent.getFloatArrayExtra("KEY_3D");
			int gamepadindex = intent.getIntExtra("KEY_INDEX",10000);
			// Indices 0..7 of the axis array are read below, so shorter arrays drop the whole
			// intent, and any values past index 7 are ignored.
			if (Key_code == null || Key_3D == null || Key_3D.length < 8) {
				return;
			}

			AxisEvent axisEvent = new AxisEvent();
			axisEvent.setEventTime(System.currentTimeMillis());
			axisEvent.setGamepadIndex(PrirofenIndex.getGamapadIndex(gamepadindex));
			axisEvent.setLeft3DX(Key_3D[0]);axisEvent.setLeft3DY(Key_3D[1]);
			axisEvent.setRight3DZ(Key_3D[2]);axisEvent.setRight3DRZ(Key_3D[3]);
			axisEvent.setL2(Key_3D[4]);axisEvent.setR2(Key_3D[5]);
			axisEvent.setHatX(Key_3D[6]);axisEvent.setHatY(Key_3D[7]);
			 
			// Sent for every accepted report, before the buttons are parsed, whether or not
			// anything changed.
			listener.onPrirofenAxisEvent(axisEvent);
			ButtonEvent buttonEvent = new ButtonEvent();
			buttonEvent.setEventTime(System.currentTimeMillis());
			buttonEvent.setGamepadIndex(PrirofenIndex.getGamapadIndex(gamepadindex));
			parserPrirofenKeyEvent(Key_code,buttonEvent);
			}
		}

	}

	/**
	 * Returns the alias whose mask equals the whole pressed set. Pressing a third button moves to
	 * a new key, for example 64|128|256 = 448.
	 */
	public String onKeyDown(int index, int keycode) {
		tmpComb[(index - 1) % 4] |= keycode;
		String id = null;
		if (allCompositeButton.get(index) != null) {
			id = allCompositeButton.get(index).get(tmpComb[(index - 1) % 4]);
		}
		return id;
	}

	public String onKeyUp(int index, int keycode) {
		String id = null;
		if (allCompositeButton.get(index) != null) {
			// The copy keeps the pre-release mask, so the composite that was active is the one
			// reported as released.
			int[] temp = tmpComb.clone();
			tmpComb[(index - 1) % 4] ^= keycode;
			id = allCompositeButton.get(index).get(temp[(index - 1) % 4]);
		} else {
			tmpComb[(index - 1) % 4] ^= keycode;
		}
		return id;

	}
	/**
	 * Stamps action and code onto the shared event, sends any matching composite event first, then
	 * always sends the plain button event.
	 */
	public void handlerPrirofenButtonEvent(int action, int keycode, ButtonEvent  keyEvent ) {
		keyEvent.setAction(action);
		keyEvent.setKeyCode(keycode);
		if (action == 0) {

			String id = onKeyDown(keyEvent.getGamepadIndex(), keycode);
			if (id != null) {
				CompositeButtonEvent compositeButtonEvent = new CompositeButtonEvent();
				compositeButtonEvent.setCompositeName(id);
				compositeButtonEvent.setEventTime(System.currentTimeMillis());
				compositeButtonEvent.setAction(0);
				compositeButtonEvent.setGamepadIndex( keyEvent.getGamepadIndex());
				listener.onPrirofenCompositeButtonEvent(compositeButtonEvent );
			}
		} else {

			String id = onKeyUp(keyEvent.getGamepadIndex(), keycode);
			if (id != null) {
				CompositeButtonEvent compositeButtonEvent = new CompositeButtonEvent();
				compositeButtonEvent.setCompositeName(id);
				compositeButtonEvent.setEventTime(System.currentTimeMillis());
				compositeButtonEvent.setAction(1);
				compositeButtonEvent.setGamepadIndex( keyEvent.getGamepadIndex());
				listener.onPrirofenCompositeButtonEvent(compositeButtonEvent );
			}
		}
		listener.onPrirofenButtonEvent(keyEvent );
	}

}
