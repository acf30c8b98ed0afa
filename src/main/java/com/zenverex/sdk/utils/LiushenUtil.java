/*
 * Helpers for three jobs: making a base folder with one subfolder per emulator, converting strings
 * to and from a comma-separated list of character codes, and reading an installed package's
 * version name.
 */
package com.zenverex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class LiushenUtil {
	/**
	 * The MAME entry is a nested path; mkdirs in makeFile creates MAME and roms together.
	 */
	private static final String[] GAME_FOLDERS = { "ARCADE", "MAME" + File.separator + "roms", "PSP", "FC", "SFC", "GBA", "GBC", "MD" };

	/**
	 * Makes the folder and its parents.
	 */
	public static void makeFile(String path) {
		if (path == null)
			return;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Makes the base folder and the game folders beneath it.
	 */
	public static void makeFiles(String path) {
		makeFile(path);
		for (String folder : GAME_FOLDERS) {
			makeFile(path + File.separator + folder);
		}
	}

	/**
	 * "97,98" -> "ab": the form String2Ascii stores.
	 */
	public static String Ascii2String(String ascii) {
		StringBuilder sb = new StringBuilder();
		for (String code : ascii.split(",")) {
			// Blank pieces are skipped, so "97,,98" and "97,98," both give "ab"; a piece that is
			// not a number throws NumberFormatException.
			if (code.trim().length() > 0) {
				sb.append((char) Integer.parseInt(code.trim()));
			}
		}
		return sb.toString();
	}

	/**
	 * "ab" -> "97,98".
	 */
	public static String String2Ascii(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			if (i > 0)
				sb.append(',');
			// Codes are UTF-16 units, so a character above U+FFFF becomes two numbers.
			sb.append((int) str.charAt(i));
		}
		return sb.toString();
	}

	public static String getVersionName(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty string, not null.
			return "";
		}
	}
}
