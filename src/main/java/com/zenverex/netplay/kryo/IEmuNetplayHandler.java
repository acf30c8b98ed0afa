/*
 * Emulator operations the netplay code calls on: loading and writing save states, accepting a
 * peer's save, reading and writing per-player input, and showing messages.
 */
package com.zenverex.netplay.kryo;

import java.nio.ByteBuffer;

public interface IEmuNetplayHandler {
	public void loadSaveState();
	public ByteBuffer writeSaveState();
	public void receiveSaveState(ByteBuffer saveData);
	public void readInputAs(ByteBuffer input, byte playerId);
	public ByteBuffer writeInputOf(byte playerId);
    public void toast(String message);
}
