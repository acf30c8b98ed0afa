/*
 * Sets up process-wide services at app start (Fresco, a notification manager, an exception
 * handler, Universal Image Loader, app config, a Bluetooth helper) and then starts a service. A
 * static reference to the application backs getInstance, and onTerminate releases the notification
 * and Bluetooth helpers.
 */
package com.zenverex.bigeyes;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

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

public class CatApplication extends Application {

    private static CatApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        Fresco.initialize(this);

        // Assigned before the remaining init calls, so getInstance already returns this object
        // while they run; before onCreate it returns null.
        instance = this;
        NotifyManager.getInstance().init();

        AppExceptionHandler.getInstance().init();
        initImageLoader(this);
        Config.getInstance().init(this);

        BluetoochUtils.getInstance().init(this);

        // The result is discarded; the call is made only so app-specific directories get prepared
        // on each storage volume, an API present from KitKat (19).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getExternalFilesDirs(null);//android 4.4 分区

        startService(new Intent(this, U3dService.class));
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so real devices never reach this
        // cleanup.
        NotifyManager.recycle();
        BluetoochUtils.getInstance().close();
        super.onTerminate();
    }

    public static CatApplication getInstance() {
        return instance;
    }

    public static void initImageLoader(Context context) {
        L.disableLogging();

        File cacheDir = new File(SPConfig.ICON_SAVE_PATH);
        DiskCache discCache;
        try {
            // Capped at 50 MB (52,428,800 bytes) and 1000 files, with MD5-hashed file names; if
            // opening the directory throws IOException, an unbounded cache in the same directory
            // is used instead.
            discCache = new LruDiscCache(cacheDir, null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 1000);
        } catch (IOException e) {
            discCache = new UnlimitedDiscCache(cacheDir);
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .discCache(discCache)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(1000)
                .build();
        // Initialize ImageLoader with created configuration. Do it once.
        ImageLoader.getInstance().init(config);
    }

}
