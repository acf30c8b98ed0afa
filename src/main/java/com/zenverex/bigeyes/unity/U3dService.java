package com.zenverex.bigeyes.unity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs U3dServer, the Unity scene's data server on 127.0.0.1:12306, for as long as the service
 * lives. BigEyesApplication starts it, MainActivity stops it.
 */
public class U3dService extends Service {
    private U3dServer u3dServer;

    @Override
    public void onCreate() {
        super.onCreate();
        u3dServer = new U3dServer(getApplicationContext());
        new Thread(u3dServer, "U3dServer").start();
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
        u3dServer.stop();
        super.onDestroy();
    }
}
