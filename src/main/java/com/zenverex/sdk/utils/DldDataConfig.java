/*
 * Stores download items as JSON strings in a SharedPreferences file, one entry per item id, and
 * keeps path and counter settings in the separate Config_Extend and local files. Instance methods
 * use the file named by mConfigName (Config_Dld unless a name is given). That file also holds the
 * search_app_count integer, which is why the listing methods skip that key. dldItemToJSON turns
 * items into JSON, and jsonToDldItem or jsonToMyGame turn them back, so all three must agree on
 * key names. Every write commits synchronously, and above API level 8 the files are opened in
 * multi-process mode.
 */
package com.zenverex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.zenverex.bigeyes.dao.MyGameDao;
import com.zenverex.bigeyes.models.entitys.MyGame;
import com.zenverex.sdk.appstore.EmulatorType;
import com.zenverex.sdk.appstore.node.DldItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @Description: 下载配置类
 * @FileName: DldDataConfig.java 
 *
 */
public class DldDataConfig {

    /**
     * Constructor
     * @param context
     */
    public DldDataConfig(Context context) {
        // On its own this constructor leaves mConfigName and mMode at their field defaults and
        // does not create myGameDao, which copyMyGame needs.
        mContext = context;
    }

    /**
     * Constructor
     * @param context
     */
    public DldDataConfig(Context context, String configName) {
        this(context);
        mConfigName = configName;
        myGameDao = new MyGameDao(mContext);
    }

    /**
     * Constructor
     * @param context
     */
    public DldDataConfig(Context context, String configName, int mode) {
        this(context, configName);
        mMode = mode;
        myGameDao = new MyGameDao(mContext);
    }

    /**
     * The file is looked up on each call rather than cached, so the name and mode set by the
     * constructors apply to every method.
     */
    private SharedPreferences preferences() {
        return mContext.getSharedPreferences(mConfigName, mMode);
    }

    /**
     * 获取下载项列表
     * @return
     */
    public List<DldItem> getDldItems() {
        // Every key except search_app_count is read back as a JSON download item. The list follows map order,
        // not creation time. A single JSON error aborts the whole list with a RuntimeException.
        Map<String, ?> map = preferences().getAll();
        ArrayList<DldItem> dldItems = new ArrayList<DldItem>();

        for (String id : map.keySet()) {
            if ("search_app_count".equals(id)) {
                continue;
            }
            try {
                // Every key other than search_app_count must hold a JSON string, because getString
                // throws ClassCastException for any other value type.
                dldItems.add(jsonToDldItem(
                        new JSONObject(preferences().getString(id, null))));
            } catch (JSONException e) {
                throw new RuntimeException();
            }
        }
        return dldItems;
    }

    /**
     * 复制下载项到我的游戏列表
     */
    public void copyMyGame() {
        // Walks the same entries as getDldItems but maps each one to a MyGame, whatever its
        // progress, and hands the whole list to the DAO in one call.
        Map<String, ?> map = preferences().getAll();
        ArrayList<MyGame> list = new ArrayList<MyGame>();

        for (String id : map.keySet()) {
            if ("search_app_count".equals(id)) {
                continue;
            }
            try {
                list.add(jsonToMyGame(
                        new JSONObject(preferences().getString(id, null))));
            } catch (JSONException e) {
                throw new RuntimeException();
            }
        }

        myGameDao.saveMyGame(list);
    }

    /**
     * 获取下载项
     * @param id 软件唯一标识符
     */
    public DldItem getDldItem(String id) {
        // A stored value that is not valid JSON surfaces as a RuntimeException with no message;
        // use isContainId to check for the id first.
        try {
            return jsonToDldItem(
                    new JSONObject(preferences().getString(id, null)));
        } catch (JSONException e) {
            throw new RuntimeException();
        }
    }

    /**
     * 存储下载项
     * @param didItem 下载软件对象
     */
    public void saveDldItem(DldItem didItem) {
        // The item's id is the preference key, so saving an item whose id already exists replaces
        // the earlier entry.
        JSONObject json = dldItemToJSON(didItem);
        preferences().edit().putString(
                didItem.getId(), json.toString()).commit();
    }

    /**
     * 保存下载项
     * @param didItems
     */
    public void saveDldItems(Collection<DldItem> didItems) {
        // Each item gets its own commit, so n items cause n synchronous writes, and a failure
        // partway through leaves the earlier items saved.
        for (DldItem itm : didItems) {
            saveDldItem(itm);
        }
    }

