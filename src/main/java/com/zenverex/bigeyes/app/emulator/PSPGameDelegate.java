/*
 * Launches a PSP game. isGameExit searches the game folder for a playable image and caches its
 * path in a field, and onGameStart uses that cached path as the intent data. isGameExit must
 * therefore run first on the same instance. As with arcade, the keymap is sent only with the first
 * PSP launch.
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

public class PSPGameDelegate extends EmulatorBase {

    /**
     * Set only by isGameExit; it stays null until that runs, and also when no image is found.
     */
    private String path;

    public PSPGameDelegate(Context context, MyGame myGame, View view) {
        super(context, myGame, view);
    }

    @Override
    public void onGameStart() {
        Intent intent = new Intent(getContext(), Config.getInstance().getPspEmuClazz());
        intent.putExtra("handupload", getHandUpload());
        intent.putExtra("gameId", getGameId());
        intent.putExtra("filePath", getFilePath());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fileName", getFileName());
        intent.putExtra("EmuType", "PSP");
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("flag", "1");
        // Uri.parse throws on a null path, and this method catches nothing, so the exception
        // reaches the caller.
        intent.setData(Uri.parse(path));
        intent.putExtra("StatePath", getStatePath());
        boolean sendKeymap = !getEmulatorConfigStatus("PSP");
        if (sendKeymap) {
            intent.putExtra("keymap", getKeymap());
        }
        getContext().startActivity(intent);
        // Recorded only after startActivity returns, so a failed start leaves the keymap to be
        // sent next time.
        if (sendKeymap) {
            setEmulatorConfigStatus("PSP");
        }
    }

    @Override
    public void startGame() {
        mobclickAgent(getGame());
        updateGame();
    }


    @Override
    public boolean isGameExit() {
        path = getPathToPSP(getGame().getFilePath(), getFileName(), getGameId());
        return TextUtils.isEmpty(path) ?false :true;
    }

    /**
     * Returns null when filePath does not exist. For id "-1" it returns filePath/fileName without
     * checking that file; otherwise it scans the folder in two passes.
     */
    public String getPathToPSP(String filePath, String fileName, String gameId) {
        String path = null;
        File f;
        if (new File(filePath).exists()) {
            if (!"-1".equals(gameId)) {
                boolean isExit = false;
                // The first pass takes the first entry whose lower-cased name contains
                // "<gameId>_a.bin" or any of "_a.iso", "_a.pbp", "_a.cso", "_a.elf" or "_a.prx";
                // with id 7, both "7_A.BIN" and "x_a.iso" match. Which match comes first depends
                // on the listFiles order, which is unspecified.
                for (File ff : new File(filePath).listFiles()) {
                    String filename = ff.getName();
                    if (filename.toLowerCase().contains((gameId + "_A.bin").toLowerCase())
                            || filename.toLowerCase().contains("_A.iso".toLowerCase())
                            || filename.toLowerCase().contains("_A.pbp".toLowerCase())
                            || filename.toLowerCase().contains("_A.cso".toLowerCase())
                            || filename.toLowerCase().contains("_A.elf".toLowerCase())
                            || filename.toLowerCase().contains("_A.prx".toLowerCase())) {
                        isExit = true;
                        f = ff;
                        path = f.getAbsolutePath();
                        break;
                    }
                }
                if (!isExit) {
                    // Runs only when nothing matched: it takes the first name containing .bin,
                    // .cso, .prx, .iso, .elf or .pbp anywhere in it; if none does, path stays
                    // null.
                    for (File ff : new File(filePath).listFiles()) {
                        String filename = ff.getName();
                        if (filename.toLowerCase().contains(".bin".toLowerCase())
                                || filename.toLowerCase().contains(".cso".toLowerCase())
                                || filename.toLowerCase().contains(".prx".toLowerCase())
                                || filename.toLowerCase().contains(".iso".toLowerCase())
                                || filename.toLowerCase().contains(".elf".toLowerCase())
                                || filename.toLowerCase().contains(".pbp".toLowerCase())) {
                            f = ff;
                            path = f.getAbsolutePath();
                            break;
                        }
                    }
                }
            } else {
                path = filePath + File.separator + fileName;
            }
        }
        return path;
    }
}
