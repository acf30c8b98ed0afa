/*
 * Starts a game delivered as an Android app: it opens the app if its package is installed, and
 * otherwise hands the downloaded APK to the system installer. Presence is judged by package
 * lookup. reDownload either requests a new download at once or asks the user first, depending on
 * whether the downloaded file still exists.
 */
package com.zenverex.bigeyes.app.emulator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.models.entitys.MyGame;
import com.zenverex.sdk.utils.SPConfig;

import java.io.File;

public class AndroidGameDelegate implements IEmulatorLauncher {

    private Context context;
    private MyGame myGame;

    public AndroidGameDelegate(Context context, MyGame myGame) {
        this.context = context;
        this.myGame = myGame;
    }

    @Override
    public void startGame() {
        launcher(myGame);
    }

    @Override
    public boolean isGameExit() {
        // True only when the game has a package name and Utils.getAppInfo finds it installed; a
        // missing package yields null there, so false.
        return myGame.getPackage_name() != null && Utils.getAppInfo(context, myGame.getPackage_name()) != null;
    }

    @Override
    public void reDownload() {
        String filePath = null;
        // When both path parts are set and the file at filePath/fileName exists, the download
        // restarts directly with a throwaway View; in every other case the user gets the retry
        // dialog with no view.
        if (!TextUtils.isEmpty(myGame.getFilePath()) && !TextUtils.isEmpty(myGame.getFileName())) {
            filePath = myGame.getFilePath() + File.separator + myGame.getFileName();
            File file = new File(filePath);
            if (file.exists()) {
                Utils.reDownload(context, myGame, new View(context));
                return;
            }
        }
        Utils.showReDownloadDialog(context, myGame, null);
    }

    public void launcher(MyGame game) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws when the package is not installed; the catch leaves
            // packageInfo null, which selects the install branch.
            packageInfo = context.getPackageManager()
                    .getPackageInfo(game.getPackage_name(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            // Installing needs a current activity; when there is none, nothing happens.
            if (BaseActivity.getCurrentActivity() != null) {
                // When the file name contains ".zip", the APK is expected at
                // DEFAULT_SDCARD/<gameId>.apk, so game id 42 gives .../42.apk; other names point
                // straight at filePath/fileName.
                if (game.getFileName().contains(".zip")) {
                    String filePath = SPConfig.DEFAULT_SDCARD + File.separator + game.getGameid() + ".apk";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("flag", "1");
                    intent.setDataAndType(
                            Uri.fromFile(new File(filePath)),
                            "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    String filePath = game.getFilePath() + File.separator + game.getFileName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(filePath)),
                            "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("flag", "1");
                    context.startActivity(intent);
                }
            }
        } else {
            launcherApp(game.getPackage_name());
        }
    }

    private void launcherApp(String pkgName) {
        try {
            PackageManager pm = context.getPackageManager();
            // The launch intent is null when the package has no launchable activity, and then
            // nothing is started.
            Intent intent = pm.getLaunchIntentForPackage(pkgName);
            if (intent != null) {
                intent.putExtra("flag", "1");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