    /**
     * 根据软件唯一标识移除
     *
     * @param id
     */
    public void removeDldItem(String id) {
        preferences().edit().remove(id).commit();
    }

    /**
     * 移除所有
     *
     */
    public void removeDldItems() {
        // This also erases search_app_count, since it lives in the same file.
        preferences().edit().clear().commit();
    }

    /**
     * 根据ID判断是否存在
     * 
     * @param id 软件唯一标识符
     * @return
     */
    public boolean isContainId(String id) {
        return preferences().contains(id);
    }

    /**
     * 获取搜索应用计数
     */
    public int getSearchAppCount(){
        // Returns 0 until setSearchAppCount has stored a value.
        return preferences().getInt("search_app_count", 0);
    }

    /**
     * 设置搜索应用计数
     */
    public void setSearchAppCount(int count){
        preferences().edit().putInt("search_app_count",count).commit();
    }

    /**
     * 根据分类id获取计数
     */
    public static int getMultidimensionalCount(Context context, String mixString){

        // The key is the caller's string as given, and an unset key reads as 0. Config_Extend is
        // shared with the update count and the work-path settings.
        SharedPreferences config = context.getSharedPreferences("Config_Extend",Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        int count = config.getInt(mixString, 0);

        return count;
    }

    /**
     * 根据分类id设置计数
     */
    public static void setMultidimensionalCount(Context context, String subCategoryId, int count){
        SharedPreferences config = context.getSharedPreferences("Config_Extend",Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        config.edit().putInt(subCategoryId, count).commit();
    }

    /**
     * 更新计数
     */
    public static int getUpdateCount(Context context){
        // The update count is stored under the key Total_-1, so setMultidimensionalCount with that
        // key changes it too.
        return context.getSharedPreferences("Config_Extend",Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE)
                .getInt("Total_-1",0);
    }

    /**
     * 设置更新计数
     */
    public static void setUpdateCount(Context context, int count){
        SharedPreferences config = context.getSharedPreferences("Config_Extend", Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        config.edit().putInt("Total_-1", count).commit();
    }

    /**
     * 设置默认下载工作路径
     *
     * @param context
     * @param workPath
     */
    public static void setWorkPath(Context context, String workPath) {
        // Also points the ROM directory in the default preferences at the new path, in a second,
        // separate commit. For "/sdcard/ZenveRex" it becomes "/sdcard/ZenveRex/Roms/MAME4all/". A path
        // with a trailing separator gives "//" before Roms.
        SharedPreferences config = context.getSharedPreferences("Config_Extend",Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        config.edit().putString("work_path", workPath).commit();

        SharedPreferences mameConfig = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = mameConfig.edit();
        editor.putString(PREF_ROMsDIR, workPath + File.separator + "Roms" + File.separator + "MAME4all" + File.separator);
        editor.commit();
    }

    /**
     * 获取默认下载工作路径
     *
     * @param context
     */
    public static String getWorkpath(Context context) {
        SharedPreferences config = context.getSharedPreferences("Config_Extend",Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        // When no work path has been set, this falls back to the ZenveRex folder under
        // SPConfig.DEFAULT_SDCARD, which ends with a separator.
        return config.getString("work_path",SPConfig.DEFAULT_SDCARD + File.separator + "ZenveRex" + File.separator);
    }

    /**
     * 判断是否是Last下载路径
     *
     * @param context
     */
    public static boolean isSetLastWorkpath(Context context) {
        SharedPreferences config = context.getSharedPreferences("Config_Extend",Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        // Reads false until setLastWorkpath(Context, boolean) stores a flag; this flag is separate
        // from the last_work_path string.
        return config.getBoolean("set_last_work_path", false);
    }

    /**
     * 设置是否是Last下载路径
     *
     * @param context
     */
    public static void setLastWorkpath(Context context, boolean workPath) {
        SharedPreferences config = context.getSharedPreferences("Config_Extend",Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        config.edit().putBoolean("set_last_work_path", workPath).commit();
    }

    /**
     * 设置上个设置的下载工作路径
     *
     * @param context
     * @param workPath
     */
    public static void setLastWorkPath(Context context, String workPath) {
        // Like setWorkPath, this also points PREF_ROMsDIR in the default preferences at
        // workPath/Roms/MAME4all/ in a second commit; it leaves work_path unchanged.
        SharedPreferences config = context.getSharedPreferences("Config_Extend",Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        config.edit().putString("last_work_path", workPath).commit();

        SharedPreferences mameConfig = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = mameConfig.edit();
        editor.putString(PREF_ROMsDIR, workPath + File.separator + "Roms" + File.separator + "MAME4all" + File.separator);
        editor.commit();
    }

    /**
     * 获取上个设置下载工作路径
     */
    public static String getLastWorkpath(Context context) {
        SharedPreferences config = context.getSharedPreferences("Config_Extend",Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        // Uses the same fallback as getWorkpath, so both return the same path until either one is
        // set.
        return config.getString("last_work_path",SPConfig.DEFAULT_SDCARD + File.separator + "ZenveRex" + File.separator);
    }

    /**
     * 设置游戏扫描路径
     *
     * @param context
     * @param Gamepath
     */
    public static void setGamepath(Context context, String Gamepath) {
        // Game paths live in a third file, local, under the keys path and last_game_path.
        SharedPreferences config = context.getSharedPreferences("local",Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        config.edit().putString("path", Gamepath).commit();
    }

    /**
     * 获取游戏扫描路径
     */
    public static String getGamepath(Context context) {
        SharedPreferences config = context.getSharedPreferences("local",Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        // Falls back to the Games folder under SPConfig.DEFAULT_SDCARD, ending in a separator.
        return config.getString("path", SPConfig.DEFAULT_SDCARD + File.separator + "Games" + File.separator);
    }

    /**
     * 设置上个游戏扫描路径
     *
     * @param context
     * @param Gamepath
     */
    public static void setLastGamepath(Context context, String Gamepath) {
        SharedPreferences config = context.getSharedPreferences("local",Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        config.edit().putString("last_game_path", Gamepath).commit();
    }

    /**
     * 获取上个游戏扫描路径
     */
    public static String getLastGamepath(Context context) {
        SharedPreferences config = context.getSharedPreferences("local",Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        return config.getString("last_game_path",SPConfig.DEFAULT_SDCARD + File.separator + "Games" + File.separator);
    }

    /**
     * 下载项转JSON对象
     * @param dldItem
     * @return
     */
    private JSONObject dldItemToJSON(DldItem dldItem) {
        // JSONObject.put with a null value removes the key, so a null name or path is simply
        // absent and reads back through optString as an empty string. The state and the speed are
        // not stored.
        try {
            JSONObject json = new JSONObject();
            json.put("ID", dldItem.getId());
            json.put("NAME", dldItem.getName());
            json.put("PKG_NAME", dldItem.getPkgName());
            json.put("CREATE_TIME", dldItem.getCreateTime());
            json.put("DLD_PATH", dldItem.getDldPath());
            json.put("FILENAME", dldItem.getFilename());
            // getPkgType must not be null here. The constant's name is stored so that valueOf can
            // restore it.
            json.put("PKG_TYPE", dldItem.getPkgType().toString());
            json.put("MD5", dldItem.getMd5());
            json.put("DLDED_SIZE", dldItem.getDldedSize());
            json.put("TOTAL_SIZE", dldItem.getTotalSize());
            json.put("LOCAL_VER_CODE", dldItem.getLocalVersionCode());
            json.put("TARGET_VER_CODE", dldItem.getTargetVersionCode());
            json.put("VERSION_NAME", dldItem.getVersionName());
            json.put("EMULATOR_TYPE", dldItem.getEmulatorType());
            json.put("SAVE_DIR", dldItem.getSaveDir());
            json.put("DLD_URL", dldItem.getDldUrl());
            return json;
        } catch (JSONException e) {
            // The JSONException is rethrown unchecked, so callers do not have to declare it.
            throw new RuntimeException();
        }
    }

    /**
     * JSON对象转MyGame
     * @param json
     * @return
     */
    private MyGame jsonToMyGame(JSONObject json) {
        DldItem dldItem = new DldItem(json.optString("ID"));
        dldItem.setName(json.optString("NAME"));
        dldItem.setPkgName(json.optString("PKG_NAME"));
        dldItem.setCreateTime(json.optLong("CREATE_TIME"));
        dldItem.setDldPath(json.optString("DLD_PATH"));
        dldItem.setFilename(json.optString("FILENAME"));
        dldItem.setPkgType(DldItem.PkgType.valueOf(json.optString("PKG_TYPE", DldItem.PkgType.UNKNOW.toString())));
        dldItem.setMd5(json.optString("MD5"));
        dldItem.setDldedSize(json.optLong("DLDED_SIZE"));
        dldItem.setTotalSize(json.optLong("TOTAL_SIZE"));
        dldItem.setLocalVersionCode(json.optInt("LOCAL_VER_CODE", DldItem.UNKNOW_VERSION_CODE));
        dldItem.setTargetVersionCode(json.optInt("TARGET_VER_CODE", DldItem.UNKNOW_VERSION_CODE));
        dldItem.setEmulatorType(json.optString("EMULATOR_TYPE", EmulatorType.ANDROID.name()));
        dldItem.setVersionName(json.optString("VERSION_NAME"));
        dldItem.setSaveDir(json.optString("SAVE_DIR"));
        dldItem.setDldUrl(json.optString("DLD_URL"));

        // The MyGame takes its fields straight from the JSON: the file path from SAVE_DIR, and the
        // game id and name from ID and NAME.
        MyGame myGame = new MyGame();
        myGame.setEmulatorType(json.optString("EMULATOR_TYPE", EmulatorType.ANDROID.name()));
        myGame.setFileName(json.optString("FILENAME"));
        myGame.setFilePath(json.optString("SAVE_DIR"));
        myGame.setGameid(json.optString("ID"));
        myGame.setGamename(json.optString("NAME"));
        // The icon is the id with a leading separator, for example ID 1024 gives "/1024".
        myGame.setIcon(File.separator + json.optString("ID"));
        // Every copied game starts with isplay set to 0.
        myGame.setIsplay(0);
        myGame.setPackage_name(json.optString("PKG_NAME"));
        // The size is the total size as a decimal string, so a missing TOTAL_SIZE gives "0".
        myGame.setSize(json.optLong("TOTAL_SIZE") + "");

        return myGame;
    }

    /**
     * JSON对象转DldItem
     * @param json
     * @return
     */
    private DldItem jsonToDldItem(JSONObject json) {
        // optString returns "" for a missing key, so absent text fields come back empty, not null.
        DldItem dldItem = new DldItem(json.optString("ID"));
        dldItem.setName(json.optString("NAME"));
        dldItem.setPkgName(json.optString("PKG_NAME"));
        dldItem.setCreateTime(json.optLong("CREATE_TIME"));
        dldItem.setDldPath(json.optString("DLD_PATH"));
        dldItem.setFilename(json.optString("FILENAME"));
        // A missing PKG_TYPE falls back to UNKNOW. An unrecognised name makes valueOf throw
        // IllegalArgumentException, which the callers' JSONException handlers do not catch.
        dldItem.setPkgType(DldItem.PkgType.valueOf(json.optString("PKG_TYPE", DldItem.PkgType.UNKNOW.toString())));
        dldItem.setMd5(json.optString("MD5"));
        dldItem.setDldedSize(json.optLong("DLDED_SIZE"));
        dldItem.setTotalSize(json.optLong("TOTAL_SIZE"));
        // Missing version codes fall back to -1 rather than optInt's default of 0.
        dldItem.setLocalVersionCode(json.optInt("LOCAL_VER_CODE", DldItem.UNKNOW_VERSION_CODE));
        dldItem.setTargetVersionCode(json.optInt("TARGET_VER_CODE", DldItem.UNKNOW_VERSION_CODE));
        dldItem.setEmulatorType(json.optString("EMULATOR_TYPE", EmulatorType.ANDROID.name()));
        dldItem.setVersionName(json.optString("VERSION_NAME"));
        dldItem.setSaveDir(json.optString("SAVE_DIR"));
        dldItem.setDldUrl(json.optString("DLD_URL"));

        // The download state and speed are not in the JSON, so every reloaded item starts as
        // QUEUING with speed 0.
        return dldItem;
    }

    /** Configure Name **/
    private String mConfigName = "Config_Dld";

    /** Configuration Mode **/
    private int mMode = Build.VERSION.SDK_INT>8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;

    /** Application Context **/
    private Context mContext;

    /**预设存放路径**/
    private static final String PREF_ROMsDIR = "PREF_ROMsDIR";

    /** My Game DAO **/
    private MyGameDao myGameDao;

}
