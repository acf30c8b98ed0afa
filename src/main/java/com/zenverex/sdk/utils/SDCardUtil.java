/*
 * Lists the root folder of each external storage volume once, falling back to the primary external
 * storage when no per-app folder is reported.
 */
package com.zenverex.sdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SDCardUtil {
	/**
	 * The root of each mounted external volume: the part of the app's external files folder
	 * before "/Android/data".
	 */
	public static List<String> getSDCardPaths(Context context) {
		List<String> paths = new ArrayList<>();
		File[] dirs = context.getExternalFilesDirs(null);
		if (dirs != null) {
			for (File dir : dirs) {
				// An unavailable volume shows up as a null entry here and is skipped.
				if (dir == null)
					continue;
				String path = dir.getAbsolutePath();
				int index = path.indexOf("/Android/data");
				// "/storage/emulated/0/Android/data/pkg/files" becomes "/storage/emulated/0"; a
				// path without the marker is kept whole.
				if (index > 0)
					path = path.substring(0, index);
				if (!paths.contains(path))
					paths.add(path);
			}
		}
		if (paths.isEmpty() && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		return paths;
	}
}
