/*
 * Implements the Unity bridge by sending messages through UnityPlayer.UnitySendMessage to the
 * "JavaInterface" object. It starts a stored game or reports why it cannot, pushes the local VR
 * game list, the UI language and the chosen glasses, and checks whether a package is installed.
 * Stored games come from MyGameDao and install checks from AppOperator.
 */
package com.zenverex.bigeyes.unity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.zenverex.bigeyes.app.emulator.EmulatorFactory;
import com.zenverex.bigeyes.app.emulator.IEmulatorLauncher;
import com.zenverex.bigeyes.dao.MyGameDao;
import com.zenverex.bigeyes.models.entitys.MyGame;
import com.zenverex.sdk.appstore.IAppOperator;
import com.zenverex.sdk.appstore.impl.AppOperator;

import java.io.File;
import java.util.Locale;

public class UnityInterfaceImpl implements UnityInterface {
    private Context mContext;
    private MyGameDao myGameDao;
    private IAppOperator appOperator;
    private Gson gson = new Gson();

    public UnityInterfaceImpl(Context context) {
        this.mContext = context;
        myGameDao = new MyGameDao(context);
        appOperator = new AppOperator(context);
    }
    @Override
    public void onStartGame(String id) {
        // Does nothing when no game is stored under id. If the launcher finds the game, it is
        // started; otherwise an android game whose file is still on disk gets a ShowToast message,
        // and every other case sends OnGameNotFound with the game as JSON.
        MyGame myGame = myGameDao.getMyGame(id);
        if (myGame != null) {
            IEmulatorLauncher iEmulatorLauncher = EmulatorFactory.crateInstance(mContext,myGame,new View(mContext));
            if(iEmulatorLauncher.isGameExit()){
                iEmulatorLauncher.startGame();
            }else{
                if(myGame.getEmulatorType().toLowerCase().equals("android")){
                    File file = new File(myGame.getFilePath()+ File.separator + myGame.getFileName());
                    if(file.exists()){
                        UnityPlayer.UnitySendMessage("JavaInterface","ShowToast","请退出全景模式进行安装");
                    }else{
                        UnityPlayer.UnitySendMessage("JavaInterface", "OnGameNotFound", new Gson().toJson(myGame));
                    }
                }else{
                    UnityPlayer.UnitySendMessage("JavaInterface", "OnGameNotFound", new Gson().toJson(myGame));
                }
            }
        }
    }

    @Override
    public void onDownloadComplete() {
        // Sends the stored VR game list as JSON to OnLocalGameCallback; nothing is sent when
        // serialization yields an empty string.
        String str = gson.toJson(myGameDao.getMyGameVR());
        if (!TextUtils.isEmpty(str)) {
            UnityPlayer.UnitySendMessage("JavaInterface", "OnLocalGameCallback", str);
        }
    }

    @Override
    public void changeLanguage() {
        Locale cur_locale = Locale.getDefault();
        // Any default locale whose name contains "zh", such as zh_TW, maps to "zh-CN"; every other
        // locale maps to "en".
        if (cur_locale.toString().contains("zh"))
            UnityPlayer.UnitySendMessage("JavaInterface", "ChangeLanguage", "zh-CN");
        else {
            UnityPlayer.UnitySendMessage("JavaInterface", "ChangeLanguage", "en");
        }
    }

    @Override
    public void changeGlass(String glass) {
        UnityPlayer.UnitySendMessage("JavaInterface", "OnGlassSelectedChange", glass);
    }

    @Override
    public boolean isGameInstall(String pkg) {
        PackageInfo info = appOperator.isAppInstalled(pkg);
        return info != null;
    }
}
