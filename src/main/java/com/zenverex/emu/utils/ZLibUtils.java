/*
 * Inflates zlib data into a byte array. When an expected length is given, the result is padded or
 * cut to that length.
 */
package com.zenverex.emu.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * zlib inflate of a block of known unpacked length (the DraStic state thumbnail).
 */
public class ZLibUtils {

	public static byte[] decompress(byte[] data, int expectedLength) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(expectedLength > 0 ? expectedLength : data.length);
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// No output, plus a need for more input or a dictionary, means inflation cannot go
				// on. Without this break the loop would spin forever.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			e.printStackTrace();
		} finally {
			inflater.end();
		}
		byte[] result = out.toByteArray();
		// For example, with 100 expected and 80 inflated, the last 20 bytes stay zero.
		if (expectedLength > 0 && result.length != expectedLength) {
			byte[] sized = new byte[expectedLength];
			System.arraycopy(result, 0, sized, 0, Math.min(result.length, expectedLength));
			return sized;
		}
		return result;
	}
}
