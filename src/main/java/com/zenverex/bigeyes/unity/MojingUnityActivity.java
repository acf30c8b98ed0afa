/*
 * Hosts the Unity scene inside the Mojing activity and bridges it to the app. onCreate builds the
 * UnityInterface used by the game calls, applies glasses and language settings, registers
 * receivers for download completion and a game_not_found broadcast, and starts a looper thread for
 * injected keys. Messages to Unity go through UnityPlayer.UnitySendMessage to the JavaInterface
 * object. Leaving runs through the back key: stopUnityScene injects one and onKeyDown hands it to
 * destory, which unregisters the receivers, returns to MainActivity and quits Unity; onDestroy
 * unregisters only if that has not happened yet.
 */
package com.zenverex.bigeyes.unity;

import android.app.DownloadManager;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.cyveto.mojing.unity.MojingActivity;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.zenverex.bigeyes.MainActivity;
import com.zenverex.bigeyes.Manifest;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.models.entitys.MyGame;
import com.zenverex.util.BluetoochUtils;
import com.zenverex.util.GlassUtils;

public class MojingUnityActivity extends MojingActivity {
    /**
     * Created in onCreate; the game and download methods below call through it, so they need
     * onCreate to have run.
     */
    UnityInterface unityInterface;

    /**
     * Opens the activity through the caller's gotoActivity rather than startActivity.
     */
    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, MojingUnityActivity.class);
        activity.gotoActivity(intent);
    }

    public void onStartGame(String pkg) {
        unityInterface.onStartGame(pkg);
    }

    public boolean isGameInstall(String pkg) {
        return unityInterface.isGameInstall(pkg);
    }

    public void stopUnityScene(boolean value) {
        // The back key is injected from the background looper thread because
        // Instrumentation.sendKeySync cannot be called on the main thread; btnHandler stays null
        // until that thread, started in onCreate, has run.
        btnHandler.post(() -> {
            instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only a SELECT button release is taken here, recentering the Unity view and consuming the
        // event; its key down and every other key pass to the superclass.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    resetPostion();
                    return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);


    }

    public boolean hasConnectedDevices(int keyId) {
        return BluetoochUtils.getInstance().hasConnectedDevices();
    }


    private void resetPostion() {
        UnityPlayer.UnitySendMessage("JavaInterface", "ResetPostion", "true");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unityInterface = new UnityInterfaceImpl(this);
        // Passes the first entry of the glasses key array to Unity.
        unityInterface.changeGlass(GlassUtils.getGlassKey(MojingUnityActivity.this)[0]);
        unityInterface.changeLanguage();
        registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("game_not_found");
        // On Android 13 and later the game_not_found receiver is registered as not exported; older
        // versions instead require senders to hold the app's INTERNAL_BROADCAST permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(gamenotfound, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(gamenotfound, intentFilter, Manifest.permission.INTERNAL_BROADCAST, null);
        }
        // Marks both receivers registered so onDestroy skips unregistering once destory has done
        // it; unregistering a receiver twice throws IllegalArgumentException.
        receiversRegistered = true;
        instrumentation = new Instrumentation();
        // Background looper thread that injects key events
        new Thread(() -> {
            // A plain thread needs its own Looper before a Handler can be created on it; loop
            // blocks until onDestroy quits it.
            Looper.prepare();
            btnHandler = new Handler();
            Looper.loop();
        }).start();

    }

    private Handler btnHandler;
    private Instrumentation instrumentation;
    private boolean receiversRegistered;

    @Override
    protected void onDestroy() {
        if (receiversRegistered) {
            receiversRegistered = false;
            unregisterReceiver(broadcastReceiver);
            unregisterReceiver(gamenotfound);
        }
        if (btnHandler != null) {
            // quitSafely lets key injections already due finish before the thread's loop ends.
            btnHandler.getLooper().quitSafely();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            // Back is always consumed here and tears the scene down instead of the default back
            // handling.
            case KeyEvent.KEYCODE_BACK:
                destory();
                return true;
        }

        if (!flag) {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    private void destory() {
        // Tells listeners of the unregister action, with tag unity, that this scene is leaving.
        Intent intent = new Intent("unregister");
        intent.putExtra("tag", "unity");
        sendBroadcast(intent);
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(gamenotfound);
        receiversRegistered = false;
        backToMain();
        // MainActivity is started before Unity quits and this activity finishes.
        getUnityPlayer().quit();
        finish();
        System.gc();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                unityInterface.onDownloadComplete();
            }
        }
    };

    private void backToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    BroadcastReceiver gamenotfound = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("game_not_found")) {
                // The game arrives as a Serializable extra and is sent to Unity as Gson JSON; a
                // missing extra sends nothing.
                MyGame myGame = (MyGame) intent.getSerializableExtra("game");
                if (myGame != null) {
                    UnityPlayer.UnitySendMessage("JavaInterface", "OnGameNotFound", new Gson().toJson(myGame));

                }
            }

        }
    };
}
