/*
 * Orders files by mapped display name for the filtered game list. Directories come first, sorted
 * by raw name. Next come files that have an entry in FileUtil.cnNames, compared by the
 * China-locale collator on their lowercased mapped names. Unmapped files come last, sorted by raw
 * name.
 */
package com.zenverex.emu.common;

import com.zenverex.emu.afba.AppConfig;

import java.io.File;

public class FileWrapperExt extends FileWrapper {

	public FileWrapperExt(File file) {
		super(file);
	}

	public int compareTo(Object obj) {
		assert obj instanceof FileWrapper;
		FileWrapper castObj = (FileWrapper) obj;
		File castFile = castObj.getFile();

		String name1 = this.mfile.getName();
		String cnName1 = null;
		// Keys are names without extension, so "foo.zip" looks up "foo". Both lookups run before
		// the directory checks, so cnNames must be set for every comparison.
		cnName1 = FileUtil.cnNames.get(AppConfig.getNameNoExt(name1));

		String name2 = castFile.getName();
		String cnName2 = null;
		cnName2 = FileUtil.cnNames.get(AppConfig.getNameNoExt(name2));

		if (mfile.isDirectory() && castFile.isFile()) {
			return -1;
		}

		if (mfile.isFile() && castFile.isDirectory()) {
			return 1;
		}

		if (mfile.isDirectory() && castFile.isDirectory()) {
			return name1.compareTo(name2);
		}

		if (cnName1 == null && cnName2 != null) {
			return 1;
		} else if (cnName1 != null && cnName2 == null) {
			return -1;
		} else if (cnName1 == null && cnName2 == null) {
			return name1.compareTo(name2);
		} else {
			return FileUtil.chinaCollator.compare(cnName1.toLowerCase(),
					cnName2.toLowerCase());
		}
	}

}
