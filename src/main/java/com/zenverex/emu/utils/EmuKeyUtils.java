/*
 * Keeps the controller setup for up to four players: which input device each player uses, and
 * which Android key code drives each of the 16 emulated buttons. Both are stored in one shared
 * preferences file as strings, with "#" between entries and "," between players. Save methods
 * reload the stored arrays, change one slot and write the whole string back. Load methods parse
 * those strings and fall back to default tables chosen from fixedModel or from each player's
 * device name. The static DEVICE_NAME, DEVICE_MARK, DEVICE_ID and DEVICE_EVENTID arrays are shared
 * state: the key loaders refresh the first two from storage, and the deviceMarktoPlayer methods
 * read all of them to route an InputEvent to a player index. Further loaders reshape the same keys
 * for several emulator cores, and small predicates classify events and devices, including a ban
 * check by name and by vendor/product id.
 */
package com.zenverex.emu.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;

import com.zenverex.emu.ui.EmuMenuDlg;
import com.zenverex.entity.BanHand;
import com.zenverex.entity.BaseInfo;
import com.zenverex.entity.DeviceInfo;
import com.zenverex.entity.InputInfoUtils;

import java.util.ArrayList;

public class EmuKeyUtils {
    /**
     * All keys, device names and device marks live in this one file; getSharedPreferences opens it
     * with MODE_MULTI_PROCESS, so a write made by another process is seen the next time the file
     * is opened.
     */
    public static final String PREF_NAME = "com.zenverex.tvbox_preferences";
    /**
     * Key holding the four players' device names joined with regularEx, read as
     * "none#none#none#none" when nothing has been saved.
     */
    public static final String PREF_DEFINED_DEVICE_NAME = "PREF_DEFINED_ZENVEREX_DEVICE_NAME";
    /**
     * Key holding the four players' device marks (an input descriptor or a Bluetooth uniq) joined
     * with regularEx; "-1" means the player has no device.
     */
    public static final String PREF_DEFINED_DEVICE_MARK = "PREF_DEFINED_ZENVEREX_DEVICE_MARK";
    /**
     * Key holding the whole keymap: four player rows joined by regularPlayerEx, each row's key
     * codes joined by regularEx, e.g. "19#20#...,19#20#...".
     */
    public static final String PREF_DEFINED_KEYS = "PREF_DEFINED_ZENVEREX_KEYS";
    /**
     * Saved as a player's mark by saveInputDevice(InputEvent) when the event has no InputDevice
     * but its source equals ZENVEREX_IME_SOURCE.
     */
    public static final String ZENVEREX_IME_MARK = "ZENVEREX_IME_MARK";
    public static final String ZENVEREX_VIRTUAL_JOYSTICK_MARK = "ZENVEREX_VIRTUAL_JOYSTICK_MARK";
    /**
     * Compared with InputEvent.getSource() to recognise input events that arrive without an
     * InputDevice.
     */
    public static final int ZENVEREX_IME_SOURCE = 10001;
    /**
     * Source values 0x65 to 0x68 (101 to 104) mark the virtual joysticks of players 0 to 3; the
     * deviceMarktoPlayer methods map them straight to those indexes without looking at any device.
     */
    public static final int ZENVEREX_VIRTUAL_JOYSTICK_1 = 0x65;
    public static final int ZENVEREX_VIRTUAL_JOYSTICK_2 = 0x66;
    public static final int ZENVEREX_VIRTUAL_JOYSTICK_3 = 0x67;
    public static final int ZENVEREX_VIRTUAL_JOYSTICK_4 = 0x68;
    public static final String XiaoMi_DEVICE_NAME = "小米手柄";
    public static final String ZenveRex_DEVICE_NAME = "Usb Joystick Usb Joystick";
    /**
     * Slot positions inside one player's row of MAX_KEY key codes; the core-specific loaders pick
     * slots by these indexes, so default tables and stored rows must keep this order.
     */
    public static final int INDEX_UP = 0;
    public static final int INDEX_DOWN = 1;
    public static final int INDEX_LEFT = 2;
    public static final int INDEX_RIGHT = 3;
    public static final int INDEX_X = 4;
    public static final int INDEX_A = 5;
    public static final int INDEX_Y = 6;
    public static final int INDEX_B = 7;
    public static final int INDEX_R1 = 8;
    public static final int INDEX_R2 = 9;
    public static final int INDEX_SELECT = 10;
    public static final int INDEX_START = 11;
    public static final int INDEX_L1 = 12;
    public static final int INDEX_L2 = 13;
    public static final int INDEX_L3 = 14;
    public static final int INDEX_R3 = 15;
    /**
     * Model string that selects the default table in getDefaultIntArrayKeymap and
     * getDefaultKeymap; the initial "NULL" matches none of their branches, so defaults then come
     * from each player's device name.
     */
    public static String fixedModel = "NULL";
    /**
     * Read once when the class loads; the device-matching methods use it to compare device names
     * below API 16 and input descriptors from API 16 on.
     */
    protected static int SDK_VER = Build.VERSION.SDK_INT;
    /**
     * Separator between the key codes of one player, and between the entries of the device-name
     * and device-mark strings.
     */
    public static String regularEx = "#";
    /**
     * Separator between player rows in the stored keymap string; splitting on it gives one
     * "#"-joined row per player.
     */
    public static String regularPlayerEx = ",";
    public static final int MAX_PLAYER = 4;
    /**
     * Device name per player index, "none" when unassigned; loadDeviceNames replaces the whole
     * array, so its length follows whatever string is stored.
     */
    public static String[] DEVICE_NAME = {"none", "none", "none", "none"};
    /**
     * Device mark per player, "-1" when unassigned; from API 16 deviceMarktoPlayer compares these
     * with InputDevice descriptors, and deviceMarktoPlayer_sp compares Bluetooth ones with
     * DeviceInfo uniq values.
     */
    public static String[] DEVICE_MARK = {"-1", "-1", "-1", "-1"};
    /**
     * Runtime device ids bound to players, -1 when unbound; they live only in memory and are never
     * written to preferences, and initdeviceID clears them so the next matching event binds again.
     */
    public static int[] DEVICE_ID = {-1, -1, -1, -1};
    /**
     * Event ids recorded by saveInputDevice(DeviceInfo); deviceMarktoPlayer_sp uses them to rebind
     * a player whose device returns with a new id. Memory only.
     */
    public static int[] DEVICE_EVENTID = {-1, -1, -1, -1};

    /**
     * Sixteen labels, so MAX_KEY is 16 and every stored row and default table row has 16 slots.
     */
    public static final String[] emulatorInputLabels = {"STICK UP","STICK DOWN","STICK LEFT","STICK RIGHT","STICK B","STICK X","STICK A","STICK Y","STICK L1","STICK R1","STICK SELECT","STICK START","STICK L2","STICK R2","STICK L3","STICK R3"};
    public static final int MAX_KEY = emulatorInputLabels.length;


