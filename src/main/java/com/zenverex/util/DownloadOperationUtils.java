package com.zenverex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.emulator.EmulatorFactory;
import com.zenverex.bigeyes.app.emulator.IEmulatorLauncher;
import com.zenverex.bigeyes.dao.MyGameDao;
import com.zenverex.bigeyes.models.entitys.IGame;
import com.zenverex.bigeyes.models.entitys.MyGame;
import com.zenverex.bigeyes.providers.NotifyManager;
import com.zenverex.bigeyes.unity.DownloadStatus;
import com.zenverex.sdk.appstore.impl.AppOperator;
import com.zenverex.sdk.utils.MyToast;

/**
 * What the download button of a game does in each state: download (16, and 666 for a newer
 * version), pause (11, 12), resume (13), retry (15), install or unzip (17), wait (18), start
 * (14).
 */
public class DownloadOperationUtils {
    private Context context;
    private AppOperator appOperator;
    private MyGameDao myGameDao;

    public DownloadOperationUtils(Context context) {
        this.context = context;
        this.appOperator = new AppOperator(context);
        this.myGameDao = new MyGameDao(context);
    }

    /**
     * Returns the state acted on, or -1 when an Android game must be installed and the caller
     * is not a screen (the VR scene), so the user has to leave VR first.
     */
    public int doAction(IGame game, View v) {
        String gameId = game.getGameid();
        DownloadStatus ds = NotifyManager.getInstance().getDownloadStatus(gameId);
        int status = ds == null ? 16 : ds.status;
        boolean isAndroid = "android".equalsIgnoreCase(game.getEmulatorshortname()) && !TextUtils.isEmpty(game.getPackage_name());
        PackageInfo pi = isAndroid ? appOperator.isAppInstalled(game.getPackage_name()) : null;
        if (isAndroid) {
            if (pi != null && game.getVersion_code() > pi.versionCode) {
                status = 666;
            } else if (pi == null && status == 14) {
                status = 17;
            }
        }
        switch (status) {
            case 11:
            case 12:
                appOperator.pauseDownloadByGameId(gameId);
                break;
            case 13:
                appOperator.resumeDownloadByGameId(gameId);
                break;
            case 15:
                appOperator.reStartDownloadByGameId(gameId);
                break;
            case 17:
                if (isAndroid) {
                    MyGame myGame = myGameDao.getMyGame(gameId);
                    if (!(context instanceof Activity)) {
                        return -1;
                    }
                    if (myGame != null) {
                        appOperator.installGame(myGame);
                    }
                } else {
                    appOperator.startUnZipFile(gameId);
                }
                break;
            case 18:
                MyToast.showToast(context, R.string.status_installing);
                break;
            case 14:
                if (isAndroid) {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(game.getPackage_name());
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } else {
                    startGame(gameId, v);
                }
                break;
            default:
                appOperator.getDownLoadUrl(game, v);
                break;
        }
        return status;
    }

    private void startGame(String gameId, View v) {
        MyGame myGame = myGameDao.getMyGame(gameId);
        if (myGame == null) {
            return;
        }
        IEmulatorLauncher launcher = EmulatorFactory.crateInstance(context, myGame, v);
        if (!launcher.isGameExit()) {
            launcher.reDownload();
        } else if (context instanceof BaseActivity && !((BaseActivity) context).getIsLandscape()) {
            ((BaseActivity) context).showGlassWranFragmentDialog(launcher);
        } else {
            launcher.startGame();
        }
    }
}
