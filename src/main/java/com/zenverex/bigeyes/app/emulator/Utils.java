/*
 * Static helpers for the launchers: a dialog and a server request that restart a missing game's
 * download, a file-presence check, installation of arcade BIOS archives from assets, and an
 * installed-package lookup. A download fetches the game's detail through API and then goes through
 * AppOperator. Declining posts a GameDeleteEvent on the default EventBus.
 */
package com.zenverex.bigeyes.app.emulator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.net.HttpResponseCallback;
import com.zenverex.bigeyes.evnets.GameDeleteEvent;
import com.zenverex.bigeyes.models.entitys.GameDetail;
import com.zenverex.bigeyes.models.entitys.MyGame;
import com.zenverex.sdk.appstore.API;
import com.zenverex.sdk.appstore.IAppOperator;
import com.zenverex.sdk.appstore.impl.AppOperator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

public class Utils {

    public static void showReDownloadDialog(final Context context, final MyGame mygame, final View v) {
        // Retry runs reDownload with the same view; cancel posts the deletion event for the game
        // id and closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.game_nofind_tip)
                .setPositiveButton(R.string.retry_download, (dialog, which) -> reDownload(context, mygame, v))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    EventBus.getDefault().post(new GameDeleteEvent(mygame.getGameid()));
                    dialog.dismiss();
                }).show();
    }


    public static void reDownload(final Context mContext, final MyGame myGame, final View v) {
        // Asynchronous: the detail for the game id comes back through the callback, and on success
        // the detail and view go to AppOperator to obtain the download; a failure is only logged.
        API.getGameDetail(mContext, myGame.getGameid(), new HttpResponseCallback<GameDetail>(){
            @Override
            public void onSuccessful(GameDetail data) {
                IAppOperator appOperator = new AppOperator(mContext);
                appOperator.getDownLoadUrl(data, v);
            }

            @Override
            public void onFailed(Exception exception, int code) {
                exception.printStackTrace();
            }
        });
    }

    public static boolean checkFileExist(MyGame game) {
        boolean result = false;
        // A null game, or an empty path or name, gives false without touching the disk; otherwise
        // the file at filePath/fileName must exist.
        if (game != null && !"".equals(game.getFilePath()) && !"".equals(game.getFileName())) {
            String filePath = game.getFilePath();
            String fileName = game.getFileName();
            String path = filePath + File.separator + fileName;
            if (new File(path).exists())
                result = true;
        }
        return result;
    }

    public static void copyArcadeFile(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String outFileNeogeo = "";
        String outFilePgm = "";
        String outFileTmp = "";
        InputStream isNeogeo = null;
        FileOutputStream fosNeogeo = null;
        InputStream isPgm = null;
        FileOutputStream fosPgm = null;
        File outFiletmpFile;

        outFileNeogeo = file.getAbsolutePath() + File.separator+ "neogeo.zip";
        outFilePgm = file.getAbsolutePath() + File.separator+ "pgm.zip";
        outFileTmp = file.getAbsolutePath() + File.separator+ "bios.bios";
        outFiletmpFile = new File(outFileTmp);

        // Copies when either archive or the bios.bios marker is missing, or when the
        // "is126firstArcade" preference is unset, so the first call after install always copies
        // and overwrites.
        if (!new File(outFileNeogeo).exists()
                || !new File(outFilePgm).exists()
                || !outFiletmpFile.exists()
                || !sp.getBoolean("is126firstArcade", false)) {
            try {
                // The marker file is created empty before copying and is one of the files checked
                // above.
                outFiletmpFile.createNewFile();

                isNeogeo = context.getAssets().open("neogeo.zip");
                isPgm = context.getAssets().open("pgm.zip");
                fosNeogeo = new FileOutputStream(outFileNeogeo);
                fosPgm = new FileOutputStream(outFilePgm);

                // Both assets go through one 1024-byte buffer in turn; each read returns the byte
                // count to write, and -1 ends a stream.
                byte[] buffer = new byte[1024];
                int len = -1;

                while ((len = isNeogeo.read(buffer)) != -1) {
                    fosNeogeo.write(buffer, 0, len);
                }

                while ((len = isPgm.read(buffer)) != -1) {
                    fosPgm.write(buffer, 0, len);
                }

                isNeogeo.close();
                fosNeogeo.flush();
                fosNeogeo.close();

                isPgm.close();
                fosPgm.flush();
                fosPgm.close();

                // The flag is set only after both copies finish; an IOException skips it, so the
                // next call copies again.
                SharedPreferences.Editor speEditor = sp.edit();
                speEditor.putBoolean("is126firstArcade", true);
                speEditor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static ApplicationInfo getAppInfo(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            // Returns null instead of throwing when the package is not installed.
            info = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info;
    }

}
