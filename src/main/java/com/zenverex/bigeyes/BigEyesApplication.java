/*
 * Sets up process-wide services when the app process starts and releases some of them when it
 * ends. onCreate first stores the running instance for the static getter. It then initialises
 * Fresco, notifications, an exception handler, the image loader, the asset config, Bluetooth and
 * ShareSDK, and finally starts U3dService. Config has to be initialised here because the launch
 * screen reads it when choosing the next screen.
 */
package com.zenverex.bigeyes;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import cn.sharesdk.framework.ShareSDK;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.zenverex.Config;
import com.zenverex.bigeyes.providers.NotifyManager;
import com.zenverex.bigeyes.unity.U3dService;
import com.zenverex.sdk.utils.SPConfig;
import com.zenverex.util.BluetoochUtils;

import java.io.File;
import java.io.IOException;

public class BigEyesApplication extends MultiDexApplication {
	private static BigEyesApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
		instance = this;
		NotifyManager.getInstance().init();
		AppExceptionHandler.getInstance().init();
		initImageLoader(this);
		Config.getInstance().init(this);
		BluetoochUtils.getInstance().init(this);

		ShareSDK.initSDK(this); // 分享
		if (Build.VERSION.SDK_INT >= 19) {
			
			// This call runs only on API 19 and above, and its returned array is discarded.
			getExternalFilesDirs(null);
		}
		
		Intent _service = new Intent(this, U3dService.class);
		startService(_service);
	}

	@Override
	public void onTerminate() {
		NotifyManager.recycle();
		BluetoochUtils.getInstance().close();
		super.onTerminate();
	}

	public static BigEyesApplication getInstance() {
		return instance;
	}


	/**
	 * The disk cache is an LRU cache in SPConfig.ICON_SAVE_PATH, capped at 50 * 1024 * 1024 =
	 * 52,428,800 bytes and 1000 files. If it cannot be created, an unbounded cache on the same
	 * directory is used instead.
	 */
	public static void initImageLoader(Context context) {
		L.disableLogging();
		File cacheDir = new File(SPConfig.ICON_SAVE_PATH);
		DiskCache discCache;
		try {
			discCache = new LruDiscCache(cacheDir, null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 1000);
		} catch (IOException e) {
			discCache = new UnlimitedDiscCache(cacheDir);
		}
		// tasksProcessingOrder is set twice, and the later FIFO value replaces LIFO. The memory
		// cache is given 2 * 1024 * 1024 = 2,097,152 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
				.discCache(discCache).discCacheSize(
						50 * 1024 * 1024).discCacheFileCount(1000).build();
		ImageLoader.getInstance().init(config);
	}
}
