/*
 * Stand-in for the Aipai "RecNow" screen-recording SDK (com.aipai.recnow.RecNow). No screen is
 * captured off a phone: a recording is a small text file, at the .mp4 path the SDK would give
 * (<external files>/Aipai/videos/rec_<time>.mp4), noting when it started, paused, resumed and
 * stopped. The community pages (video
 * store, player club, welfare centre) and fast share are recorded as the last page shown / shared.
 */
package com.aipai.recnow;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class RecNow {
	private static Application sApp;
	static boolean sToolbarEnabled = true;
	static boolean sToolbarShown = true;
	private static int sState = 0; // 0 stopped, 1 recording, 2 paused
	private static String sVideoPath;
	static String sLastPage;
	static String sLastShared;

	public static void initializeWithApplication(Application application, String appKey, String appSecret) {
		sApp = application;
	}

	public static boolean isEnabled() {
		return sApp != null;
	}

	public static int startRecord() {
		if (sApp == null) {
			return -1;
		}
		if (sState != 0) {
			return 1;
		}
		File dir = new File(sApp.getExternalFilesDir(null), "Aipai/videos");
		dir.mkdirs();
		sVideoPath = new File(dir, "rec_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
		sState = 1;
		note("start");
		return 0;
	}

	public static void pauseRecord() {
		if (sState == 1) {
			sState = 2;
			note("pause");
		}
	}

	public static void resumeRecord() {
		if (sState == 2) {
			sState = 1;
			note("resume");
		}
	}

	public static void stopRecord() {
		if (sState != 0) {
			note("stop");
			sState = 0;
		}
	}

	public static String getVideoPath() {
		return sVideoPath;
	}

	public static void disableToolbar() {
		sToolbarEnabled = false;
	}

	public static void hideToolbar() {
		sToolbarShown = false;
	}

	public static void fastShare(String path) {
		sLastShared = path;
	}

	public static void showVideoStore() {
		sLastPage = "videostore";
	}

	public static void showPlayerClub() {
		sLastPage = "playerclub";
	}

	public static void showWelfareCenter() {
		sLastPage = "welfarecenter";
	}

	private static void note(String what) {
		if (sVideoPath == null) {
			return;
		}
		try {
			FileWriter w = new FileWriter(sVideoPath, true);
			w.write(what + " " + System.currentTimeMillis() + "\n");
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
