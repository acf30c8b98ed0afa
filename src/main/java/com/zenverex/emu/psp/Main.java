package com.zenverex.emu.psp;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.zenverex.emu.utils.aipaiDiy;

import java.io.File;

import org.garranix.garranix.NativeActivity;

public class Main extends NativeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The native library is loaded before super.onCreate; if loading throws, the activity
        // finishes, and super.onCreate (which Android requires) then starts nothing.
        try {
            // Prefer a library copied into the app's files directory over the bundled one
            if (new File(getFilesDir().getAbsolutePath() + "/libppsspp_jni.so").exists()) {
                System.load(getFilesDir().getAbsolutePath() + "/libppsspp_jni.so");
            } else {
                System.loadLibrary("garranix_jni");
            }
        } catch (Throwable e) {
            // A missing or broken library throws UnsatisfiedLinkError, an Error.
            finish();
            super.onCreate(savedInstanceState);
            return;
        }

        super.onCreate(savedInstanceState);

        // MODE_MULTI_PROCESS rereads settings written by other processes. The gameplay hook is on
        // unless the key exists and is false.
        SharedPreferences user = getSharedPreferences("emu_menu_setting", MODE_MULTI_PROCESS);
        boolean showaipai = user.getBoolean("is_show_emu_gameplay", true);
        if (showaipai) {
            aipaiDiy.initializeWithApplication(getApplication(), getClass().getName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
