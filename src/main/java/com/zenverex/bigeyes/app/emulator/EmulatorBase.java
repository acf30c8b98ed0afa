/*
 * Shared base for emulator-backed launchers, holding the game, context, view, a DAO and a keymap
 * chosen by device model. Subclasses call mobclickAgent and then updateGame, which records play
 * time and then calls the abstract onGameStart. A comma-joined list stored under "emuconfiged" in
 * default shared preferences records which emulator types have already been sent a keymap.
 */
package com.zenverex.bigeyes.app.emulator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.zenverex.bigeyes.dao.MyGameDao;
import com.zenverex.bigeyes.models.entitys.MyGame;
import com.zenverex.entity.HandUpload;
import com.zenverex.sdk.utils.DeviceUuidFactory;
import com.zenverex.util.ClientParamsUtils;
import com.zenverex.util.VersionConfig;

import java.io.File;
import java.util.HashMap;

public abstract class EmulatorBase implements IEmulatorLauncher {

    private HandUpload handUpload;
    private int[] keymap;
    private Context context;
    private MyGame myGame;
    private View view;
    private MyGameDao myGameDao;

    public EmulatorBase(Context context, MyGame myGame, View view) {
        this.context = context;
        this.myGame = myGame;
        this.handUpload = new HandUpload();
        this.view = view;
        myGameDao = new MyGameDao(context);
        // Device models whose name contains "SHIELD", in any letter case, get a fixed key table;
        // every other model takes its table from VersionConfig.
        if (android.os.Build.MODEL.toUpperCase().contains("SHIELD")) {
            this.keymap = new int[]{19, 20, 21, 22, 102, 103, 99, 97,
                    100, 96, 106, 108, 104, 105, 1, 107, 0};
        } else
            this.keymap = VersionConfig.getKEY_MAP(context);
    }

    /**
     * Sends a "GameSelection" analytics event with a single entry, keyed by the game name, whose
     * value is a fixed label.
     */
    protected void mobclickAgent(MyGame myGame) {
        HashMap<String, String> map = new HashMap<String, String>();
            map.put(myGame.getGamename(), "单击");
        MobclickAgent.onEvent(getContext(), "GameSelection", map);
    }

    public int[] getKeymap() {
        return keymap;
    }

    public Context getContext() {
        return context;
    }

    public View getView() {
        return view;
    }

    public abstract void onGameStart();

    protected boolean getEmulatorConfigStatus(String emulatorName) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String emuconfig = sp.getString("emuconfiged", "");
        // Looks for a comma followed by the name in the stored list: with ",ARCADE" stored,
        // "ARCADE" gives true and "PSP" gives false; an empty or absent value gives false.
        return emuconfig.indexOf("," + emulatorName) == -1 ? false : true;
    }

    protected String getGamePath() {
        return getGame().getFilePath() + File.separator + getGame().getFileName();
    }

    protected String getFilePath() {
        return getGame().getFilePath();
    }

    protected String getFileName() {
        return getGame().getFileName();
    }

    protected String getGameId() {
        return getGame().getGameid();
    }

    protected void setEmulatorConfigStatus(String emulatorName) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String emuconfig = sp.getString("emuconfiged", "");
        // Appends only when the name is not already present, so repeated calls leave ",ARCADE"
        // unchanged and a later "PSP" makes ",ARCADE,PSP"; commit writes synchronously.
        if (emuconfig.indexOf("," + emulatorName) == -1) {
            SharedPreferences.Editor speEditor = sp.edit();
            speEditor.putString("emuconfiged", emuconfig + "," + emulatorName);
            speEditor.commit();
        }
    }

    /**
     * The same HandUpload instance is refilled on every call with the current client parameters,
     * game id, device UUID and SDK level string.
     */
    public HandUpload getHandUpload() {
        handUpload.setClientparams(ClientParamsUtils.getClientParams(context));
        handUpload.setGameid(myGame.getGameid());
        handUpload.setSerial(new DeviceUuidFactory(context).getDeviceUuid());
        handUpload.setVersion(android.os.Build.VERSION.SDK);
        return handUpload;
    }

    public void updateGame() {
        // Marks the game as played, stamps the current time in milliseconds and saves it before
        // launching, so the record is kept even if onGameStart fails.
        myGame.setIsplay(1);
        myGame.setPlaytime(System.currentTimeMillis());
        myGameDao.updateMyGame(myGame);
        onGameStart();
    }

    public MyGame getGame() {
        return myGame;
    }

    protected String getStatePath() {
        return "";
    }

    @Override
    public void reDownload() {
        Utils.showReDownloadDialog(getContext(), getGame(), getView());
    }

}
