/*
 * Launches an arcade game in the configured arcade emulator activity. startGame logs a selection
 * event and runs EmulatorBase.updateGame, which saves play state and then calls onGameStart to
 * build and send the intent. isGameExit checks for the game file on disk.
 */
package com.zenverex.bigeyes.app.emulator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.zenverex.Config;
import com.zenverex.bigeyes.models.entitys.MyGame;

import java.io.File;

public class ARCDEGameDelegate extends EmulatorBase {

    public ARCDEGameDelegate(Context context, MyGame myGame, View view) {
        super(context, myGame, view);
    }

    @Override
    public void onGameStart() {
        try {
            Intent intent = new Intent(getContext(), Config.getInstance().getFbaEmuClazz());
            intent.putExtra("handupload", getHandUpload());
            intent.putExtra("gameId", getGame().getGameid());
            intent.putExtra("filePath", getGame().getFilePath());
            intent.putExtra("fileName", getGame().getFileName());
            intent.putExtra("EmuType", "ARCADE");
            intent.putExtra("StatePath", getStatePath());
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("flag", "1");
            intent.setData(Uri.parse(getGamePath()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The keymap extra goes only with the first arcade launch; the status is recorded
            // after startActivity, so if starting throws, nothing is recorded and the next launch
            // sends the keymap again.
            boolean sendKeymap = !getEmulatorConfigStatus("ARCADE");
            if (sendKeymap) {
                intent.putExtra("keymap", getKeymap());
            }
            getContext().startActivity(intent);
            if (sendKeymap) {
                setEmulatorConfigStatus("ARCADE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startGame() {
        launcher(getGame());
    }

    private void launcher(MyGame myGame) {
        mobclickAgent(myGame);
        updateGame();
    }


    @Override
    public boolean isGameExit() {
        boolean result = true;
        // A game id of "-1" counts as present without any file check; any other id needs the file
        // at filePath/fileName to exist.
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
