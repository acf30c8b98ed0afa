package com.zenverex.sdk.utils;

import java.io.File;

public class FileUtil {
	/**
	 * Deletes the file, or the folder with everything in it.
	 */
	public static void delAllFile(String path) {
		if (path == null)
			return;
		File file = new File(path);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					delAllFile(child.getAbsolutePath());
				}
			}
		}
		file.delete();
	}

	/**
	 * Tells whether a file can be written at this path: makes its folders, writes the file and
	 * removes it again.
	 */
	public static boolean createTestFile(String path) {
		File file = new File(path);
		File folder = file.getParentFile();
		if (folder != null && !folder.exists() && !folder.mkdirs()) {
			return false;
		}
		try {
			java.io.FileOutputStream out = new java.io.FileOutputStream(file);
			try {
				out.write(0);
				out.close();
			} catch (java.io.IOException e) {
				try {
					out.close();
				} catch (java.io.IOException ignored) {
				}
				file.delete();
				return false;
			}
			return file.delete();
		} catch (java.io.IOException e) {
			return false;
		}
	}
}
