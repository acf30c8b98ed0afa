/*
 * Downloads an emulator's cheat archive to external storage when the local copy is missing or its
 * checksum differs from the remote update list, and extracts one named entry from a zip.
 * downloadCheat first fetches the update list through UpdataInfoService1. It then compares an MD5
 * cached in the "cheat" SharedPreferences, computed from the file if absent, with the listed MD5.
 * It either reports unwantedDownload or calls doDownload. doDownload streams the file on a worker
 * thread behind a cancellable progress dialog, and completion reaches downloadSuccess through
 * myHandler; mFile, canDownload and the dialog are shared between these steps.
 */
package com.zenverex.cheat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.zenverex.emu.emuutils.R;
import com.zenverex.emu.utils.FileUtils;
import com.zenverex.emu.utils.LogUtil;
import com.zenverex.entity.EmulatorApkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CheatUtil {

	/**
	 * Created by doDownload; the cancel button and the download thread both reset and dismiss it.
	 */
	private ProgressDialog mDownLoadDialog;
	private DownloadSuccess mDownloadSuccess;
	/**
	 * Target archive, set by downloadCheat and used by the download thread, the cancel handler and
	 * the checksum refresh thread.
	 */
	private File mFile = null;
	/**
	 * Cleared by the dialog's cancel button to stop the copy loop; if it is false after the loop,
	 * no success message is sent.
	 */
	private boolean canDownload = true;
	/**
	 * Can be overridden through the cheat.update.url system property; %s is filled with "zh" or
	 * "en" by the update services.
	 */
	public final static String UPDATA_URL = System.getProperty("cheat.update.url", "http://client.example/emulators/update-%s.xml");

	public final static String DEFAULT_SDCARD = 
			Environment.getExternalStorageDirectory().getAbsolutePath();

	public final static String CHEAT_SAVE_PATH = DEFAULT_SDCARD + File.separator + "ZenveRex"
			+ File.separator + "cheat" + File.separator;

	public final static String CHEATFILE_MAMEPLUS_SAVE_PATH = DEFAULT_SDCARD + File.separator
			+ "ZenveRex" + File.separator + "cheat" + File.separator + "cheat_mameplus.zip";

	public final static String CHEATDATA_MAMEPLUS_PATH = DEFAULT_SDCARD + File.separator
			+ "ZenveRex" + File.separator + "Roms/MAME4droid/";

	public Context context;

	public CheatUtil(Context context) {
		this.context = context;
	}

	/**
	 * 下载对应模拟器金手指
	 * 
	 * @param emulatorType
	 * @param downloadSuccess
	 */
	@SuppressLint("HandlerLeak")
	public void downloadCheat(final String emulatorType,
			final DownloadSuccess downloadSuccess) {
		// Kept in a field so myHandler can report completion after the background download ends.
		this.mDownloadSuccess = downloadSuccess;
		// 判断对应模拟器金手指是否存在,如果存在判断其文件校验码,
		mFile = new File(CHEATFILE_MAMEPLUS_SAVE_PATH);

		if ("cheat_mameplus".equalsIgnoreCase(emulatorType)) {
			mFile = new File(CHEATFILE_MAMEPLUS_SAVE_PATH);
		}

		// The list is fetched on a worker thread; getSuccess runs later on the thread whose looper
		// created the service's handler.
		UpdataInfoService1 service = new UpdataInfoService1(context);
		service.getEmulatorUrl(new UpdataInfoService1.getEmulatorListener() {
			@Override
			public String getSuccess(HashMap<String, EmulatorApkInfo> map) {
				// With no local file, any cached checksum is dropped before downloading, so it
				// can't be compared against the new file later.
				if (!mFile.exists()) {
					context.getSharedPreferences("cheat", Context.MODE_MULTI_PROCESS)
							.edit().remove(emulatorType).commit();
					doDownload(emulatorType, map);
				} else {
					SharedPreferences sp = context.getSharedPreferences(
							"cheat", Context.MODE_MULTI_PROCESS);
					// The cached value saves hashing the archive on every call; an empty string
					// means nothing is cached, so the file is hashed and stored.
					String md5 = sp.getString(emulatorType, "");
					if ("".equals(md5)) {
						md5 = FileUtils.md5sum(mFile);
						sp.edit().putString(emulatorType, md5).commit();
					}
					// Compared case-insensitively with this type's listed MD5; the map must hold
					// an entry for emulatorType.
					if (md5.equalsIgnoreCase(map.get(emulatorType).getMd5())) {
						downloadSuccess.unwantedDownload();
					} else {
						// On mismatch the cache is cleared and the download starts; returning here
						// skips the refresh thread below.
						sp.edit().remove(emulatorType).commit();
						doDownload(emulatorType, map);
						return null;
					}
					// Reached only when no download is needed; recomputes the file's MD5 off the
					// calling thread and stores it, so the cache tracks the file as it is now.
					new Thread() {
						public void run() {
							SharedPreferences sp = context
									.getSharedPreferences("cheat",
											Context.MODE_MULTI_PROCESS);
							sp.edit()
									.putString(emulatorType,
											FileUtils.md5sum(mFile)).commit();
						}
					}.start();
				}
				// UpdataInfoService1's handler ignores this return value.
				return null;
			}

			@Override
			public String getFaile() {
				// A failed list fetch ends quietly: neither DownloadSuccess callback is called.
				return null;
			}
		});
	}

	/**
	 * 开始下载金手指
	 * 
	 * @param emulatorType
	 * @param map
	 */
	@SuppressLint("HandlerLeak")
	private void doDownload(final String emulatorType,
			final HashMap<String, EmulatorApkInfo> map) {
		// Reset so a cancel from an earlier download doesn't stop this one.
		canDownload = true;
		mDownLoadDialog = new ProgressDialog(context);
		mDownLoadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownLoadDialog.setTitle(context
				.getString(R.string.dialog_title_cheat_downloading));
		// Back and outside touches can't dismiss it; only the cancel button stops the download.
		mDownLoadDialog.setCancelable(false);

		mDownLoadDialog.setButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogUtil.i("cheat_dl", "点击了取消");
						// The flag stops the copy loop at its next chunk, and the partial file is
						// deleted.
						mDownLoadDialog.setProgress(0);
						canDownload = false;
						if (mFile != null) {
							mFile.delete();
						}
					}
				});
		mDownLoadDialog.show();
		new Thread() {
			public void run() {
				try {
					// The archive's address is the apkurl field of this type's entry in the update
					// list.
					URL url = new URL((map.get(emulatorType)).getApkurl());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoInput(true);
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(5000);
					if (!mFile.exists()) {
						mFile.getParentFile().mkdirs();
					}
					int process = 0;
					// getContentLength returns -1 when the server sends no length, and that value
					// then becomes the dialog maximum.
					int fileSize = conn.getContentLength();
					mDownLoadDialog.setMax(fileSize);
					InputStream is = conn.getInputStream();
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(mFile);
						int len = -1;
						byte[] buffer = new byte[1024];
						// Counts whole mebibytes already logged.
						int i = 1;
						canDownload = true;
						// read runs before the flag check, so after a cancel one more chunk is
						// read but not written.
						while ((len = is.read(buffer)) != -1 && canDownload) {
							fos.write(buffer, 0, len);
							process += len;
							mDownLoadDialog.setProgress(process);
							// Logs each time progress passes another whole MiB; e.g. at 2,098,176
							// bytes, 2098176 / 1048576 = 2 > 1, so it logs and i becomes 2.
							if (process / 1048576 > i) {
								LogUtil.i("cheat_dl", process / 1048576
										+ "process/1024*1024");
								LogUtil.i("cheat_dl", process + "");
								i++;
							}
						}
						fos.flush();
					} finally {
						if (fos != null) {
							fos.close();
						}
						is.close();
					}
					mDownLoadDialog.setProgress(0);
					mDownLoadDialog.dismiss();
					// Only an uncancelled download notifies; the handler moves the callback onto
					// its own thread.
					if (canDownload) {
						myHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					// Any failure (URL, network or write) dismisses the dialog and removes the
					// partial file; no callback is called.
					e.printStackTrace();
					LogUtil.i("cheat_dl", "异常取消1");
					mDownLoadDialog.setProgress(0);
					mDownLoadDialog.dismiss();
					if (mFile.exists()) {
						mFile.delete();
					}
				}
			};
		}.start();
	}

	/**
	 * Bound to the looper of the thread that constructs CheatUtil; message 1 triggers
	 * downloadSuccess there.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mDownloadSuccess.downloadSuccess();
			}
		}
	};

	/**
	 * 解压金手指
	 * 
	 * @param ZipName
	 * @param outputDirectory
	 * @param specifiedName
	 * @param endName
	 * @throws IOException
	 */
	public static void unZip(String ZipName, String outputDirectory,
			String specifiedName, String endName) throws IOException {
		// The output directory is created if missing.
		File file = new File(outputDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}
		InputStream inputStream = new FileInputStream(new File(ZipName));
		ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		try {
			ZipEntry zipEntry = zipInputStream.getNextEntry();
			int count = 0;
			// 1 MiB copy buffer, reused for the single extracted entry.
			byte[] buffer = new byte[1024 * 1024];
			while (zipEntry != null) {
				if (!zipEntry.isDirectory()) {
					// Only the entry whose full name equals specifiedName is extracted; all others
					// are skipped.
					if (!specifiedName.equals(zipEntry.getName())) {
						zipEntry = zipInputStream.getNextEntry();
						continue;
					}
					// The entry is written as endName in outputDirectory; createNewFile leaves an
					// existing file in place, and FileOutputStream then truncates it.
					file = new File(outputDirectory + File.separator + endName);
					file.createNewFile();
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					try {
						while ((count = zipInputStream.read(buffer)) > 0) {
							fileOutputStream.write(buffer, 0, count);
						}
					} finally {
						fileOutputStream.close();
					}
					// Stops after the first match; if no entry matches, nothing is written and no
					// error is raised.
					break;
				}
				zipEntry = zipInputStream.getNextEntry();
			}
		} finally {
			// Closing the zip stream also closes the underlying FileInputStream.
			zipInputStream.close();
		}
	}

	/**
	 * Callbacks for downloadCheat: downloadSuccess after a completed, uncancelled download,
	 * unwantedDownload when the local checksum matches.
	 */
	public interface DownloadSuccess {
		void downloadSuccess();

		void unwantedDownload();
	}
}
