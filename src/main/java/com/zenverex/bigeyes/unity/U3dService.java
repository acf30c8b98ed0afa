package com.zenverex.bigeyes.unity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.zenverex.bigeyes.Manifest;
import com.zenverex.bigeyes.providers.NotifyManager;

/**
 * Runs U3dServer, the Unity scene's data server on 127.0.0.1:12306, for as long as the service
 * lives. BigEyesApplication starts it, MainActivity stops it. When the scene's activity leaves it
 * broadcasts "unregister" with its tag ("unity"), and the download listeners the server registered
 * for the scene under that tag are dropped.
 */
public class U3dService extends Service {
    private U3dServer u3dServer;

    private BroadcastReceiver unregisterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tag = intent.getStringExtra("tag");
            if (tag != null) {
                NotifyManager.getInstance().unRegisterDownloadProgressListener(tag);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        u3dServer = new U3dServer(getApplicationContext());
        new Thread(u3dServer, "U3dServer").start();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(unregisterReceiver, new IntentFilter("unregister"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(unregisterReceiver, new IntentFilter("unregister"), Manifest.permission.INTERNAL_BROADCAST, null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(unregisterReceiver);
        u3dServer.stop();
        super.onDestroy();
    }
}
