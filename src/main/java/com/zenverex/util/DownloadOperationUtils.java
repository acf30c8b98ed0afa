/*
 * doAction first reads the game's status, taking the live one from NotifyManager before the stored
 * one from AppOperator. For an installed Android package whose offered version is newer, it
 * replaces that status with 666. It then hands the work to AppOperator (download, pause, resume,
 * unpack, install), to MyGameDao plus EmulatorFactory, or to the system launcher.
 */
package com.zenverex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.emulator.EmulatorFactory;
import com.zenverex.bigeyes.dao.MyGameDao;
import com.zenverex.bigeyes.models.entitys.IGame;
import com.zenverex.bigeyes.models.entitys.MyGame;
import com.zenverex.bigeyes.providers.NotifyManager;
import com.zenverex.bigeyes.unity.DownloadStatus;
import com.zenverex.sdk.appstore.impl.AppOperator;
import com.zenverex.sdk.utils.MyToast;

/**
 * What a game's download button does in the state the game is in: download (or update), pause,
 * resume, retry, unpack, install, or start the game.
 */
public class DownloadOperationUtils {

    private Context mContext;
    private AppOperator mAppOperator;
    private MyGameDao mMyGameDao;

    public DownloadOperationUtils(Context context) {
        mContext = context;
        mAppOperator = new AppOperator(context);
        mMyGameDao = new MyGameDao(context);
    }

    /**
     * @return 0, or -1 when the game must be installed from the app's screens (the caller runs
     * where the system installer cannot be shown, as the VR scene does)
     */
    public int doAction(IGame game, View view) {
        String gameId = game.getGameid();
        DownloadStatus ds = NotifyManager.getInstance().getDownloadStatus(gameId);
        // A status held by NotifyManager is used first; the stored status is read only when
        // NotifyManager holds none.
        int status = ds == null ? mAppOperator.getStatusByGameId(gameId) : ds.status;
        boolean android = "android".equalsIgnoreCase(game.getEmulatorshortname()) && !TextUtils.isEmpty(game.getPackage_name());
        PackageInfo installed = android ? mAppOperator.isAppInstalled(game.getPackage_name()) : null;
        // Statuses 11, 12, 13, 17 and 18 keep their own action. For example, installed versionCode
        // 5 with an offered versionCode 6 at status 14 becomes 666, so the button fetches the file
        // instead of launching the old version.
        if (android && installed != null && game.getVersion_code() > installed.versionCode
                && status != 11 && status != 12 && status != 13 && status != 17 && status != 18) {
            // a newer version than the installed one is offered
            status = 666;
        }
        switch (status) {
            case 11:
            case 12:
                mAppOperator.pauseDownloadByGameId(gameId);
                break;
            case 13:
                mAppOperator.resumeDownloadByGameId(gameId);
                break;
            case 15:
                mAppOperator.reStartDownloadByGameId(gameId);
                break;
            case 17:
                // A game not yet recorded in MyGameDao is unpacked first; a recorded one goes
                // straight to installing.
                if (!mMyGameDao.isMyGame(gameId)) {
                    mAppOperator.startUnZipFile(gameId);
                    break;
                }
                return install(gameId);
            case 18:
                MyToast.showToast(mContext, R.string.status_installing);
                break;
            case 14:
                if (android) {
                    if (installed == null) {
                        return install(gameId);
                    }
                    // getLaunchIntentForPackage is null for a package without a launcher activity,
                    // and then nothing happens. NEW_TASK is needed because mContext need not be an
                    // Activity.
                    Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(game.getPackage_name());
                    if (launch != null) {
                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(launch);
                    }
                } else {
                    // A non-Android game starts from its stored MyGame record; without that record
                    // the file is fetched again.
                    MyGame myGame = mMyGameDao.getMyGame(gameId);
                    if (myGame != null) {
                        EmulatorFactory.crateInstance(mContext, myGame, view).startGame();
                    } else {
                        mAppOperator.getDownLoadUrl(game, view);
                    }
                }
                break;
            default:
                // 16 (nothing yet) and 666 (update): fetch the file
                view.setEnabled(false);
                mAppOperator.getDownLoadUrl(game, view);
                break;
        }
        return 0;
    }

    private int install(String gameId) {
        // Without an Activity to show the installer from, the method returns -1 and the caller
        // handles installing.
        if (!(mContext instanceof Activity)) {
            return -1;
        }
        MyGame myGame = mMyGameDao.getMyGame(gameId);
        if (myGame != null) {
            mAppOperator.installGame(myGame);
        }
        return 0;
    }
}
