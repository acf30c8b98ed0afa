/*
 * Holds one gamepad button change: the pad index, a single-bit button mask, a down (0) or up (1)
 * action, a timestamp and an optional platform KeyEvent. getKeyCodeStr turns a mask back into a
 * readable label. It reads only its argument, not the stored keyCode.
 */
package com.xj.prirofen.sdk;

import android.view.KeyEvent;

public class ButtonEvent {

	private int gamepadIndex;
	private int keyCode;// 0x0001 ~ 0x00020000
	private int action;// 0 = down, 1 = up
	private long eventTime;
	/**
	 * CodeReceiverHelper sets only index, time, action and code, so this stays null for events
	 * built there.
	 */
	private KeyEvent keyEvent;
	public int getGamepadIndex() {
		return gamepadIndex;
	}
	public void setGamepadIndex(int pid) {
		this.gamepadIndex = pid;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public long getEventTime() {
		return eventTime;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}
	public KeyEvent getKeyEvent() {
		return keyEvent;
	}

	public void setKeyEvent(KeyEvent keyEvent) {
		this.keyEvent = keyEvent;
	}
	/**
	 * Matches exactly one single-bit mask. A combined mask such as 64|128 = 192 matches no case
	 * and returns "NON_".
	 */
	public String getKeyCodeStr(int keycode) {
		String keyCode = "NON_";
		switch (keycode) {
		case 64:
			keyCode = "BUTTON_A";
			break;
		case 128:
			keyCode = "BUTTON_B";
			break;

		case 256:
			keyCode = "BUTTON_X";
			break;
		case 512:
			keyCode = "BUTTON_Y";
			break;
		case 32:
			keyCode = "BUTTON_START";
			break;
		case 16:
			keyCode = "BUTTON_SELECT";
			break;
		case 1024:
			keyCode = "BUTTON_L1";
			break;
		case 4096:
			keyCode = "BUTTON_L2";
			break;
		case 2048:
			keyCode = "BUTTON_R1";
			break;
		case 8192:
			keyCode = "BUTTON_R2";
			break;
		case 65536:
			keyCode = "BUTTON_C";
			break;
		case 131072:
			keyCode = "BUTTON_Z";
			break;
		case 16384:
			keyCode = "BUTTON_THUMBL";
			break;
		case 32768:
			keyCode = "BUTTON_THUMBR";
			break;
		case 1:
			keyCode = "BUTTON_UP";
			break;
		case 2:
			keyCode = "BUTTON_DOWN";
			break;
		case 4:
			keyCode = "BUTTON_LEFT";
			break;
		case 8:
			keyCode = "BUTTON_RIGHT";
			break;

		default:
			break;
		}
		return keyCode;
	}
}
