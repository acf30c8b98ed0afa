package com.xj.prirofen.sdk;

/**
 * A registered button combination (its alias) pressed (action 0) or released (action 1) on one
 * gamepad.
 */
public class CompositeButtonEvent {

	private int gamepadIndex;
	private String compositeName;
	private int action;// 0 = down, 1 = up
	private long eventTime;

	public int getGamepadIndex() {
		return gamepadIndex;
	}

	public void setGamepadIndex(int gamepadIndex) {
		this.gamepadIndex = gamepadIndex;
	}

	public String getCompositeName() {
		return compositeName;
	}

	public void setCompositeName(String compositeName) {
		this.compositeName = compositeName;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}
}
