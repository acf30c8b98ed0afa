/*
 * Wraps a File so that arrays of them sort with directories ahead of files and each group in
 * String.compareTo order of the names. A directory and a file with the same name compare as
 * unequal, with the directory first. Only equal names with no directory-versus-file difference
 * give 0.
 */
package com.zenverex.emu.common;

import java.io.File;

public class FileWrapper implements Comparable {

	public File mfile;

	public FileWrapper(File file) {
		super();
		mfile = file;
	}

	/**
	 * The name comparison is case-sensitive, so "Zed" sorts before "abc".
	 */
	public int compareTo(Object obj) {
		assert obj instanceof FileWrapper;
		FileWrapper castObj = (FileWrapper) obj;
		File castFile = castObj.getFile();

		if (mfile.getName().compareTo(castFile.getName()) > 0) // this > that
		{
			// 文件夹小于文件
			if (mfile.isDirectory() && castFile.isFile()) {
				return -1;
			}
			if (mfile.isFile() && castFile.isDirectory()) {
				return 1;
			}
			return 1;
		} else if (mfile.getName().compareTo(castFile.getName()) < 0) // this <
																		// that
		{
			// 文件夹小于文件
			if (mfile.isDirectory() && castFile.isFile()) {
				return -1;
			}
			if (mfile.isFile() && castFile.isDirectory()) {
				return 1;
			}
			return -1;
		} else // this == that
		{
			// 文件夹小于文件
			if (mfile.isDirectory() && castFile.isFile()) {
				return -1;
			}
			if (mfile.isFile() && castFile.isDirectory()) {
				return 1;
			}
			return 0;
		}
	}

	public File getFile() {
		return mfile;
	}

}