    /**
     * One row per player, 16 key codes each in INDEX_* order. get2dDefaultKeyMap and
     * getDefaultIntArrayKeymap return these arrays or their rows by reference, so a caller that
     * writes into a returned array changes the default for every later call.
     */
    public static int[][] defaultKeymap = new int[][]{
            {//DPAD   ABXY   LR    SS  SEL
                    19, 20, 21, 22,191, 190, 188, 189, 193, 195, 196, 197, 192, 194, 0, 0
            },{
                    19, 20, 21, 22,191, 190, 188, 189, 193, 195, 196, 197, 192, 194, 0, 0
            },{
                    19, 20, 21, 22,191, 190, 188, 189, 193, 195, 196, 197, 192, 194, 0, 0
            },{
                    19, 20, 21, 22,191, 190, 188, 189, 193, 195, 196, 197, 192, 194, 0, 0
            }
    };
    /**
     * Fallback rows used by get2dDefaultKeyMap and playerNamewithDefaultKeymap for any device name
     * they do not recognise.
     */
    public static int[][] defaultBTKeymap = new int[][]{
            {//DPAD   ABXY   LR    SS  SEL
                    19, 20, 21, 22, 99, 96,100, 97,103,105,109,108,102,104, 0, 0
            },{
                    19, 20, 21, 22, 99, 96,100, 97,103,105,109,108,102,104, 0, 0
            },{
                    19, 20, 21, 22, 99, 96,100, 97,103,105,109,108,102,104, 0, 0
            },{
                    19, 20, 21, 22, 99, 96,100, 97,103,105,109,108,102,104, 0, 0
            }
    };
    /**
     * Picked for one of the recognised model or device strings; unlike the other tables, its
     * INDEX_L3 and INDEX_R3 slots are non-zero.
     */
    public static int[][] shddefaultKeymap = new int[][]{
            {//DPAD    ABXY    LR  SS     PowerKEY
                    19, 20,  21, 22, 99,  96, 100, 97,102,103,106,108,104,105,1,107
            },{
                    19, 20,  21, 22, 99,  96, 100, 97,102,103,106,108,104,105,1,107
            },{
                    19, 20,  21, 22, 99,  96, 100, 97,102,103,106,108,104,105,1,107
            },{
                    19, 20,  21, 22, 99,  96, 100, 97,102,103,106,108,104,105,1,107
            },
    };
    public static int[][] jxddefaultKeymap = new int[][]{
            {
                    19, 20, 21, 22, 99, 96,100, 97,102,103,109,108,104,105, 0, 0 //DPAD   ABXY   LR  SS  SEL
            },{
                    19, 20, 21, 22, 99, 96,100, 97,102,103,109,108,104,105, 0, 0
            },{
                    19, 20, 21, 22, 99, 96,100, 97,102,103,109,108,104,105, 0, 0
            },{
                    19, 20, 21, 22, 99, 96,100, 97,102,103,109,108,104,105, 0, 0
            },
    };
    public static int[][] xiaomidefaultKeymap = new int[][]{
            {
                    19, 20, 21, 22, 96, 99, 97,100,102,103,109,108,104,105, 0, 0 //DPAD   ABXY   LR  SS  SEL
            },{
                    19, 20, 21, 22, 96, 99, 97,100,102,103,109,108,104,105, 0, 0
            },{
                    19, 20, 21, 22, 96, 99, 97,100,102,103,109,108,104,105, 0, 0
            },{
                    19, 20, 21, 22, 96, 99, 97,100,102,103,109,108,104,105, 0, 0
            }
    };
    /**
     * Matched only in getDefaultIntArrayKeymap; getDefaultKeymap has no branch for this string, so
     * that model gets the per-device defaults there.
     */
    public static final String IPLAY_MODEL_NAME = "iPlay";
    public static int[][] iplayDefaultKeymap = new int[][]{
            {
                    19, 20, 21, 22, 99,96, 100,97,102, 103, 106,  107,  104,105, 0, 0 //DPAD   ABXY   LR  SS SEL LT RT
            },{
                    19, 20, 21, 22, 99,96, 100,97,102, 103, 106,  107,  104,105, 0, 0
            },{
                    19, 20, 21, 22, 99,96, 100,97,102, 103, 106,  107,  104,105, 0, 0
            },{
                    19, 20, 21, 22, 99,96, 100,97,102, 103, 106,  107,  104,105, 0, 0
            }
    };

    /**
     * Bit values paired with key codes by loadKeytoDC; each is a distinct power of two, so they
     * can be combined into one button mask.
     */
    public static final int keyDC_CONT_DPAD_UP     = 16;
    public static final int keyDC_CONT_DPAD_DOWN   = 32;
    public static final int keyDC_CONT_DPAD_LEFT   = 64;
    public static final int keyDC_CONT_DPAD_RIGHT  = 128;
    /**
     * Instance field assigned only in the constructor; none of the static methods here read it.
     */
    final int KEY_SELECT;

    public static final int keyDC_CONT_Y = 512;
    public static final int keyDC_CONT_X = 1024;

    public static final int keyDC_CONT_L1  = 0x1000;
    public static final int keyDC_CONT_L2  = 0x4000;

    /* 0x0008 */
    public static final int keyDC_CONT_START = 8;

    public static final int keyDC_CONT_A = 4;
    public static final int keyDC_CONT_B = 2;

    public static final int keyDC_CONT_R1 = 0x2000;
    public static final int keyDC_CONT_R2 = 0x8000;

    /**
     * Slot counts per player for each core layout: DC 14 (loadKeytoDC writes 28 ints, one key code
     * and one bit value for each), FBA 15, MAME 14, HAPPYEMU 16 and ePSXe 0x1c, i.e. 28.
     */
    public static final int DC_MAX_KEY = 0xe;
    public static final int FBA_MAX_KEY = 0xf;
    public static final int MAME_MAX_KEY = 0xe;
    public static final int HAPPYEMU_MAX_KEY = 0x10;
    public static final int EPSXE_MAX_KEY = 0x1c;

    /**
     * Fourteen codes, equal to the first 14 slots of a defaultKeymap row.
     */
    public static final int[] fbaDefaultKeymap = new int[]{
            19, 20, 21, 22,191, 190, 188, 189, 193, 195, 196, 197, 192, 194
    };

    /**
     * The first 12 slots equal defaultKeymap; the last four are 0.
     */
    public static final int[][] mameDefaultKeymap = new int[][]{
            {
                    19, 20, 21, 22,191, 190, 188, 189, 193, 195, 196, 197, 0, 0, 0, 0 //DPAD   ABXY   LR  SS SEL LT RT
            },
            {
                    19, 20, 21, 22,191, 190, 188, 189, 193, 195, 196, 197, 0, 0, 0, 0
            },
            {
                    19, 20, 21, 22,191, 190, 188, 189, 193, 195, 196, 197, 0, 0, 0, 0
            },
            {
                    19, 20, 21, 22,191, 190, 188, 189, 193, 195, 196, 197, 0, 0, 0, 0
            }
    };

    public static final int[][] happyemuDefaultKeymap = new int[][]{
            {
                    19, 20, 21, 22,191, 190, 188, 189, 193, 195, 196, 197, 0,   0, 0, 0 //DPAD   ABXY   LR  SS SEL LT RT
            },
            {
                    19, 20, 21, 22,191, 190, 188, 189, 193, 195, 196, 197, 0,   0, 0, 0
            },
            {
                    19, 20, 21, 22,191, 190, 188, 189, 193, 195, 196, 197, 0,   0, 0, 0
            },
            {
                    19, 20, 21, 22,191, 190, 188, 189, 193, 195, 196, 197, 0,   0, 0, 0
            }
    };

    /**
     * Device-info cache read by deviceMarktoPlayer_sp; it stays null until upDataInputInfo runs,
     * so that call must come first for any event that has a device.
     */
    public static InputInfoUtils inputinfoutils;

    public EmuKeyUtils() {
        if (Build.VERSION.SDK_INT < 9) {
        }
        KEY_SELECT = 109;
    }

