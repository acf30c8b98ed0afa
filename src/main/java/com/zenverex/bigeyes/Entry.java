/*
 * Splash screen shown at launch. It sets the analytics channel and runs one-time install steps
 * chosen by flags in Config_DataUpdate: restoring saved games from a backup database and adding a
 * home-screen shortcut. It also starts background file preparation. After three seconds, skip
 * opens either the Unity class from Config or MainActivity and closes this screen. Two Back
 * releases within two seconds exit early.
 */
package com.zenverex.bigeyes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.zenverex.Config;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.emulator.Utils;
import com.zenverex.bigeyes.dao.MyGameDao;
import com.zenverex.bigeyes.models.entitys.MyGame;
import com.zenverex.bigeyes.providers.NotifyManager;
import com.zenverex.sdk.appstore.AppStore;
import com.zenverex.sdk.appstore.IAppOperator;
import com.zenverex.sdk.utils.ChannelUtil;
import com.zenverex.sdk.utils.DldDataConfig;
import com.zenverex.sdk.utils.LiushenUtil;
import com.zenverex.sdk.utils.MyToast;
import com.zenverex.sdk.utils.SDCardUtil;
import com.zenverex.sdk.utils.SPConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Entry extends BaseActivity {
	/**
	 * Milliseconds allowed between two Back releases for the second one to close the screen.
	 */
	private static final long INTERVAL_CAN_EXITE = 2000;
	private Handler handler = new Handler();
	private SharedPreferences config;
	public final static String VERSION = "Version";
	private long mTimeLastReleaseBack;
	private SharedPreferences setting;

	@Override
	public int getContentViewResID() {
		return R.layout.enrty_layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState, Intent inintent, View view) {
		config = getSharedPreferences(AppConfig.CONFIG,
				Context.MODE_MULTI_PROCESS);

		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.setChannel(ChannelUtil.getChannel(this));
		AnalyticsConfig.setAppkey("YOUR_UMENG_APPKEY");
		MobclickAgent.openActivityDurationTrack(false);

		// This "local" file holds the user's game folder under "path". The background thread falls
		// back to DEFAULT_SDCARD/Games when that key is absent.
		setting = getSharedPreferences("local", Context.MODE_PRIVATE);

		initLoader();
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			skip();
		}
	};

	/**
	 * 添加到桌面的快捷方式
	 */
	private void addShortcut() {

		// Asks the launcher, by broadcast, to add an icon that reopens this activity. "duplicate"
		// set to false asks it not to add a second copy.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		// 快捷方式的名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortcut.putExtra("duplicate", false); // 不允许重复创建

		// 指定当前的Activity为快捷方式启动的对象
		Intent intent1 = new Intent(Intent.ACTION_MAIN);
		intent1.setClass(this, Entry.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent1);

		// 快捷方式图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		sendBroadcast(shortcut);
	}

	/*
	 * 判断是否是第一次安装，并做初始化
	 */
	private void initLoader() {
		// A fresh install runs restoreMyGame, which clears both flags. The block below therefore
		// runs only where isFirstInstall was already false but isFirstInstall108 was never set.
		boolean isFirstInstall = config.getBoolean("isFirstInstall", true);
		if (isFirstInstall) {
			restoreMyGame();
			NotifyManager.getInstance().init();
		}

		boolean isFirstInstall108 = config.getBoolean("isFirstInstall108", true);
		if (isFirstInstall108) {
			Editor editor = config.edit();
			// TIME_TEXT is set 1 * 60 * 60 * 1000 + 10 * 1000 = 3,610,000 ms before now, which is
			// one hour and ten seconds ago.
			editor.putLong("TIME_TEXT", System.currentTimeMillis() - 1 * 1 * 1 * 60 * 60 * 1000 - 10 * 1000);
			editor.putBoolean("isFirstInstall108", false);
			editor.apply();
			addShortcut();
			DldDataConfig dldDataConfig = new DldDataConfig(this, "Config_Roms");
			dldDataConfig.copyMyGame();
		}

		IAppOperator appOperator = AppStore.instance(this).appOperator();
		appOperator.setAllInstallState();
		// The file work below needs mounted external storage and runs off the main thread. The
		// skip timer starts either way, so the screen may close before this work finishes.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					File bPath = new File(SPConfig.EMULATOR_SAVE_PATH);
					if (!bPath.exists()) {
						bPath.mkdirs();
					}
					File[] tmpFiles = bPath.listFiles();
					if (tmpFiles != null) {
						for (File file : tmpFiles) {
							if (file.isFile() && file.getName().endsWith(".tmp")) {
								file.delete();
							}
						}
					}

					LiushenUtil.makeFile(DldDataConfig.getGamepath(Entry.this));

					LiushenUtil.makeFiles(setting.getString("path", SPConfig.DEFAULT_SDCARD + File.separator + "Games"));
					// Arcade files are copied into both the ARCADE folder and the MAME/roms folder
					// under the chosen game folder.
					Utils.copyArcadeFile(get(), setting.getString("path", SPConfig.DEFAULT_SDCARD + File.separator + "Games")
							+ File.separator + "ARCADE");
					Utils.copyArcadeFile(get(), setting.getString("path", SPConfig.DEFAULT_SDCARD + File.separator + "Games") + File.separator + "MAME"
							+ File.separator + "roms");
				}
			};
			thread.start();
		}
		startSkipTimer();
	}

	/**
	 * Reads every row of the mygame table from the backup database at DB_BACK_PATH, repairs file
	 * paths that no longer exist, and saves all rows through MyGameDao. Any exception is printed,
	 * and the save is then skipped.
	 */
	private void restoreMyGame() {
		Editor editor = config.edit();
		editor.putLong("TIME_TEXT", System.currentTimeMillis() - 1 * 1 * 1 * 60 * 60 * 1000 - 10 * 1000);
		editor.putBoolean("isFirstInstall", false);
		editor.putBoolean("isFirstInstall108", false);
		editor.apply();
		addShortcut();

		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(SPConfig.DB_BACK_PATH, null);

			List<MyGame> mygames = new ArrayList<>();
			c = db.query("mygame", null, null, null, null, null, null);
			while (c.moveToNext()) {
				MyGame myGame = MyGameDao.getMyGameByCursor(c);

				String filePath = myGame.getFilePath();

				// A missing file is looked for on each SD path, and the first hit wins. For
				// example, "/sdcard/ZenveRex/Roms/a.zip" with SD path "/storage/ext" becomes
				// "/storage/ext/ZenveRex/Roms/a.zip". A row is saved even when no candidate exists.
				if (!Utils.checkFileExist(myGame)) {

					List<String> sdPaths = SDCardUtil.getSDCardPaths(this);
					// Paths under this app's Android/data folder keep only the part from /Roms on.
					// For example, ".../Android/data/<package>/files/Roms/a.zip" with SD path
					// "/storage/ext" becomes "/storage/ext/Roms/a.zip". Paths without /Roms are
					// left unchanged.
					for (String path : sdPaths) {
						// 先处理Android/data目录下的路径，再处理/Roms路径
						if (filePath.contains("/Android/data/" + getPackageName()) && filePath.contains("/Roms")) {
							myGame.setFilePath(path + filePath.substring(filePath.indexOf("/Roms")));
							if(Utils.checkFileExist(myGame)){
								break;
							}
						} else if (filePath.contains("/Roms")) {
							myGame.setFilePath(path + "/ZenveRex" + filePath.substring(filePath.indexOf("/Roms")));
							if(Utils.checkFileExist(myGame)){
								break;
							}
						}
					}
					// No SD path matched, so the original path is restored rather than keeping the
					// last candidate tried.
					if (!Utils.checkFileExist(myGame)) {
						myGame.setFilePath(filePath);
					}

				}
				mygames.add(myGame);
			}
			c.close();
			MyGameDao myGameDao = new MyGameDao(this);
			myGameDao.saveMyGame(mygames);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}

	}

	final void skip() {
		if (Config.getInstance()
				.isFromUnity()) {

			// The launching intent is reused, so its extras reach the Unity class. A new intent is
			// made only if there is none.
			Intent intent = getIntent();
			if (intent == null) {
				intent = new Intent();
			}

			intent.setClass(Entry.this, Config.getInstance()
											  .getUnityClazz());
			gotoActivity(intent);
		} else {
			gotoActivity(MainActivity.class, null);
		}
		// finish removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}

	/**
	 * 启动跳转定时器
	 */
	private void startSkipTimer() {
		handler.postDelayed(runnable, 3000);
	}
	@Override
	protected void onDestroy() {
		// Removing the runnable stops skip from opening another screen after this one is
		// destroyed, for example after Back exits early.
		handler.removeCallbacks(runnable);
		System.gc();//释放缓存
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Back is handled on its release alone; the press is consumed so that it does not
			// close the screen at once.
			if (KeyEvent.ACTION_UP == event.getAction()) {
				// remember current time, when user click the back key.
				if (System.currentTimeMillis() - mTimeLastReleaseBack >= INTERVAL_CAN_EXITE) {
					// A release 2000 ms or more after the previous one only shows the exit hint; a
					// sooner release closes the screen. For example, releases at 0 and 1500 ms
					// close it, while releases at 0 and 2500 ms show the hint twice.
					mTimeLastReleaseBack = System.currentTimeMillis();
					MyToast.showToast(this, R.string.return_exit);
				} else {
					mTimeLastReleaseBack = System.currentTimeMillis();
					this.finish();
				}
			}
			break;
		default:
			handled = super.dispatchKeyEvent(event);
			break;
		}

		return handled;
	}
}
