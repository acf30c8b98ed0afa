package com.zenverex.netplay.lan;

/**
 * Packs a frame's key state into the 4 bytes a FrameInput carries, low byte first, and back.
 */
public class Util {

	public static void int2byteArray(int value, byte[] buf, int off) {
		for (int i = 0; i < 4; i++) {
			buf[off + i] = (byte) (value >>> (8 * i));
		}
	}

	public static int byteArray2int(byte[] buf, int off) {
		return (buf[off] & 0xff) | ((buf[off + 1] & 0xff) << 8)
				| ((buf[off + 2] & 0xff) << 16) | ((buf[off + 3] & 0xff) << 24);
	}
}