    /**
     * 手动设置用于区分默认按键映射的机型名称
     */
    public static void setfixedModel(String fixed){
        // Replaces the model string; later default lookups and loads with forceDefault choose
        // their tables from it.
        fixedModel = fixed;
    }
    /**
     * 自动获取手机型号用于区分默认按键映射
     */
    public static void autoSetfixedModel(Context context){
        // Starts from the platform model name, then a specific channel meta-data value replaces it
        // with a fixed model string. If the manifest has no meta-data, appInfo.metaData is null,
        // and the resulting NullPointerException is not caught here.
        fixedModel = android.os.Build.MODEL;
        // 获取包管理器
        PackageManager pm = context.getPackageManager();
        try {
            // 获取应用程序信息
            ApplicationInfo appInfo = null;
            appInfo = pm.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            String U_channel = appInfo.metaData.getString("UMENG_CHANNEL");
            // Calling equalsIgnoreCase on the literal tolerates a null channel and any letter
            // case.
            if("PGBOX".equalsIgnoreCase(U_channel))
                fixedModel = "S7800";
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is only logged; fixedModel keeps Build.MODEL.
            e.printStackTrace();
        }
    }
    public static boolean modelNeedHideVirtualPad(){
        // True for exactly two model strings; anything else, including the initial "NULL", gives
        // false.
        if(fixedModel.equals("S7800") || fixedModel.equals("SHIELD"))
            return true;
        return false;
    }
    protected static SharedPreferences getSharedPreferences(Context context) {
        String filename = context.getPackageName();
        // Every save and load of keys, names and marks goes through this, so all of them share
        // PREF_NAME.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * For a matching model, returns the static 4x16 table itself rather than a copy. Otherwise
     * returns a new outer array whose rows are still the static rows.
     */
    public static int[][] getDefaultIntArrayKeymap(){
        if (fixedModel.equals("SHIELD"))
            return shddefaultKeymap;
        else if(fixedModel.equals("S7800"))
            return jxddefaultKeymap;
        else if(fixedModel.equals("XIAOMI"))
            return xiaomidefaultKeymap;
        else if(fixedModel.equals(IPLAY_MODEL_NAME))
            return iplayDefaultKeymap;
        else
            return get2dDefaultKeyMap();
    }
    /**
     * 获取json默认键位
     */
    public static int[] getNetDefaultIntArrayKeymap(Context context, int player){
        // Looks for a keymap for this player's device in JSON cached under "baseinfo" in a
        // separate private preferences file. A missing or empty string leaves baseinfo null, so
        // both loops are skipped and the static default row is returned.
        BaseInfo baseinfo=null;
        int[] defaultkeys;
        SharedPreferences sp = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        String json = sp.getString("baseinfo", "");
        if (json != null && json.length() > 0) {
            baseinfo = EmuMenuDlg.jsonToObj(json,BaseInfo.class);
        }

        //通过设备名判断

        String sDevice=DEVICE_NAME[player].trim();
        int i,j,k;
        boolean bFind=false;
        // First pass: find the equip entry whose trimmed drive name equals the player's saved
        // device name, then the pair with that entry's pair name, and parse its comma-separated
        // keys. The result has as many slots as the string has entries, not necessarily MAX_KEY,
        // and a non-numeric entry throws NumberFormatException.
        for (i=0; null != baseinfo && null != baseinfo.getKeyassign() && i<baseinfo.getKeyassign().getEquip().size(); i++)
        {
            String sName = baseinfo.getKeyassign().getEquip().get(i).getDriveName().trim();
            if (sName.equals(sDevice))
            {
                String sPair=baseinfo.getKeyassign().getEquip().get(i).getPair();
                for (j=0; j<baseinfo.getKeyassign().getPair().size(); j++)
                {
                    if (sPair.equals(baseinfo.getKeyassign().getPair().get(j).getPairName()))
                    {
                        defaultkeys = new int[baseinfo.getKeyassign().getPair().get(j).getKeys().split(",").length];
                        for (k=0;k<baseinfo.getKeyassign().getPair().get(j).getKeys().split(",").length;k++)
                        {
                            defaultkeys[k] = Integer.valueOf(baseinfo.getKeyassign().getPair().get(j).getKeys().split(",")[k]);
                        }
                        Log.i("xt debug","keys1= "+baseinfo.getKeyassign().getPair().get(j).getKeys());
                        return defaultkeys;
                    }
                }
            }
        }
        if (false==bFind)
        {
            // Second pass, by hardware ids: take the product and vendor ids of the connected
            // device whose trimmed name equals the saved name; if no device matches, both stay 0.
            int pid = 0;
            int vid = 0;
            InputInfoUtils inputinfoutils = new InputInfoUtils();
            for (Object info : inputinfoutils.getInputDeviceList()) {
                String string = ((DeviceInfo) info).getName().trim();
                if(sDevice.equals(string)){
                    pid = ((DeviceInfo) info).getProduct();
                    vid = ((DeviceInfo)info).getVendor();
                    break;
                }
            }
            // Entries with non-empty pid and vid are parsed as hex, e.g. pid "1a2b" gives 6699,
            // and compared with the device's ids. A match returns its pair's keys, parsed as in
            // the first pass.
            for (i=0; null != baseinfo && null != baseinfo.getKeyassign() && i<baseinfo.getKeyassign().getEquip().size(); i++)
            {
                String spid = baseinfo.getKeyassign().getEquip().get(i).getPid();
                String svid = baseinfo.getKeyassign().getEquip().get(i).getVid();

                if(!spid.isEmpty() && !svid.isEmpty())
                {
                    int banpid =Integer.parseInt(spid, 16);

                    int banvid =Integer.parseInt(svid, 16);

                    if(pid == banpid && vid == banvid){
                        String sPair = baseinfo.getKeyassign().getEquip().get(i).getPair();
                        for (j=0; j<baseinfo.getKeyassign().getPair().size(); j++)
                        {
                            if(sPair.equals(baseinfo.getKeyassign().getPair().get(j).getPairName()))
                            {
                                defaultkeys = new int[baseinfo.getKeyassign().getPair().get(j).getKeys().split(",").length];
                                for (k=0;k<baseinfo.getKeyassign().getPair().get(j).getKeys().split(",").length;k++)
                                {
                                    defaultkeys[k] = Integer.valueOf(baseinfo.getKeyassign().getPair().get(j).getKeys().split(",")[k]);
                                }
                                Log.i("xt debug","keys2= "+baseinfo.getKeyassign().getPair().get(j).getKeys());
                                return defaultkeys;
                            }
                        }
                    }
                }
            }
        }
        // No match in either pass: the player's row from get2dDefaultKeyMap, which is a static row
        // shared by reference. DEVICE_NAME must already be loaded, because both passes and this
        // fallback read it.
        defaultkeys = get2dDefaultKeyMap()[player];
        return defaultkeys;
    }
    /**
     * 获取默认键位
     */
    protected static String getDefaultKeymap(){
        // String form of the defaults: a matching model table is flattened and serialized with
        // MAX_KEY as the stride; any other model gets the per-device string.
        if (fixedModel.equals("SHIELD"))
            return intKeyToString(MAX_KEY,tooneArrayint(shddefaultKeymap));
        else if(fixedModel.equals("S7800"))
            return intKeyToString(MAX_KEY,tooneArrayint(jxddefaultKeymap));
        else if(fixedModel.equals("XIAOMI"))
            return intKeyToString(MAX_KEY,tooneArrayint(xiaomidefaultKeymap));
        else
            return playerDNGetKeymap();
    }

    /**
     * For each player, picks a row by that player's saved device name. An unknown name gets
     * defaultBTKeymap, unless the inner fixedModel check picks a model table. Rows are references
     * to the static tables, and a DEVICE_NAME array with fewer than four entries throws here.
     */
    private static int[][] get2dDefaultKeyMap(){
        int[][] keymap = new int[4][MAX_KEY];
        for(int player =0;player<4;player++){
            if (DEVICE_NAME[player].equals("SHIELD"))
                keymap[player] = shddefaultKeymap[player];
            else if(DEVICE_NAME[player].equals("S7800"))
                keymap[player] = jxddefaultKeymap[player];
            else if(DEVICE_NAME[player].equals(XiaoMi_DEVICE_NAME))
                keymap[player] = xiaomidefaultKeymap[player];
            else if(DEVICE_NAME[player].equals(ZenveRex_DEVICE_NAME))
                keymap[player] = defaultKeymap[player];
            else{
                // Reached only for unrecognised device names, so a model setting never overrides a
                // device that was recognised above.
                if(fixedModel.equals("XIAOMI")){
                    keymap[player] = xiaomidefaultKeymap[player];
                }else
                    keymap[player] = defaultBTKeymap[player];
            }
        }
        return keymap;
    }
    /**
     * 获取默认键位
     */
    protected static String playerDNGetKeymap(){

        // Used as the fallback when no keymap is saved; because it reads DEVICE_NAME, callers load
        // device names before calling it.
        int[][] keymap = get2dDefaultKeyMap();

        return intKeyToString(MAX_KEY,tooneArrayint(keymap));
    }
    /**
     * 获取默认键位
     */
    protected static String playerNameGetOneDefaultKeymap(int player){
        // Picks one player's "#"-joined row; e.g. player 1 gives the second comma-separated
        // segment.
        return playerDNGetKeymap().split(regularPlayerEx)[player];
    }
    /**
     * 获取默认键位
     */
    public static int[] playerNamewithDefaultKeymap(String DeviceName){
        int [] keys = new int[MAX_KEY] ;
        int[] keymap;
        // Returns row 0 of the chosen table by reference, so every caller with the same device
        // name gets the same array.
        if (DeviceName.equals("SHIELD"))
            keymap = shddefaultKeymap[0];
        else if(DeviceName.equals("S7800"))
            keymap = jxddefaultKeymap[0];
        else if(DeviceName.equals(XiaoMi_DEVICE_NAME))
            keymap = xiaomidefaultKeymap[0];
        else if(DeviceName.equals(ZenveRex_DEVICE_NAME))
            keymap = defaultKeymap[0];
        else
            keymap = defaultBTKeymap[0];

        return keymap;

    }
    /**
     * 存储数据
     * @param pref_mark
     *            字符串
     */
    public static void saveString(Context context,String[] infoStrings,String pref_mark) {

        // Joins the entries with regularEx, e.g. three entries become "a#b#c". A null or empty
        // array writes nothing and leaves any earlier value; commit writes synchronously.
        SharedPreferences sp = getSharedPreferences(context);
        String keysStr = "";
        if (infoStrings != null && infoStrings.length>0) {
            for (int i=0; i<infoStrings.length; i++)
            {
                keysStr+=infoStrings[i];
                if (i<infoStrings.length-1)
                    keysStr+=regularEx;
            }
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(pref_mark, keysStr);
            edit.commit();
        }
    }
    /**
     * 将二维数组转换成一维数组
     */

    public static int[] tooneArrayint(int[][] keyss)
    {
        // Row-major flattening sized from the first row: 4 rows of 16 give 64 values, with player
        // p's key y at p*16+y. A row longer than the first overflows the array, and an empty outer
        // array throws on keyss[0].
        int[] keys=new int[keyss.length*keyss[0].length];
        int num=0;
        for (int[] c:keyss) {
            for (int d:c) {
                keys[num]=d;
                num++;
            }
        }

        return keys;
    }

    /**
     * Serializes a flat array of MAX_PLAYER rows, each akeymax codes long, into the stored format.
     * When akeymax is larger than MAX_KEY, only the first MAX_KEY codes of each row are written,
     * but the row stride stays akeymax.
     */
    public static String intKeyToString(int akeymax,int[] keys) {
        String keysStr = "";
        int max = 0;
        int diff = 0;
        // Example: akeymax 14 gives max 14 and diff 2, so each row is 14 codes followed by
        // "#-1#-1", and every player still gets 16 entries.
        if (akeymax <= MAX_KEY) {
            max = akeymax;
            diff = MAX_KEY - max;
        }
        else if (akeymax > MAX_KEY)
        {
            max = MAX_KEY;
        }
        int j,k;
        for (int i = 0; i < MAX_PLAYER; i++) {
            for (j = 0; j < max; j++) {
                try
                {
                    // Indexes by akeymax, not MAX_KEY, so the flat array must hold akeymax codes
                    // per player; an index past the end writes "-1" for that slot instead of
                    // failing.
                    keysStr += String.valueOf(keys[i * akeymax + j]);
                }
                catch(Exception e)
                {
                    Log.e("intKeyToString", "出现数组个数不匹配错误，越界了");
                    keysStr += "-1";
                }
                if (j < max - 1)
                    keysStr += regularEx;
            }
            for (k=0; k<diff; k++)
            {
                keysStr +=regularEx;
                keysStr +="-1";
            }
            if (i < MAX_PLAYER - 1)
                keysStr += regularPlayerEx;
        }

        // Collapses a regularEx that sits directly before a player separator, so no row ends with
        // an empty entry.
        keysStr=keysStr.replace(regularEx+regularPlayerEx, regularPlayerEx);
        return keysStr;
    }
    /**
     * 存储所有按键键值
     * @param keys
     *            按键键值
     */
    public static void saveKeys(Context context,int[] keys,int keymax) {

        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        // keymax is the per-player stride of keys; intKeyToString pads or trims each row to
        // MAX_KEY entries.
        String keysStr = intKeyToString(keymax,keys);
        edit.putString(PREF_DEFINED_KEYS, keysStr);
        edit.commit();
    }

    /**
     * 存储所有按键键值
     * @param keys
     *            按键键值
     */
    public static void saveKeys2D(Context context,int[][] keys,int keymax) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        // keymax must equal the row length of keys, because tooneArrayint packs rows by their own
        // length while intKeyToString reads them with stride keymax.
        String keysStr = intKeyToString(keymax,tooneArrayint(keys));
        edit.putString(PREF_DEFINED_KEYS, keysStr);
        edit.commit();
    }
    /**
     * 存储单个玩家的键值
     * @param keys
     *            按键键值
     */
    public static void saveOneKey(Context context,int[] keys,int player) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        // keys.length is both the number of slots copied and the stride used to serialize the full
        // 4xMAX_KEY array, so the stored layout lines up only when keys.length is MAX_KEY.
        int keymax=keys.length;
        // Loads the current keymap, which also refreshes DEVICE_NAME and DEVICE_MARK, so the other
        // players' rows are written back unchanged.
        int[][] keyss=loadKeys2D(context);
        for(int x=0;x<keymax;x++)
        {
            keyss[player][x]=keys[x];
        }

