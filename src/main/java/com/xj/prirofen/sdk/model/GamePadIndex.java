package com.xj.prirofen.sdk.model;

/** The gamepad slots the SDK tells apart (values 1..4, as KEY_INDEX sends them). */
public enum GamePadIndex {
	FIRST(1), SECOND(2), THIRD(3), FOURTH(4);

	private final int value;

	GamePadIndex(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
