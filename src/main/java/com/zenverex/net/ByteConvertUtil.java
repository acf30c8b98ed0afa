/*
 * Reads and writes ints and shorts as big-endian bytes at a caller-given offset. Each method
 * touches exactly 4 or 2 bytes from off.
 */
package com.zenverex.net;

/**
 * Big-endian int <-> byte conversions of the RPC packet header.
 */
public class ByteConvertUtil {

	public static int byteArray2int(byte[] b, int off) {
		// The & 0xff stops sign extension: byte 0x80 would otherwise become 0xFFFFFF80 before the
		// shift and spoil the higher bytes.
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	public static void int2byteArray(int v, byte[] b, int off) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}

	public static short byteArray2short(byte[] b, int off) {
		return (short) (((b[off] & 0xff) << 8) | (b[off + 1] & 0xff));
	}

	public static void short2byteArray(int v, byte[] b, int off) {
		b[off] = (byte) (v >>> 8);
		b[off + 1] = (byte) v;
	}
}