        String keysStr = intKeyToString(keymax,tooneArrayint(keyss));
        edit.putString(PREF_DEFINED_KEYS, keysStr);
        edit.commit();
    }
    /**
     * 存储设置某个按键键值
     * @param key
     *            指定的按键键值
     * @param num
     *           指定的按键位置
     */
    public static void saveOnePlayerTheKey(Context context,int key,int num,int player) {
        // Read-modify-write of one slot: num is an INDEX_* position below MAX_KEY and player is 0
        // to 3; values out of range throw.
        int[]keys= loadOneKeys(context,player);
        keys[num]=key;
        saveOneKey(context,keys,player);
    }
    /**
     * 载入所有按键键值
     */
    public static int[] loadKeys(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Names and marks are reloaded before the read because the fallback default below is built
        // from DEVICE_NAME.
        DEVICE_NAME=loadDeviceNames(context);
        DEVICE_MARK=loadDeviceMarks(context);
        String keysStr = sp.getString(PREF_DEFINED_KEYS, playerDNGetKeymap());
        String[] keysStrs=keysStr.split(regularPlayerEx);
        int[] keys = new int[MAX_PLAYER * MAX_KEY];
        for(int x=0;x<MAX_PLAYER;x++)
        {
            for(int y=0;y<MAX_KEY;y++)
            {
                try
                {
                    // Flat layout, with player x's key y at x*MAX_KEY+y. A missing row, a missing
                    // entry or a non-number becomes -1 for that slot instead of an exception.
                    keys[MAX_KEY * x + y]=Integer.valueOf(keysStrs[x].split(regularEx)[y]);
                }
                catch(Exception e)
                {
                    keys[MAX_KEY * x + y]=-1;
                }
            }
        }
        return keys;
    }
    /**
     * 载入默认按键键值
     */
    public static int[] loadDefaultKeys(Context context) {

        SharedPreferences sp = getSharedPreferences(context);
        DEVICE_NAME=loadDeviceNames(context);
        DEVICE_MARK=loadDeviceMarks(context);
        // Ignores any saved keymap: uses the model table when fixedModel matches, otherwise the
        // per-device defaults.
        String keysStr = getDefaultKeymap();
        String[] keysStrs=keysStr.split(regularPlayerEx);
        int[] keys = new int[MAX_PLAYER * MAX_KEY];
        for(int x=0;x<MAX_PLAYER;x++)
        {
            for(int y=0;y<MAX_KEY;y++)
            {
                try
                {
                    keys[MAX_KEY * x + y]=Integer.valueOf(keysStrs[x].split(regularEx)[y]);
                }
                catch(Exception e)
                {
                    keys[MAX_KEY * x + y]=-1;
                }
            }
        }

        return keys;
    }
    /**
     * 载入所有按键键值
     */
    public static int[][] loadKeys2D(Context context) {

        SharedPreferences sp = getSharedPreferences(context);
        DEVICE_NAME=loadDeviceNames(context);
        DEVICE_MARK=loadDeviceMarks(context);

        // Same parsing as loadKeys but into a [player][key] array; missing or unparsable entries
        // become -1.
        String keysStr = sp.getString(PREF_DEFINED_KEYS, playerDNGetKeymap());
        String[] keysStrs=keysStr.split(regularPlayerEx);
        int[][] keys=new int[MAX_PLAYER][MAX_KEY];
        for(int x=0;x<MAX_PLAYER;x++)
        {
            for(int y=0;y<MAX_KEY;y++)
            {
                try
                {
                    keys[x][y]=Integer.valueOf(keysStrs[x].split(regularEx)[y]);
                }
                catch(Exception e)
                {
                    keys[x][y]=-1;
                }
            }
        }

        return keys;
    }
    /**
     * 载入一个玩家的按键键值
     */
    public static int[] loadOneKeys(Context context,int player) {

        // Parses all four rows and returns one; the array is newly built, so writing into it does
        // not change storage.
        return loadKeys2D(context)[player];
    }
    /**
     * 存储所有设备名
     */
    public static void saveDeviceNames(Context context,String[] deviceNames) {
        saveString(context,deviceNames,PREF_DEFINED_DEVICE_NAME);
    }
    /**
     * 存储某个玩家的设备名
     * @param player_num 第几个玩家
     */
    public static void saveDeviceName(Context context,String deviceName,int player_num)
    {

        // Reloads the names before changing one so the other players' names are kept; a player
        // index out of range returns before anything is written.
        DEVICE_NAME=loadDeviceNames(context);
        if (player_num < 0 || player_num > MAX_PLAYER-1)
            return;
        DEVICE_NAME[player_num] = deviceName;
        saveDeviceNames(context,DEVICE_NAME);
    }
    /**
     * Rebuilds the device-info cache read by deviceMarktoPlayer_sp; needed before that method's
     * first use.
     */
    public static void upDataInputInfo(){
        inputinfoutils = new InputInfoUtils();
    }

    /**
     * 存储某个玩家的设备信息
     * @param event
     *            事件来源设备
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void saveInputDevice(Context context,InputEvent event, int player_num) {
        // Reloads names and marks so that only this player's entries differ when the arrays are
        // written back.
        DEVICE_NAME = loadDeviceNames(context);
        DEVICE_MARK = loadDeviceMarks(context);
        InputDevice device = event.getDevice();
        if (player_num < 0 || player_num > MAX_PLAYER - 1)
            return;
        // With a device: saves its name, binds its id in memory and, on API 16+, uses its
        // descriptor as the mark. Without a device, only an event from the IME source changes
        // anything (its mark). Names and marks are rewritten in every case that passes the range
        // check.
        if (device != null) {
            DEVICE_NAME[player_num] = device.getName();
            DEVICE_ID[player_num] = device.getId();
            if (Build.VERSION.SDK_INT >= 16)
            {
                DEVICE_MARK[player_num] = device.getDescriptor();
            }
        } else if (event.getSource() == ZENVEREX_IME_SOURCE) {
            DEVICE_MARK[player_num] = ZENVEREX_IME_MARK;
        }

        saveDeviceNames(context, DEVICE_NAME);
        saveDeviceMarks(context, DEVICE_MARK);
    }

    /**
     * 存储某个玩家的设备信息
     * @param device
     *            事件来源设备
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void saveInputDevice(Context context,InputDevice device, int player_num) {
        DEVICE_NAME = loadDeviceNames(context);
        DEVICE_MARK = loadDeviceMarks(context);
        if (player_num < 0 || player_num > MAX_PLAYER - 1)
            return;
        // A null device resets the player to "none" and "-1"; DEVICE_ID is left unchanged.
        if (device != null) {
            DEVICE_NAME[player_num] = device.getName();
            DEVICE_ID[player_num] = device.getId();
            if (Build.VERSION.SDK_INT >= 16)
                DEVICE_MARK[player_num] = device.getDescriptor();
        } else {
            DEVICE_NAME[player_num] = "none";
            DEVICE_MARK[player_num] = "-1";
        }
        saveDeviceNames(context,DEVICE_NAME);
        saveDeviceMarks(context,DEVICE_MARK);
    }

    /**
     * 存储某个玩家的设备信息
     * @param device
     *            事件来源设备
     */
    public static void saveInputDevice(Context context,DeviceInfo device, int player_num) {
        DEVICE_NAME = loadDeviceNames(context);
        DEVICE_MARK = loadDeviceMarks(context);
        if (player_num < 0 || player_num > MAX_PLAYER - 1)
            return;
        if (device != null) {
            DEVICE_NAME[player_num] = device.getName();
            // The runtime id stored is the DeviceInfo id plus one; isBanedGamepad also retries its
            // lookup with deviceID+1.
            DEVICE_ID[player_num] = device.getDeviceId() + 1;
            DEVICE_EVENTID[player_num] = device.getEventId();
            // Bluetooth devices are marked by uniq and all others by descriptor;
            // deviceMarktoPlayer_sp compares Bluetooth marks with uniq, so the two choices must
            // stay in step.
            if(device.getDeviceType().equals("BlueTooth")){
                DEVICE_MARK[player_num] = device.getUniq();
            }else{
                DEVICE_MARK[player_num] = device.getDescriptor();
            }
        }
        saveDeviceNames(context,DEVICE_NAME);
        saveDeviceMarks(context,DEVICE_MARK);
    }

    /**
     * 存储某个玩家的设备信息
     * @param deviceid
     *            事件来源设备ID
     */
    public static void saveInputDevice(Context context,int deviceid, int player_num) {
        DEVICE_NAME = loadDeviceNames(context);
        DEVICE_MARK = loadDeviceMarks(context);
        // The lookup runs before the range check; an unknown id leaves the player's values
        // unchanged, but the arrays are still rewritten.
        DeviceInfo device = new InputInfoUtils().getDeviceInfo(deviceid);
        if (player_num < 0 || player_num > MAX_PLAYER - 1)
            return;
        if (device != null) {
            DEVICE_NAME[player_num] = device.getName();
            DEVICE_ID[player_num] = deviceid;
            if(device.getDeviceType().equals("BlueTooth")){
                DEVICE_MARK[player_num] = device.getUniq();
            }else{
                DEVICE_MARK[player_num] = device.getDescriptor();
            }
        }
        saveDeviceNames(context,DEVICE_NAME);
        saveDeviceMarks(context,DEVICE_MARK);
    }

    /**
     * 载入所有设备名
     */
    public static String[] loadDeviceNames(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        String devicename = "none#none#none#none";
        // With nothing stored, four "none" entries. String.split drops trailing empty strings, so
        // the result has fewer than four entries if the last names are empty.
        String keysStr = sp.getString(PREF_DEFINED_DEVICE_NAME, devicename);
        String[] keysStrs=keysStr.split(regularEx);
        return keysStrs;
    }
    /**
     * 载入某个玩家的设备名
     */
    public static String loadDeviceName(Context context,int player_num) {
        SharedPreferences sp = getSharedPreferences(context);
        String devicename = "none#none#none#none";
        String keysStr = sp.getString(PREF_DEFINED_DEVICE_NAME, devicename);
        String[] keysStrs=keysStr.split(regularEx);
        // The range check comes after reading, so a stored string with fewer than player_num+1
        // entries throws at the index below.
        if (player_num < 0 || player_num > MAX_PLAYER-1)
            return "none";
        devicename=keysStrs[player_num];
        return devicename;

    }
    /**
     * 存储所有设备标识
     */
    public static void saveDeviceMarks(Context context,String[] deviceMarks) {
        saveString(context, deviceMarks, PREF_DEFINED_DEVICE_MARK);
    }
    /**
     * 存储某个玩家的设备标识
     * @param player_num 第几个玩家
     */
    public static void saveDeviceMark(Context context,String deviceMark,int player_num)
    {

        // Same reload-then-write pattern as saveDeviceName; a player index out of range changes
        // nothing.
        DEVICE_MARK=loadDeviceMarks(context);
        if (player_num < 0 || player_num > MAX_PLAYER-1)
            return;
        DEVICE_MARK[player_num] = deviceMark;
        saveDeviceMarks(context,DEVICE_MARK);
    }
    /**
     * 载入所有设备标识
     */
    public static String[] loadDeviceMarks(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        String devicemark = "-1#-1#-1#-1";
        // With nothing stored, every player reads as "-1", meaning no device is assigned.
        String keysStr = sp.getString(PREF_DEFINED_DEVICE_MARK, devicemark);
        String[] keysStrs=keysStr.split(regularEx);
        return keysStrs;
    }
    /**
     * 载入某个玩家的设备标识
     */
    public static String loadDeviceMark(Context context,int player_num) {
        SharedPreferences sp = getSharedPreferences(context);
        String devicemark = "-1#-1#-1#-1";
        String keysStr = sp.getString(PREF_DEFINED_DEVICE_MARK, devicemark);
        String[] keysStrs=keysStr.split(regularEx);
        if (player_num < 0 || player_num > MAX_PLAYER-1)
            return "-1";
        devicemark=keysStrs[player_num];
        return devicemark;

    }

    /**
     * 初始化设备ID，用于重新连接，重新记录
     */
    public static void initdeviceID() {

        // Clears only the in-memory bindings; names and marks stay saved, so the next matching
        // event binds the player again through setDeviceID.
        DEVICE_ID[0] = -1;
        DEVICE_ID[1] = -1;
        DEVICE_ID[2] = -1;
        DEVICE_ID[3] = -1;
    }
    /**
     * 初始化设备ID，用于重新连接，重新记录
     */
    public static void initDeviceID(int player) {
        // player must be 0 to 3, or the array access throws.
        DEVICE_ID[player] = -1;
    }
    /**
     * 设定某玩家设备ID为id
     * @param player
     * @param id
     */
    public static void setDeviceID(int player, int id) {
        DEVICE_ID[player] = id;
    }
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isVirtualJoyStickEvent(InputEvent event)
    {
        int source=event.getSource();
        // Decides by the event source alone; no device is looked up.
        if (source == ZENVEREX_VIRTUAL_JOYSTICK_1 ||
                source == ZENVEREX_VIRTUAL_JOYSTICK_2 ||
                source == ZENVEREX_VIRTUAL_JOYSTICK_3 ||
                source == ZENVEREX_VIRTUAL_JOYSTICK_4)
            return true;
        return false;
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    /**
     * 根据设备MARK，返回该设备所属玩家，保存的有设备ID则进行比较（可以区分同品牌手柄）
     * @param event
     * @return 所属玩家，-1 表示失败，未匹配时为0
     */
    public static int deviceMarktoPlayer(InputEvent event)
    {
        // Virtual joystick sources map straight to players 0 to 3, and an event without a device
        // gives -1. Otherwise the saved identity must match: the name below API 16, the descriptor
        // from API 16 on. With no match the result is 0, so unknown devices fall to player 0.
        int i=0;
        InputDevice device = event.getDevice();
        if (event.getSource() == ZENVEREX_VIRTUAL_JOYSTICK_1)
            return 0;
        else if (event.getSource() == ZENVEREX_VIRTUAL_JOYSTICK_2)
            return 1;
        else if (event.getSource() == ZENVEREX_VIRTUAL_JOYSTICK_3)
            return 2;
        else if (event.getSource() == ZENVEREX_VIRTUAL_JOYSTICK_4)
            return 3;
        else if (device == null)
            return -1;

        if (SDK_VER < 16)
        {
            for (i=0; i<MAX_PLAYER; i++)
            {
                if (DEVICE_NAME[i].equals("none"))
                    continue;
                if (DEVICE_NAME[i].equals(device.getName()))
                {
                    // A player with a bound id accepts only that id, and an unbound player binds
                    // to this device on its first match. So two devices with the same name or
                    // descriptor end up in separate slots that match.
                    if (DEVICE_ID[i] != -1)
                    {
                        if (DEVICE_ID[i] == device.getId())
                            return i;
                    }
                    else if (DEVICE_ID[i] == -1)
                    {
                        setDeviceID(i, device.getId());
                        return i;
                    }
                }
            }
        }
        else if (SDK_VER >= 16)
        {
            for (i=0; i<MAX_PLAYER; i++)
            {
                if (DEVICE_MARK[i].equals("-1"))
                    continue;
                if (DEVICE_MARK[i].equals(device.getDescriptor()))
                {
                    if (DEVICE_ID[i] != -1)
                    {
                        if (DEVICE_ID[i] == device.getId())
                            return i;
                    }
                    else if (DEVICE_ID[i] == -1)
                    {
                        setDeviceID(i,device.getId());
                        return i;
                    }
                }
            }
        }
        return 0;
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    /**
     * 根据设备信息返回该设备所属玩家，蓝牙设备比较uniq，其他设备比较设备ID和事件ID
     * @param event
     * @return 所属玩家，-1 表示失败，未匹配时为0
     */
    public static int deviceMarktoPlayer_sp(InputEvent event)
    {
        int i=0;
        InputDevice device = event.getDevice();
        // This lookup runs before the source checks, so inputinfoutils must be non-null for any
        // event that has a device.
        DeviceInfo deviceinfo = device != null ? inputinfoutils.getDeviceInfo(device.getId()) : null;
        if (event.getSource() == ZENVEREX_VIRTUAL_JOYSTICK_1)
            return 0;
        else if (event.getSource() == ZENVEREX_VIRTUAL_JOYSTICK_2)
            return 1;
        else if (event.getSource() == ZENVEREX_VIRTUAL_JOYSTICK_3)
            return 2;
        else if (event.getSource() == ZENVEREX_VIRTUAL_JOYSTICK_4)
            return 3;
        else if (device == null)
            return -1;
        // On a miss, the cache is rebuilt once to pick up a device attached after the last
        // refresh; if the device is still unknown, the result is -1.
        if(deviceinfo==null)
        {
            upDataInputInfo();
            deviceinfo = inputinfoutils.getDeviceInfo(device.getId());
            if(deviceinfo==null)
                return -1;
        }

        // Bluetooth devices are matched by uniq against DEVICE_MARK; ids are neither compared nor
        // bound on this path.
        if(deviceinfo.getDeviceType().equals("BlueTooth"))
        {
            for (i=0; i<MAX_PLAYER; i++)
            {
                if (DEVICE_MARK[i].equals("-1"))
                    continue;
                if (DEVICE_MARK[i].equals(deviceinfo.getUniq())) {
                    return i;
                }
            }
        }
        else{
            // Other devices match a player's bound runtime id, or the recorded event id, which
            // rebinds that player to the device's current id. Players with DEVICE_ID -1 are
            // skipped even if their event id matches.
            for (i=0; i<MAX_PLAYER; i++)
            {
                if (DEVICE_ID[i] != -1)
                {
                    if(DEVICE_ID[i] == device.getId())
                    {
                        Log.e("player","player:"+i);
                        return i;
                    }
                    else if (DEVICE_EVENTID[i] != -1 && DEVICE_EVENTID[i] == deviceinfo.getEventId())
                    {
                        Log.e("player","player:"+i);
                        setDeviceID(i, device.getId());
                        return i;
                    }
                }
            }
        }
        // An unmatched device with id 0, 1 or -1 gives -1; any other unmatched device falls to
        // player 0.
        if(device.getId()==1||device.getId()==0||device.getId()==-1) return -1;
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean deviceMARKisNotFound(KeyEvent event)
    {
        int i=0;
        // True when no player holds this device. Below API 16, a name match also needs the same
        // bound id; from API 16, a descriptor match alone is enough. event.getDevice() must not be
        // null.
        if (SDK_VER < 16)
        {
            for (i=0; i<MAX_PLAYER; i++)
            {
                if (DEVICE_NAME[i].equals(event.getDevice().getName()))
                {
                    if (DEVICE_ID[i] == event.getDeviceId())
                        return false;
                }
            }
        }
        else if (SDK_VER >= 16)
        {
            for (i=0; i<MAX_PLAYER; i++)
            {
                if (DEVICE_MARK[i].equals(event.getDevice().getDescriptor()))
                    return false;
            }
        }
        return true;
    }

    public static int[] loadKeytoMAME(Context context,boolean forceDefault) {
        SharedPreferences sp = getSharedPreferences(context);
        DEVICE_NAME=loadDeviceNames(context);
        DEVICE_MARK=loadDeviceMarks(context);
        int max = 0;
        int diff = 0;
        String keysStr ="";
        // MAME_MAX_KEY is 14 and MAX_KEY is 16, so max is 14 and diff is 0: only the first 14
        // entries of each row are read, and the padding loop never runs.
        if (MAME_MAX_KEY <= MAX_KEY) {
            max = MAME_MAX_KEY;
        }else if (MAME_MAX_KEY > MAX_KEY)
        {
            max = MAX_KEY;
            diff = MAME_MAX_KEY-MAX_KEY;
        }
        int[] keys = new int[MAME_MAX_KEY*MAX_PLAYER];
        // The forceDefault copy takes rows from getDefaultIntArrayKeymap; the stored-key fallback
        // string below comes from getDefaultKeymap, and the two differ only in their model
        // branches.
        int[][] keymap=getDefaultIntArrayKeymap();

        if(forceDefault)
        {
            for(int x=0;x<MAX_PLAYER;x++)
            {
                for(int y=0;y<MAME_MAX_KEY;y++)
                {
                    keys[MAME_MAX_KEY * x + y]=keymap[x][y];
                }
            }
        }
        else
        {
            // Output is flat, with player x's slot y at x*14+y. Parsing here is unguarded, so a
            // row with fewer than 14 entries or a non-number throws instead of giving -1.
            keysStr = sp.getString(PREF_DEFINED_KEYS, getDefaultKeymap());
            String[] keysStrs=keysStr.split(regularPlayerEx);
            for(int x=0;x<MAX_PLAYER;x++)
            {
                int y;
                for(y=0;y<max;y++)
                {
                    keys[MAME_MAX_KEY * x + y]=Integer.valueOf(keysStrs[x].split(regularEx)[y]);
                }
                if (MAME_MAX_KEY > MAX_KEY)
                {
                    for (;y<max+diff;y++)
                    {
                        keys[MAME_MAX_KEY * x + y]=-1;
                    }
                }
            }
        }
        return keys;
    }

    /**
     * Builds the 15-slot-per-player FBA layout, either from the default tables or from the stored
     * keymap.
     */
    public static int[][] loadKeytoFBA(Context context, boolean forceDefault)
    {
        DEVICE_NAME=loadDeviceNames(context);
        DEVICE_MARK=loadDeviceMarks(context);

        int[][] keys=new int[MAX_PLAYER][FBA_MAX_KEY];
        int[] tempkeys;
        if(forceDefault)
        {
            // The default path copies player 0's default row to all four players.
            int[][] keymap=getDefaultIntArrayKeymap();
            tempkeys = keymap[0];
            for (int x=0;x<MAX_PLAYER;x++)
            {
                // Reorders the 16-slot row into select, start, left, up, right, down, X, A, Y, B,
                // R1, R2, L1, L2, followed by a fixed 0.
                keys[x][0]=tempkeys[INDEX_SELECT];//选币
                keys[x][1]=tempkeys[INDEX_START];
                keys[x][2]=tempkeys[INDEX_LEFT];
                keys[x][3]=tempkeys[INDEX_UP];
                keys[x][4]=tempkeys[INDEX_RIGHT];
                keys[x][5]=tempkeys[INDEX_DOWN];
                keys[x][6]=tempkeys[INDEX_X];
                keys[x][7]=tempkeys[INDEX_A];
                keys[x][8]=tempkeys[INDEX_Y];
                keys[x][9]=tempkeys[INDEX_B];
                keys[x][10]=tempkeys[INDEX_R1];
                keys[x][11]=tempkeys[INDEX_R2];
                keys[x][12]=tempkeys[INDEX_L1];
                keys[x][13]=tempkeys[INDEX_L2];
                keys[x][14]=0;
            }
        }
        else
        {
            // The stored path goes through loadKeys, so missing or bad entries arrive here as -1.
            tempkeys = loadKeys(context);
            for (int x=0;x<MAX_PLAYER;x++)
            {
                keys[x][0]=tempkeys[MAX_KEY*x+INDEX_SELECT];//选币
                keys[x][1]=tempkeys[MAX_KEY*x+INDEX_START];
                keys[x][2]=tempkeys[MAX_KEY*x+INDEX_LEFT];
                keys[x][3]=tempkeys[MAX_KEY*x+INDEX_UP];
                keys[x][4]=tempkeys[MAX_KEY*x+INDEX_RIGHT];
                keys[x][5]=tempkeys[MAX_KEY*x+INDEX_DOWN];
                keys[x][6]=tempkeys[MAX_KEY*x+INDEX_X];
                keys[x][7]=tempkeys[MAX_KEY*x+INDEX_A];
                keys[x][8]=tempkeys[MAX_KEY*x+INDEX_Y];
                keys[x][9]=tempkeys[MAX_KEY*x+INDEX_B];
                keys[x][10]=tempkeys[MAX_KEY*x+INDEX_R1];
                keys[x][11]=tempkeys[MAX_KEY*x+INDEX_R2];
                keys[x][12]=tempkeys[MAX_KEY*x+INDEX_L1];
                keys[x][13]=tempkeys[MAX_KEY*x+INDEX_L2];
                keys[x][14]=0;
            }
        }

        return keys;
    }

    public static int[][] loadKeytoDC(Context context, boolean forceDefault)
    {
        DEVICE_NAME=loadDeviceNames(context);
        DEVICE_MARK=loadDeviceMarks(context);

        // 28 ints per player: 14 pairs of (key code, keyDC_CONT_* bit value); the select pair has
        // bit value 0.
        int[][] keys=new int[MAX_PLAYER][28];
        int[] tempkeys;
        if(forceDefault)
        {
            int[][] keymap=getDefaultIntArrayKeymap();
            // As in loadKeytoFBA, every player gets player 0's default row.
            tempkeys = keymap[0];
            for (int x=0;x<MAX_PLAYER;x++)
            {
                keys[x][0] = tempkeys[INDEX_A];//A
                keys[x][1] = keyDC_CONT_A;
                keys[x][2] = tempkeys[INDEX_B];//B
                keys[x][3] = keyDC_CONT_B;
                keys[x][4] = tempkeys[INDEX_X];//X
                keys[x][5] = keyDC_CONT_X;
                keys[x][6] = tempkeys[INDEX_Y];//Y
                keys[x][7] = keyDC_CONT_Y;

                keys[x][8] = tempkeys[INDEX_UP];//Up
                keys[x][9] = keyDC_CONT_DPAD_UP;
                keys[x][10] = tempkeys[INDEX_DOWN];//Down
                keys[x][11] = keyDC_CONT_DPAD_DOWN;

                keys[x][12] = tempkeys[INDEX_LEFT];//LEFT
                keys[x][13] = keyDC_CONT_DPAD_LEFT;
                keys[x][14] = tempkeys[INDEX_RIGHT];//RIGHT
                keys[x][15] = keyDC_CONT_DPAD_RIGHT;

                keys[x][16] = tempkeys[INDEX_START];//START
                keys[x][17] = keyDC_CONT_START;
                keys[x][18] = tempkeys[INDEX_SELECT];//选币
                keys[x][19] = 0;

                // The shoulder pairs take INDEX_R1, INDEX_R2, INDEX_L1 and INDEX_L2 in that order,
                // paired with the L1, R1, L2 and R2 bit values; the inline labels name the DC
                // side.
                keys[x][20] = tempkeys[INDEX_R1];//L1
                keys[x][21] = keyDC_CONT_L1;
                keys[x][22] = tempkeys[INDEX_R2];//R1
                keys[x][23] = keyDC_CONT_R1;

                keys[x][24] = tempkeys[INDEX_L1];//L2
                keys[x][25] = keyDC_CONT_L2;
                keys[x][26] = tempkeys[INDEX_L2];//R2
                keys[x][27] = keyDC_CONT_R2;
            }
        }
        else
        {
            tempkeys = loadKeys(context);
            for (int x=0;x<MAX_PLAYER;x++)
            {
                keys[x][0] = tempkeys[MAX_KEY*x+INDEX_A];//A
                keys[x][1] = keyDC_CONT_A;
                keys[x][2] = tempkeys[MAX_KEY*x+INDEX_B];//B
                keys[x][3] = keyDC_CONT_B;
                keys[x][4] = tempkeys[MAX_KEY*x+INDEX_X];//X
                keys[x][5] = keyDC_CONT_X;
                keys[x][6] = tempkeys[MAX_KEY*x+INDEX_Y];//Y
                keys[x][7] = keyDC_CONT_Y;

                keys[x][8] = tempkeys[MAX_KEY*x+INDEX_UP];//Up
                keys[x][9] = keyDC_CONT_DPAD_UP;
                keys[x][10] = tempkeys[MAX_KEY*x+INDEX_DOWN];//Down
                keys[x][11] = keyDC_CONT_DPAD_DOWN;

                keys[x][12] = tempkeys[MAX_KEY*x+INDEX_LEFT];//LEFT
                keys[x][13] = keyDC_CONT_DPAD_LEFT;
                keys[x][14] = tempkeys[MAX_KEY*x+INDEX_RIGHT];//RIGHT
                keys[x][15] = keyDC_CONT_DPAD_RIGHT;

                keys[x][16] = tempkeys[MAX_KEY*x+INDEX_START];//START
                keys[x][17] = keyDC_CONT_START;
                keys[x][18] = tempkeys[MAX_KEY*x+INDEX_SELECT];//选币
                keys[x][19] = 0;

                keys[x][20] = tempkeys[MAX_KEY*x+INDEX_R1];//L1
                keys[x][21] = keyDC_CONT_L1;
                keys[x][22] = tempkeys[MAX_KEY*x+INDEX_R2];//R1
                keys[x][23] = keyDC_CONT_R1;

                keys[x][24] = tempkeys[MAX_KEY*x+INDEX_L1];//L2
                keys[x][25] = keyDC_CONT_L2;
                keys[x][26] = tempkeys[MAX_KEY*x+INDEX_L2];//R2
                keys[x][27] = keyDC_CONT_R2;
            }
        }

        return keys;
    }

    public static int[] loadoneKeytoDC(Context context,int playernum)
    {

        // Rebuilds all four players from storage and returns only the requested one.
        return loadKeytoDC(context,false)[playernum];
    }
    public static int[] loadKeytoHappyEmu(Context context, boolean forceDefault) {
        SharedPreferences sp = getSharedPreferences(context);
        DEVICE_NAME=loadDeviceNames(context);
        DEVICE_MARK=loadDeviceMarks(context);
        // 64 slots is HAPPYEMU_MAX_KEY (16) times four players. Because HAPPYEMU_MAX_KEY equals
        // MAX_KEY, max is 16, diff is 0, and the -1 padding loop never runs.
        int[] keys=new int[64];
        int max = 0;
        int diff = 0;
        String[] keysStrs;
        if (HAPPYEMU_MAX_KEY <= MAX_KEY) {
            max = HAPPYEMU_MAX_KEY;
        }else if (HAPPYEMU_MAX_KEY > MAX_KEY)
        {
            max = MAX_KEY;
            diff = HAPPYEMU_MAX_KEY-MAX_KEY;
        }
        if(forceDefault)
        {
            // Both branches parse without a guard, so a row with fewer than 16 entries or a
            // non-number throws.
            keysStrs=getDefaultKeymap().split(regularPlayerEx);
            for(int x=0;x<MAX_PLAYER;x++)
            {
                int y;
                for(y=0;y<max;y++)
                {
                    keys[HAPPYEMU_MAX_KEY * x + y]=Integer.valueOf(keysStrs[x].split(regularEx)[y]);
                }
                if (HAPPYEMU_MAX_KEY > MAX_KEY)
                {
                    for (;y<max+diff;y++)
                    {
                        keys[HAPPYEMU_MAX_KEY * x + y]=-1;
                    }
                }
            }

        }else
        {
            keysStrs = sp.getString(PREF_DEFINED_KEYS, getDefaultKeymap()).split(regularPlayerEx);
            for(int x=0;x<MAX_PLAYER;x++)
            {
                int y;
                for(y=0;y<max;y++)
                {
                    keys[HAPPYEMU_MAX_KEY * x + y]=Integer.valueOf(keysStrs[x].split(regularEx)[y]);
                }
                if (HAPPYEMU_MAX_KEY > MAX_KEY)
                {
                    for (;y<max+diff;y++)
                    {
                        keys[HAPPYEMU_MAX_KEY * x + y]=-1;
                    }
                }
            }
        }

        return keys;
    }


    public static String[][] loadKeyToePSXe(Context context, boolean forceDefault) {
        SharedPreferences sp = getSharedPreferences(context);
        DEVICE_NAME=loadDeviceNames(context);
        DEVICE_MARK=loadDeviceMarks(context);
        // Each player gets 28 strings: slot 0 is the device name, slots 8 to 23 are the player's
        // key codes taken by INDEX_* position, and the rest are fixed strings.
        String [][] keys = new String[MAX_PLAYER][EPSXE_MAX_KEY];
        String[] keysStrs;
        for(int i=0;i<MAX_PLAYER;i++)
        {
            if (forceDefault) {
                // This runs inside the loop, so the same string is read and split again for each
                // player, with the same result each time.
                keysStrs  = getDefaultKeymap().split(regularPlayerEx);
            } else {
                keysStrs = sp.getString(PREF_DEFINED_KEYS, getDefaultKeymap()).split(regularPlayerEx);
            }
            // DEVICE_NAME was just reloaded; a stored name list with fewer than four entries
            // throws here.
            keys[i][0] = DEVICE_NAME[i];			//device name
            keys[i][1] = "1";
            keys[i][2] = "0";
            keys[i][3] = "1";
            keys[i][4] = "11";
            keys[i][5] = "14";
            keys[i][6] = "17";
            keys[i][7] = "18";
            keys[i][8] = keysStrs[i].split(regularEx)[INDEX_L1];
            keys[i][9] = keysStrs[i].split(regularEx)[INDEX_L2];
            keys[i][10] = keysStrs[i].split(regularEx)[INDEX_R1];
            keys[i][11] = keysStrs[i].split(regularEx)[INDEX_R2];
            keys[i][12] = keysStrs[i].split(regularEx)[INDEX_B];
            keys[i][13] = keysStrs[i].split(regularEx)[INDEX_A];
            keys[i][14] = keysStrs[i].split(regularEx)[INDEX_X];
            keys[i][15] = keysStrs[i].split(regularEx)[INDEX_Y];
            keys[i][16] = keysStrs[i].split(regularEx)[INDEX_SELECT];
            keys[i][17] = keysStrs[i].split(regularEx)[INDEX_L3];
            keys[i][18] = keysStrs[i].split(regularEx)[INDEX_R3];
            keys[i][19] = keysStrs[i].split(regularEx)[INDEX_START];
            keys[i][20] = keysStrs[i].split(regularEx)[INDEX_UP];
            keys[i][21] = keysStrs[i].split(regularEx)[INDEX_RIGHT];
            keys[i][22] = keysStrs[i].split(regularEx)[INDEX_DOWN];
            keys[i][23] = keysStrs[i].split(regularEx)[INDEX_LEFT];
            keys[i][24] = "-1";

            keys[i][25] = "4";
            keys[i][26] = "2";
            keys[i][27] = "";
        }
        return keys;
    }


    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean ignoreDpadKey(KeyEvent event) {
        // True only for d-pad key codes from sources other than the four virtual joysticks;
        // virtual-joystick events and all other keys give false.
        int keycode = event.getKeyCode();
        if (event.getSource() != ZENVEREX_VIRTUAL_JOYSTICK_1 &&
                event.getSource() != ZENVEREX_VIRTUAL_JOYSTICK_2 &&
                event.getSource() != ZENVEREX_VIRTUAL_JOYSTICK_3 &&
                event.getSource() != ZENVEREX_VIRTUAL_JOYSTICK_4 ){
            if (keycode == KeyEvent.KEYCODE_DPAD_LEFT ||
                    keycode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                    keycode == KeyEvent.KEYCODE_DPAD_UP ||
                    keycode == KeyEvent.KEYCODE_DPAD_DOWN)
                return true;
        }else
            return false;
        return false;
    }

    public static boolean isXiajiGamepad(InputEvent event) {
        InputDevice dev = event.getDevice();
        // Compares with the same string as ZenveRex_DEVICE_NAME; contentEquals needs an exact,
        // case-sensitive match.
        if (dev != null && dev.getName().contentEquals("Usb Joystick Usb Joystick"))
            return true;
        return false;
    }
    public static boolean isPlayerDeviceSaved(int player, InputDevice dev) {
        // A null device, or a device with id 0 or -1, counts as saved; otherwise the result is
        // true if the player has either a name or a mark stored.
        if (dev == null)
            return true;
        else if (dev.getId() == 0 || dev.getId() == -1)
            return true;
        else if (!DEVICE_NAME[player].equals("none") ||
                !DEVICE_MARK[player].equals("-1"))
            return true;
        return false;
    }

    public static boolean isSavedDeviceEvent(InputEvent event) {
        // Checks only the in-memory DEVICE_ID bindings, so an event whose device id is -1 matches
        // any unbound slot.
        int id = event.getDeviceId();
        int index = 0;

        for (index=0;index<MAX_PLAYER;index++)
        {
            if (DEVICE_ID[index] == id)
                return true;
        }
        return false;
    }

    public static boolean isGamepadKeyCode(int keyCode) {
        // Every code except back, the three volume keys, menu, home and power counts as a gamepad
        // key.
        if (keyCode != KeyEvent.KEYCODE_BACK &&
                keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                keyCode != KeyEvent.KEYCODE_MENU &&
                keyCode != KeyEvent.KEYCODE_HOME &&
                keyCode != KeyEvent.KEYCODE_VOLUME_MUTE &&
                keyCode != KeyEvent.KEYCODE_POWER)
            return true;
        return false;
    }

    public static boolean isBanedGamepad(Context context,String emuType,int deviceID)
    {
        // An unknown device, or one with a null name, is never banned.
        InputDevice dev = InputDevice.getDevice(deviceID);
        if(dev==null||dev.getName()==null)
            return false;
        // Name ban is a case-insensitive substring match, so a listed entry bans every device
        // whose name contains it.
        String devName = dev.getName().toLowerCase();
        ArrayList<String> nameList=HandUtils.getBanNameList(emuType,context);
        Log.e("myf", "devName:" + devName + " deviceID:" + deviceID);
        for(int i=0;i<nameList.size();i++)
        {
            Log.e("myf", "nameList:" + nameList.get(i));
            if(devName.contains(nameList.get(i).toLowerCase()))
            {
                return true;
            }
        }
        int pid=0;
        int vid=0;
        InputInfoUtils inputinfoutils = new InputInfoUtils();
        // From API 19 the ids come straight from InputDevice. Below that they come from
        // DeviceInfo, retrying with deviceID+1, and if both lookups fail the device counts as not
        // banned.
        if (Build.VERSION.SDK_INT >=19)
        {
            pid = InputDevice.getDevice(deviceID).getProductId();
            vid = InputDevice.getDevice(deviceID).getVendorId();
        }else{
            DeviceInfo info = inputinfoutils.getDeviceInfo(deviceID);
            if(info!=null)
            {
                pid = info.getProduct();
                vid = info.getVendor();
            }else
            {
                info = inputinfoutils.getDeviceInfo(deviceID+1);
                if(info!=null){
                    pid = info.getProduct();
                    vid = info.getVendor();
                }else{
                    Log.e("game","isBanedGamepad: info null");
                    return false;
                }
            }
        }

        ArrayList<BanHand.keys> keyList=HandUtils.getBanKeysList(emuType,context);
        for(int i=0;i<keyList.size();i++)
        {
            BanHand.keys key = keyList.get(i);
            Log.e("myf", "pidlist:" + key.getPid() + " " + key.getVid());
            // List entries are hex strings, e.g. pid "1a2b" is 6699, and both pid and vid must
            // match; an entry that is not hex throws NumberFormatException.
            if(Integer.parseInt(key.getPid(),16)==pid&&Integer.parseInt(key.getVid(),16)==vid)
            {
                return true;
            }
        }

        return false;
    }
}
