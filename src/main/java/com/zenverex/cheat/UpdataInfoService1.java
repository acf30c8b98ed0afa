/*
 * Loads the emulator update list, either synchronously through getEmulatorApkInfo or
 * asynchronously through getEmulatorUrl. getEmulatorUrl runs the same fetch on a new thread and
 * stores the parsed map in a field. It then posts 1 or 0 to myHandler, which calls getSuccess(map)
 * or getFaile on the handler's thread. The listener is kept in a field, so a second call made
 * before the first result arrives replaces the listener that receives it.
 */
package com.zenverex.cheat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenverex.entity.EmulatorApkInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

public class UpdataInfoService1 {

	private Context mContext;

	public UpdataInfoService1(Context context) {
		this.mContext = context;
	}

	public HashMap<String, EmulatorApkInfo> getEmulatorApkInfo()
			throws Exception {
		String language = null;
		if ("zh".equals(Locale.getDefault().getLanguage())) {
			language = "zh";
		} else {
			language = "en";
		}

		String path = String.format(CheatUtil.UPDATA_URL, language);
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("GET");
		InputStream is = null;
		try {
			is = conn.getInputStream();
			return UpdataInfoParser.getEmulatorApkInfo(is);
		} finally {
			if (is != null) {
				// Unlike UpdataInfoService, a failure to close propagates out of this method.
				is.close();
			}
			conn.disconnect();
		}
	}

	/**
	 * Written by the worker thread before message 1 is sent, and read by the handler when that
	 * message arrives.
	 */
	HashMap<String, EmulatorApkInfo> map;
	private getEmulatorListener getEmulatorListener;

	public void getEmulatorUrl(getEmulatorListener getEmulatorListener) {

		this.getEmulatorListener = getEmulatorListener;

		new Thread() {
			public void run() {
				try {
					String language = null;
					if ("zh".equals(Locale.getDefault().getLanguage())) {
						language = "zh";
					} else {
						language = "en";
					}

					String path = String.format(CheatUtil.UPDATA_URL, language);
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoInput(true);
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					conn.setRequestMethod("GET");
					InputStream is = null;
					try {
						is = conn.getInputStream();
						map = UpdataInfoParser.getEmulatorApkInfo(is);
					} finally {
						if (is != null) {
							is.close();
						}
						conn.disconnect();
					}
					// Message 1 is sent only after parsing and closing succeed; any exception,
					// including a close failure, sends 0 instead.
					myHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	/**
	 * Bound to the looper of the thread that constructs the service, so listener callbacks run
	 * there.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				getEmulatorListener.getSuccess(map);
			} else {
				getEmulatorListener.getFaile();
			}
		};
	};

	public interface getEmulatorListener {
		String getSuccess(HashMap<String, EmulatorApkInfo> map);
		String getFaile();
	}
}
