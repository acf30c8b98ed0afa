/*
 * Byte-buffer helpers: copying a buffer's backing array, hex-encoding a buffer, and a polling wait
 * on a monitor.
 */
package com.zenverex.netplay.kryo;

import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

public class Util {
	private final static String HEX = "0123456789ABCDEF";
	
	/**
	 * Copies from arrayOffset through capacity, ignoring position and limit. The buffer must be
	 * array-backed.
	 */
	public static byte[] fromBuf(ByteBuffer buf) {
		byte[] buffer = new byte[buf.capacity()];
		System.arraycopy(buf.array(), buf.arrayOffset(), buffer, 0, buf.capacity());
		return buffer;
	}
	
	/**
	 * Rewinds the buffer and emits two uppercase hex digits per byte, so 0x3C becomes "3C". The
	 * position is left after the last byte read.
	 */
	public static String hex(ByteBuffer buffer) {
		buffer.rewind();
		char[] chars = new char[buffer.capacity() * 2];
		for (int i = 0; i < buffer.capacity(); i ++) {
			byte b = buffer.get();
			chars[i * 2] = HEX.charAt((b & 0xF0) >> 4);
			chars[i * 2 + 1] = HEX.charAt(b & 0x0F);
		}
		return new String(chars);
	}
	
	/**
	 * Calls caller until it returns true and waits 1 ms on lock between calls. The current thread
	 * must hold lock's monitor, or wait throws, and that exception is caught, printed and the loop
	 * continues.
	 */
	public static void busyWait(Callable<Boolean> caller, Object lock) {
		boolean all_done = false;
		while (!all_done) {
			try {
				all_done = caller.call();
				lock.wait(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
