/*
 * Preset sync modes, each setting either a delay or a reckon_len and leaving the other at 0.
 */
package com.zenverex.netplay.kryo;

public enum SyncConfig {
	Delay10(10, 0),
	Delay20(20, 0),
	Delay5(5, 0),
	Reckon2(0, 2),
	Reckon5(0, 5);
	public final int delay;
	public final int reckon_len;
	private SyncConfig(int delay, int reckon_len) {
		this.delay = delay;
		this.reckon_len = reckon_len;
	}
}
