package com.CG.WlanGame.Const;

import java.io.UnsupportedEncodingException;

/**
 * Byte helpers for the battle protocol. Numbers travel little-endian, the order Package.pkgProcess
 * reads the game-data length in; strings are NUL-terminated inside fixed-size fields.
 */
public class ConstDef {

	public static int byteArray2int(byte[] buf, int off) {
		return (buf[off] & 0xff) | ((buf[off + 1] & 0xff) << 8)
				| ((buf[off + 2] & 0xff) << 16) | ((buf[off + 3] & 0xff) << 24);
	}

	public static short byteArray2short(byte[] buf, int off) {
		return (short) ((buf[off] & 0xff) | ((buf[off + 1] & 0xff) << 8));
	}

	public static long byteArray2long(byte[] buf, int off) {
		long value = 0;
		for (int i = 7; i >= 0; i--) {
			value = (value << 8) | (buf[off + i] & 0xff);
		}
		return value;
	}

	public static void int2byteArray(int value, byte[] buf, int off) {
		for (int i = 0; i < 4; i++) {
			buf[off + i] = (byte) (value >>> (8 * i));
		}
	}

	public static void short2byteArray(short value, byte[] buf, int off) {
		buf[off] = (byte) value;
		buf[off + 1] = (byte) (value >>> 8);
	}

	public static void long2byteArray(long value, byte[] buf, int off) {
		for (int i = 0; i < 8; i++) {
			buf[off + i] = (byte) (value >>> (8 * i));
		}
	}

	public static boolean byte2boolean(byte b) {
		return b != 0;
	}

	public static byte boolean2byte(boolean b) {
		return (byte) (b ? 1 : 0);
	}

	/** The bytes up to the first NUL (or the whole array) as text in the platform charset. */
	public static String byteArray2String(byte[] buf) {
		return new String(buf, 0, textLength(buf));
	}

	public static String byteArray2String(byte[] buf, String charsetName) {
		try {
			return new String(buf, 0, textLength(buf), charsetName);
		} catch (UnsupportedEncodingException e) {
			return byteArray2String(buf);
		}
	}

	/** Moves len bytes inside buf from index from to index to (the areas may overlap). */
	public static void ArrayMove(byte[] buf, int from, int to, int len) {
		if (len > 0) {
			System.arraycopy(buf, from, buf, to, len);
		}
	}

	private static int textLength(byte[] buf) {
		int n = 0;
		while (n < buf.length && buf[n] != 0) {
			n++;
		}
		return n;
	}
}
