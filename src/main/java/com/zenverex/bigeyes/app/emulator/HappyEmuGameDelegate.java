/*
 * Launches a game in the shared emulator activity, passing the game file as the intent data and
 * the game's own emulator type as EmuType. startGame logs the selection and runs updateGame, which
 * saves play state and then calls onGameStart. Unlike the arcade and PSP launchers, this one sends
 * no keymap or HandUpload.
 */
package com.zenverex.bigeyes.app.emulator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zenverex.Config;
import com.zenverex.bigeyes.models.entitys.MyGame;

import java.io.File;

public class HappyEmuGameDelegate extends EmulatorBase {

    public HappyEmuGameDelegate(Context context, MyGame myGame, View view) {
        super(context, myGame, view);
    }

    @Override
    public void onGameStart() {
        try {
            // Any exception while starting the emulator is caught, logged and shown to the user.
            Intent intent = new Intent(getContext(), Config.getInstance().getCommonEmuClazz());
            intent.setData(Uri.parse(getGamePath()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EmuType", getGame().getEmulatorType());
            getContext().startActivity(intent);
        } catch (Exception e) {
            Log.e("HappyEmuGameDelegate", "Failed to start emulator", e);
            Toast.makeText(getContext(), "Failed to start the game", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void startGame() {
        mobclickAgent(getGame());
        updateGame();
    }


    @Override
    public boolean isGameExit() {
        boolean result = true;
        // A "-1" game id counts as present without a file check; any other id needs the file at
        // filePath/fileName to exist.
        if (!"-1".equals(getGame().getGameid())) {
            String path = getGamePath();
            if(TextUtils.isEmpty(path))
                result = false;
            else if(!new File(path).exists())
                result = false;
        }
        return result;
    }
}
