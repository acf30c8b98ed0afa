/*
 * Fetches the emulator update list synchronously and parses it with UpdataInfoParser into a map
 * keyed by emulator type. The URL is CheatUtil.UPDATA_URL with "zh" for Chinese locales and "en"
 * otherwise. The call blocks on the network, so callers run it off the main thread.
 */
package com.zenverex.cheat;

import android.content.Context;

import com.zenverex.entity.EmulatorApkInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

public class UpdataInfoService {

	private Context mContext;

	public UpdataInfoService(Context context) {
		this.mContext = context;
	}

	public HashMap<String, EmulatorApkInfo> getEmulatorApkInfo() throws Exception {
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
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
			conn.disconnect();
		}
	}
}
