/*
 * Maps gamepad key codes onto per-console emulator key slots and stores those maps in one
 * SharedPreferences file. Each console map is an int array of MAX_EMU_KEY slots indexed by the
 * constants below, and each slot holds a physical key code or 0. The class static block builds the
 * default maps with putInOneKey, which keeps any key code in at most one slot. Console maps,
 * per-controller remaps and player numbers are saved as preference entries keyed by console name,
 * by a product/vendor id string, or by a "player:" prefix. findRightHandKey chains a console slot
 * through the standard button order to a controller's remapped code, and getEmuKeyString builds
 * each slot's on-screen label.
 */
package com.zenverex.emu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.InputDevice;

import com.zenverex.emu.emuutils.R;
import com.zenverex.entity.DeviceInfo;
import com.zenverex.entity.InputInfoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members: the slot constants, the default maps built once at class load, and a
 * player-number cache shared by every caller in the process.
 */
public class HandleKeyUtils extends EmuKeyUtils {

	/**
	 * Slot indices into a console key map, not key codes; slots 0 to 15 follow the same order as
	 * defaultHandleKeyMap, which findRightHandKey depends on.
	 */
	public static final int UP = 0;
    public static final int DOWN = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int SQUARE = 4;
    public static final int CROSS = 5;
    public static final int TRIANGLE = 6;
    public static final int  CIRCLE= 7;
    /**
     * Aliases of SQUARE, CROSS, TRIANGLE and CIRCLE, so X, A, Y and B name the same four slots
     * under the other button layout.
     */
    public static final int X = 4;
    public static final int A = 5;
    public static final int Y = 6;
    public static final int B = 7;
    public static final int R1 = 8;
    public static final int R2 = 9;
    public static final int SELECT = 10;
    public static final int START = 11;
    public static final int L1 = 12;
    public static final int L2 = 13;
    public static final int L3 = 14;
    public static final int R3 = 15;
    public static final int C = 16;
    public static final int D = 17;
    public static final int E = 18;
    public static final int F = 19;
    public static final int Z = 20;
    /**
     * Slots 21 to 36 exist only in console maps and have no position in defaultHandleKeyMap.
     */
    public static final int TURBO_A = 21;
    public static final int TURBO_B = 22;
    public static final int TURBO_X = 23;
    public static final int TURBO_Y = 24;
    public static final int TURBO_L1 = 25;
    public static final int TURBO_R1 = 26;
    public static final int TURBO_L2 = 27;
    public static final int TURBO_R2 = 28;
    public static final int C_UP = 29;
    public static final int C_DOWN = 30;
    public static final int C_LEFT = 31;
    public static final int C_RIGHT = 32;
    public static final int SPEED = 33;
    public static final int TURBO = 34;
    public static final int AD = 35;
    public static final int BC = 36;
    /**
     * 初始手柄键位顺序（按照标准手游）向上、向下、向左、向右、X、A、Y、B、R1、R2、SELECT、START、L1、L2、L3、R3
     */
	public static final int[] defaultHandleKeyMap = {19, 20, 21, 22, 99, 96, 100, 97, 103, 105, 109, 108, 102, 104, 106,107};

    /**
     * Name of the single preferences file shared by console maps, per-controller maps and player
     * entries, so their keys must not clash.
     */
    private static String HANDLEKEYS = "handlekeys";

    /**
     * Length of every default console map; the highest slot used is BC (36), which leaves spare
     * slots at the end.
     */
    final static int MAX_EMU_KEY = 40;

    /**
     * Filled by buildDefaultEmuMap when the class loads and handed out only as clones by
     * getDefaultEmuMap, except that test edits defaultFbaMap directly.
     */
    private final static int[] defaultFcMap = new int[MAX_EMU_KEY];
    private final static int[] defaultSfcMap = new int[MAX_EMU_KEY];
    private final static int[] defaultGbaMap = new int[MAX_EMU_KEY];
    private final static int[] defaultGbcMap = new int[MAX_EMU_KEY];
    private final static int[] defaultMdMap = new int[MAX_EMU_KEY];
    private final static int[] defaultPceMap = new int[MAX_EMU_KEY];
    private final static int[] defaultNgpMap = new int[MAX_EMU_KEY];
    private final static int[] defaultFbaMap = new int[MAX_EMU_KEY];
    private final static int[] defaultMameMap = new int[MAX_EMU_KEY];
    private final static int[] defaultPsMap = new int[MAX_EMU_KEY];
    private final static int[] defaultPspMap = new int[MAX_EMU_KEY];
    private final static int[] defaultWscMap = new int[MAX_EMU_KEY];
    private final static int[] defaultDcMap = new int[MAX_EMU_KEY];
    private final static int[] defaultN64Map = new int[MAX_EMU_KEY];
	public static final int PCE_I = CROSS;
	public static final int PCE_II = CIRCLE;
	public static final int PCE_III = SQUARE;
	public static final int PCE_IV = TRIANGLE;
	public static final int PCE_RUN = START;
	/**
	 * The WSC X pad reuses the four direction slots; the numbering is not in slot order, so WSC_X2
	 * is RIGHT (3) and WSC_X3 is DOWN (1).
	 */
	public static final int WSC_X1 = 0, WSC_X3 = 1, WSC_X4 = 2, WSC_X2 = 3;
	/**
	 * The WSC Y pad reuses the C_UP to C_RIGHT slots (29 to 32); getEmuKeyString shows them as Y1,
	 * Y3, Y4 and Y2.
	 */
	public static final int WSC_Y3 = 30, WSC_Y4 = 31, WSC_Y2 = 32, WSC_Y1 = 29;

	/**
	 * 静态初始各主机默认键值表
	 */
    static {
        // Static initializers run in the order they appear, so this block must stay below the
        // array fields it fills; placed above them it would see null arrays.
        buildDefaultEmuMap();
    }
	
    /**
     * Maps an input device id to a player number for the life of the process; only getPlayerIndex
     * fills it and only init empties it.
     */
    private static HashMap<Integer,Integer> deviceMap = new HashMap<Integer,Integer>();
    
    //测试方法
    public static int[] test(Context context,int deviceid){
    	// Writes player 0 for this controller before reading the arcade map.
    	savePlayerIndex(context,deviceid,0);
    	int[] temp=loadEmuMap(context,"ARCADE");
    	  // These calls change the shared defaultFbaMap itself, not the loaded map temp; with the
    	  // same values that buildDefaultEmuMap set, the table ends up as before.
    	  putInOneKey(defaultFbaMap, CROSS, 99);
          putInOneKey(defaultFbaMap, CIRCLE, 96);
          putInOneKey(defaultFbaMap, C, 100);
          putInOneKey(defaultFbaMap, D, 97);
          putInOneKey(defaultFbaMap, E, 103);
          putInOneKey(defaultFbaMap, F, 105);
          putInOneKey(defaultFbaMap, AD, 104);
          putInOneKey(defaultFbaMap, BC, 102);
          // Saves the map read above back unchanged, then returns a fresh read of it from
          // preferences.
          saveEmuMap(context,"ARCADE",temp);
    	 return loadEmuMap(context,"ARCADE");
    }
   
    /**
     * Puts regularEx before every value and then drops the first character of the joined string;
     * an empty array leaves an empty string, so substring(1, 0) throws.
     */
    public static String intstoString(int[] in) {
    	String resultString = "";
    	for (int i = 0; i < in.length; i++) {
    		resultString += regularEx+String.valueOf(in[i]);
    	}
    	return resultString.substring(1, resultString.length());
    }
  
    /**
     * Reverses intstoString by splitting on regularEx, which String.split reads as a regular
     * expression; a piece that is not a whole number throws NumberFormatException.
     */
    public static int[] Stringtoints(String in) {
    	int[] ret;
    	// "-1" is the default loadKeysByInputdeviceId passes when a controller has no stored map,
    	// so an unmapped controller gets a copy of the standard order.
    	if ("-1".equals(in)) {
    		// 默认手柄键表
    		ret = defaultHandleKeyMap.clone();
    	} else {
    		// The result has as many slots as the stored string has pieces, so a stored map can
    		// differ in length from MAX_EMU_KEY.
    		String[] tempstrarray = in.split(regularEx);
    		ret = new int[tempstrarray.length];
    		for (int i = 0; i < tempstrarray.length; i++) {
    			ret[i] = Integer.parseInt(tempstrarray[i]);
    		}
    	}
    	return ret;
    }

    /**
     * Controllers that share product and vendor ids resolve to the same key and so share one
     * remap.
     */
    public static int[] loadKeysByInputdeviceId(Context context,int deviceID){
    	   SharedPreferences prefs = context.getSharedPreferences(HANDLEKEYS, Context.MODE_MULTI_PROCESS);
    	   String temp=getUidByInputdeviceId(deviceID);
    	   // A missing entry yields "-1", so the caller receives a clone of defaultHandleKeyMap it
    	   // is free to change.
    	   return Stringtoints(prefs.getString(temp, "-1"));
    }

    /**
     * Logs the serialized map, then writes it synchronously with commit, so a read straight after
     * sees the new value.
     */
    public static void saveKeysByInputdeviceId(Context context,int[] keys,int deviceID){
    	LogUtil.i("keymap", intstoString(keys));
        SharedPreferences prefs = context.getSharedPreferences(HANDLEKEYS, Context.MODE_MULTI_PROCESS);
        String temp=getUidByInputdeviceId(deviceID);
           prefs.edit().putString(temp, intstoString(keys)).commit();
   }
    
    /**
     * Builds "product_vendor", for example product 1234 and vendor 5678 give "1234_5678"; any
     * exception, such as getDevice returning null for an unknown id, is swallowed and the empty
     * initial value is returned.
     */
    public static String getUidByInputdeviceId(int deviceID){
		String deviceIDName="";
		try {
			// InputDevice.getProductId and getVendorId exist only from API level 19, so older
			// systems ask InputInfoUtils instead.
			if (Build.VERSION.SDK_INT >= 19) {
				int productId = InputDevice.getDevice(deviceID).getProductId();
				int vendorId = InputDevice.getDevice(deviceID).getVendorId();
				deviceIDName = productId + "_" + vendorId;
			} else {
				InputInfoUtils iif = new InputInfoUtils();
				DeviceInfo deviceInfo = iif.getDeviceInfo(deviceID);
				if (deviceInfo!=null) {
					int pid = deviceInfo.getProduct();
					int vid = deviceInfo.getVendor();
					deviceIDName = pid + "_" + vid;
				} else {
					// When nothing is found for deviceID, the lookup is repeated once with
					// deviceID + 1 before falling back to the device name.
					deviceInfo = iif.getDeviceInfo(deviceID + 1);
					if (deviceInfo!=null) {
						int pid = deviceInfo.getProduct();
						int vid = deviceInfo.getVendor();
						deviceIDName = pid + "_" + vid;
					} else {
						// Last resort: the device name, which can contain characters other than
						// the "product_vendor" form.
						deviceIDName = InputDevice.getDevice(deviceID).getName();
					}
				}
			}
		}catch(Exception e) {

		}
		// Callers use this string as a preference key, both alone and after the "player:" prefix.
		return deviceIDName;
	}

	/**
	 * Default labels indexed by slot constant, 37 entries for slots 0 to 36; slots 21 to 26 repeat
	 * face and shoulder names because getEmuKeyString appends a turbo suffix to them.
	 */
	private static final String[] displayString = {
    	"up", "down", "left", "right",
    	"X", "A", "Y", "B", "R1", "R2", "SELECT", "START",
    	"L1", "L2", "L3", "R3",
    	"C", "D", "E", "F", "Z",
    	"A", "B", "X", "Y", "L", "R",
    	"L2", "R2",
    	"^", "v", "<", ">", "Speed", "Turbo",
    	"A+D", "B+C"
    };

	/**
	 * 判断是否存在盖世手柄
	 * @return true:存在盖世手柄 false:不存在盖世手柄
	 */
	public static boolean isHasPrirofen(){
		// Returns at the first device whose trimmed name contains the marker text; no match after
		// checking every id gives false.
		int[] deviceIds = InputDevice.getDeviceIds();
		for(int i = 0; i < deviceIds.length ; i ++){
			InputDevice inputDevice = InputDevice.getDevice(deviceIds[i]);
			// getDevice is called again for each id, so a device removed since getDeviceIds was
			// read gives null at this point.
			if (inputDevice.getName().trim().contains("Prirofen")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 预定义一个emuKey在主机键表中属于哪个物理键，转换到具体的物理键后即可判断该物理键的按下状态。
	 * @param emuMapArray
	 * @param keyPosition
	 * @param keyCode
	 */
	public static void putInOneKey(int[] emuMapArray, int keyPosition, int keyCode) {
		// 先清除模拟器按键表中已有的该keycode
		for (int i = 0; i < emuMapArray.length; i++) {
			// Clearing every other copy first keeps each key code in at most one slot; in the N64
			// table putting 109 into Z empties SELECT, which fillDefaultMap had just given 109.
			if (emuMapArray[i] == keyCode) {
				emuMapArray[i] = 0;
			}
		}
		// 赋新的值
		emuMapArray[keyPosition] = keyCode;
	}

	/**
	 * 持久化存储某一主机的键表信息
	 * @param context
	 * @param emuType
	 * @param keys
	 */
    public static void saveEmuMap(Context context,String emuType,int[] keys) {
        SharedPreferences prefs = context.getSharedPreferences(HANDLEKEYS, Context.MODE_MULTI_PROCESS);
           // Stored under the console name itself in the shared file, next to the per-controller
           // and "player:" entries.
           prefs.edit().putString(emuType, intstoString(keys)).commit();
    }
    /**
     * 从持久化存储中读取键表信息
     * @param context
     * @param emuType
     * @return
     */
    public static int[] loadEmuMap(Context context,String emuType) {
    	SharedPreferences prefs = context.getSharedPreferences(HANDLEKEYS, Context.MODE_MULTI_PROCESS);
    	// With nothing stored, the default map is serialized and parsed straight back, so both
    	// paths return a new array that the caller owns.
    	return Stringtoints(prefs.getString(emuType, intstoString(getDefaultEmuMap(emuType))));
    }
   /**
	* 各模拟器默认键值表 插入到键值表
    */
   public static int[] getDefaultEmuMap(String emuType) {
   	// Each branch returns a clone so callers can edit the result without changing the static
   	// defaults.
   	int[] map;
   	switch (emuType) {
   	case "FC":
   		map = defaultFcMap.clone();
   		break;
   	case "SFC":
   		map = defaultSfcMap.clone();
   		break;
   	case "GBC":
   		map = defaultGbcMap.clone();
   		break;
   	case "GBA":
   		map = defaultGbaMap.clone();
   		break;
   	case "MD":
   		map = defaultMdMap.clone();
   		break;
   	case "NGP":
   		map = defaultNgpMap.clone();
   		break;
   	case "PCE":
   		map = defaultPceMap.clone();
   		break;
   	case "N64":
   		map = defaultN64Map.clone();
   		break;
   	case "DC":
   		map = defaultDcMap.clone();
   		break;
   	case "PS":
   		map = defaultPsMap.clone();
   		break;
   	case "PSP":
   		map = defaultPspMap.clone();
   		break;
   	case "ARCADE":
   		map = defaultFbaMap.clone();
   		break;
   	case "MAME":
   		map = defaultMameMap.clone();
   		break;
   	case "WSC":
   		map = defaultWscMap.clone();
   		break;
   	// Any console name not listed, including a wrong-case one such as "fc", gets the DC layout.
   	default:
   		map = defaultDcMap.clone();
   		break;
   	}
   	return map;
   }

    /**
     * Slots UP to START match positions 0 to 11 of defaultHandleKeyMap, so copying index i to
     * index i gives each console the standard d-pad, SELECT and START codes.
     */
    private static void fillDefaultMap(int[] map) {
    	map[UP] = defaultHandleKeyMap[UP];
    	map[DOWN] = defaultHandleKeyMap[DOWN];
    	map[LEFT] = defaultHandleKeyMap[LEFT];
    	map[RIGHT] = defaultHandleKeyMap[RIGHT];
    	map[SELECT] = defaultHandleKeyMap[SELECT];
    	map[START] = defaultHandleKeyMap[START];
    }
   /**
    * 默认键表
    */
   private static void buildDefaultEmuMap() {
       // Every table starts with the shared d-pad, SELECT and START, and then adds its own buttons
       // through putInOneKey so that no key code ends up in two slots.
       fillDefaultMap(defaultFcMap);
       putInOneKey(defaultFcMap, CROSS, 96);//A
       putInOneKey(defaultFcMap, CIRCLE, 99);//X
       putInOneKey(defaultFcMap, TURBO_A, 97);//B
       putInOneKey(defaultFcMap, TURBO_B, 100);//Y

       fillDefaultMap(defaultSfcMap);
       putInOneKey(defaultSfcMap, CROSS, 97);//B
       putInOneKey(defaultSfcMap, CIRCLE, 96);//A
       putInOneKey(defaultSfcMap, SQUARE, 100);//Y
       putInOneKey(defaultSfcMap, TRIANGLE, 99);//X
       putInOneKey(defaultSfcMap, L1, 102);//L1
       putInOneKey(defaultSfcMap, R1, 103);//R1

       fillDefaultMap(defaultGbaMap);
       putInOneKey(defaultGbaMap, CROSS, 97);//B
       putInOneKey(defaultGbaMap, CIRCLE, 96);//A
       putInOneKey(defaultGbaMap, L1, 102);//L1
       putInOneKey(defaultGbaMap, R1, 103);//R1
       putInOneKey(defaultGbaMap, TURBO_L1, 99);//X
       putInOneKey(defaultGbaMap, TURBO_R1, 100);//Y
       putInOneKey(defaultGbaMap, TURBO_A, 105);//R2
       putInOneKey(defaultGbaMap, TURBO_B, 104);//L2

       fillDefaultMap(defaultGbcMap);
       putInOneKey(defaultGbcMap, CROSS, 97);//B
       putInOneKey(defaultGbcMap, CIRCLE, 96);//A
       putInOneKey(defaultGbcMap, TURBO_A, 100);//Y
       putInOneKey(defaultGbcMap, TURBO_B, 99);//X

       fillDefaultMap(defaultMdMap);
       putInOneKey(defaultMdMap, CROSS, 99);//X
       putInOneKey(defaultMdMap, CIRCLE, 96);//A
       putInOneKey(defaultMdMap, C, 97);//B
       putInOneKey(defaultMdMap, SQUARE, 100);//Y
       putInOneKey(defaultMdMap, TRIANGLE, 103);//R1
       putInOneKey(defaultMdMap, Z, 105);//R2

       fillDefaultMap(defaultNgpMap);
       putInOneKey(defaultNgpMap, CROSS, 96);//A
       putInOneKey(defaultNgpMap, CIRCLE, 97);//B
       putInOneKey(defaultNgpMap, TURBO_A, 99);//X
       putInOneKey(defaultNgpMap, TURBO_B, 100);//Y

       fillDefaultMap(defaultPceMap);
       putInOneKey(defaultPceMap, CROSS, 97);//B
       putInOneKey(defaultPceMap, CIRCLE, 100);//Y
       // Writing into SELECT and START directly replaces the codes fillDefaultMap put there, so
       // the PCE table has no key on its standard select and start codes.
       putInOneKey(defaultPceMap, SELECT, 99);//X
       putInOneKey(defaultPceMap, START, 96);//A
       putInOneKey(defaultPceMap, TURBO_A, 105);//R2
       putInOneKey(defaultPceMap, TURBO_B, 104);//L2
       putInOneKey(defaultPceMap, TURBO, 102);//L1
       
       // Y1 to Y4 go on the four shoulder buttons; the X pad keeps the d-pad codes already in
       // slots 0 to 3.
       fillDefaultMap(defaultWscMap);
       putInOneKey(defaultWscMap, WSC_Y1, 104);//L2
       putInOneKey(defaultWscMap, WSC_Y2, 105);//R2
       putInOneKey(defaultWscMap, WSC_Y3, 102);//L1
       putInOneKey(defaultWscMap, WSC_Y4, 103);//R1
       putInOneKey(defaultWscMap, CROSS, 96);//A
       putInOneKey(defaultWscMap, CIRCLE, 97);//B

       // The ARCADE and MAME tables get identical values; the combined slots AD and BC sit on the
       // two left shoulder buttons.
       fillDefaultMap(defaultFbaMap);
       putInOneKey(defaultFbaMap, CROSS, 99);//X
       putInOneKey(defaultFbaMap, CIRCLE, 96);//A
       putInOneKey(defaultFbaMap, C, 100);//Y
       putInOneKey(defaultFbaMap, D, 97);//B
       putInOneKey(defaultFbaMap, E, 103);//R1
       putInOneKey(defaultFbaMap, F, 105);//R2
       putInOneKey(defaultFbaMap, AD, 104);//L2
       putInOneKey(defaultFbaMap, BC, 102);//L1

       fillDefaultMap(defaultMameMap);
       putInOneKey(defaultMameMap, CROSS, 99);//X
       putInOneKey(defaultMameMap, CIRCLE, 96);//A
       putInOneKey(defaultMameMap, C, 100);//Y
       putInOneKey(defaultMameMap, D, 97);//B
       putInOneKey(defaultMameMap, E, 103);//R1
       putInOneKey(defaultMameMap, F, 105);//R2
       putInOneKey(defaultMameMap, AD, 104);//L2
       putInOneKey(defaultMameMap, BC, 102);//L1

       fillDefaultMap(defaultN64Map);
       // Taking 109 for Z clears SELECT, so the N64 table has no SELECT key while START keeps its
       // code.
       putInOneKey(defaultN64Map, Z, 109);//选择
       putInOneKey(defaultN64Map, CIRCLE, 99);//X
       putInOneKey(defaultN64Map, CROSS, 96);//A
       putInOneKey(defaultN64Map, C_LEFT, 100);//Y  C←
       putInOneKey(defaultN64Map, C_DOWN, 97);//B   C↓
       putInOneKey(defaultN64Map, C_UP, 104);//L2  C↑
       putInOneKey(defaultN64Map, C_RIGHT, 105);//R2 C→
       putInOneKey(defaultN64Map, L1, 102);//L1
       putInOneKey(defaultN64Map, R1, 103);//R1


       fillDefaultMap(defaultDcMap);
       putInOneKey(defaultDcMap, CROSS, 96);//A
       putInOneKey(defaultDcMap, CIRCLE, 97);//B
       putInOneKey(defaultDcMap, SQUARE, 99);//X
       putInOneKey(defaultDcMap, TRIANGLE, 100);//Y
       putInOneKey(defaultDcMap, L1, 102);//L1
       putInOneKey(defaultDcMap, R1, 103);//R1
       putInOneKey(defaultDcMap, L2, 104);//L2
       putInOneKey(defaultDcMap, R2, 105);//R2

       fillDefaultMap(defaultPsMap);
       putInOneKey(defaultPsMap, CROSS, 96);//A
       putInOneKey(defaultPsMap, CIRCLE, 97);//B
       putInOneKey(defaultPsMap, SQUARE, 99);//X
       putInOneKey(defaultPsMap, TRIANGLE, 100);//Y
       putInOneKey(defaultPsMap, L1, 102);//L1
       putInOneKey(defaultPsMap, R1, 103);//R1
       putInOneKey(defaultPsMap, L2, 104);//L2
       putInOneKey(defaultPsMap, R2, 105);//R2
       putInOneKey(defaultPsMap, L3, 106);//L3
       putInOneKey(defaultPsMap, R3, 107);//R3
       
       fillDefaultMap(defaultPspMap);
       putInOneKey(defaultPspMap, CROSS, 96);//A
       putInOneKey(defaultPspMap, CIRCLE, 97);//B
       putInOneKey(defaultPspMap, SQUARE, 99);//X
       putInOneKey(defaultPspMap, TRIANGLE, 100);//Y
       putInOneKey(defaultPspMap, L1, 102);//L1
       putInOneKey(defaultPspMap, R1, 103);//R1
       putInOneKey(defaultPspMap, SPEED, 104);//L2
       putInOneKey(defaultPspMap, TURBO, 105);//R2
   }
   
   /**
    * 按inputdevice存储玩家号
    * @param context
    * @param deviceid
    * @param playerindex
    */
   public static void savePlayerIndex(Context context,int deviceid,int playerindex){
   	   // Keyed by the same id string as the controller's key map, so controllers with equal ids
   	   // share one player number.
   	   String temp="player:"+getUidByInputdeviceId(deviceid);
   	   SharedPreferences prefs = context.getSharedPreferences(HANDLEKEYS, Context.MODE_MULTI_PROCESS);
       prefs.edit().putInt(temp, playerindex).commit();
   }
   /**
    * 按gamesir存储玩家号
    * @param context
    * @param deviceName
    * @param playerindex
    */
   public static void savePlayerIndex(Context context,String deviceName,int playerindex){
   	   // A separate form of the key built from a device name; it is only the same entry as the id
   	   // form if the name equals the id string.
   	   String temp="player:"+deviceName;
   	   SharedPreferences prefs = context.getSharedPreferences(HANDLEKEYS, Context.MODE_MULTI_PROCESS);
       prefs.edit().putInt(temp, playerindex).commit();
   }

   public static void init() {
	   // Empties the id-to-player cache, so each device's next getPlayerIndex reads preferences
	   // again.
	   deviceMap.clear();
   }

    /**
     * 加载玩家数据
     * @param context
     * @param deviceid
     */
    public static int getPlayerIndex(Context context,int deviceid){
    	  // A device gets its number once per process; later changes through savePlayerIndex are
    	  // not seen until init clears the cache.
    	  if(deviceMap.containsKey(deviceid)){
    		  return deviceMap.get(deviceid);
    	  }else{
    		  String temp="player:"+getUidByInputdeviceId(deviceid);
    		  SharedPreferences prefs = context.getSharedPreferences(HANDLEKEYS, Context.MODE_MULTI_PROCESS);
    		  // A device with no stored entry counts as player 0.
    		  int tempint = prefs.getInt(temp, 0);
    		  // If another cached device already holds this number, the number is reused only when
    		  // that device has gone away.
    		  if(deviceMap.containsValue(tempint)){
    			  int tempdeivceID=0;
    			  for(Map.Entry<Integer, Integer> entry:deviceMap.entrySet()){
    				  if(entry.getValue()==tempint){
    					  tempdeivceID=entry.getKey();
    					  break;
    				  }
    			  }
    			  // getDevice returns null for an id no longer attached, so the new device takes
    			  // over the number; the old entry stays in the cache.
    			  if((InputDevice.getDevice(tempdeivceID)==null)){
    				  deviceMap.put(deviceid, tempint);
    			  }else{
    				  // Gives the first number from 0 to 3 that differs from the stored one, so
    				  // stored 2 becomes 0 and stored 0 becomes 1, even if that number is already
    				  // cached for another device.
    				  for(int k=0;k<4;k++){
    					  if(tempint==k){
    						  continue;
    					  }else{
    						  deviceMap.put(deviceid, k);
    						  break;
    					  }
    				  }
    			  }
    		  }else{
    			  // The number chosen here lives only in the cache and is never written back to
    			  // preferences.
    			  deviceMap.put(deviceid, tempint);
    		  }
    		  return deviceMap.get(deviceid);
    	  }

    }
    /**
     * 加载玩家数据
     * @param context
     * @param deviceName
     */
    public static int getPlayerIndex(Context context,String deviceName){
    	String temp="player:"+deviceName;
    	SharedPreferences prefs = context.getSharedPreferences(HANDLEKEYS, Context.MODE_MULTI_PROCESS);
    	// Read straight from preferences on every call, with no cache and with 0 when nothing is
    	// stored.
    	return prefs.getInt(temp, 0);
    }
    
    /**
     * 找主机按键对应的手柄按键序号
     * @param handMap
     * @param emuMap
     * @param keyPosition
     * @return
     */
	public static int findRightHandKey(int[] handMap, int[] emuMap, int keyPosition) {
		// The console slot holds a standard key code; its position in defaultHandleKeyMap names
		// the standard button, and the same index into handMap gives this controller's code for
		// it.
		int emuKey = emuMap[keyPosition];
		int handKey;
		// Example: the SFC CROSS slot holds 97, found at index 7 (B), so the result is handMap[7];
		// handMap must then have at least 16 entries.
		for (int i = 0; i < defaultHandleKeyMap.length; i++) {
			if (defaultHandleKeyMap[i] == emuKey) {
				handKey = handMap[i];
				return handKey;
			}
		}
		// A code outside the standard order, or 0 for an empty slot, is returned unchanged as the
		// slot's raw value.
		handKey = -1;
		if (keyPosition < emuMap.length) {
			handKey = emuMap[keyPosition];
		}
		return handKey;
	}

	/**
	 * 获取主机按键在界面的显示字符串
	 * @param context
	 * @param emuType
	 * @param keyPosition
     * @return
     */
    public static String getEmuKeyString(Context context, String emuType, int keyPosition) {
        // Slots 33 and 34 take labels from string resources, slots 0 to 11 and 21 to 32 go through
        // the switch, and the remaining slots use displayString as is.
        String temp = "";
        // Only slots that have an entry in displayString, 0 to 36, pass this check.
        if (keyPosition < 0 || keyPosition >= displayString.length) {
        	return temp;
        }
        // emuKey
        if ((keyPosition >= UP && keyPosition <= START) || (keyPosition >= TURBO_A && keyPosition <= C_RIGHT)) {
            // Since X, A, Y and B equal SQUARE, CROSS, TRIANGLE and CIRCLE, those four cases also
            // label the X/A/Y/B slots for consoles other than PS, PSP and PCE.
            switch (keyPosition) {
                case UP:
                    temp = context.getString(R.string.keyNameUp);
                    break;
                case DOWN:
                    temp = context.getString(R.string.keyNameDown);
                    break;
                case LEFT:
                    temp = context.getString(R.string.keyNameLeft);
                    break;
                case RIGHT:
                    temp = context.getString(R.string.keyNameRight);
                    break;
                case SQUARE:
                    // PS and PSP show symbol characters for the face buttons instead of letters.
                    if (emuType.equals("PS") || emuType.equals("PSP")) {
                        temp = "\u25a1";
                    } else {
                        temp = displayString[keyPosition];
                    }
                    break;
                case CROSS:
                    if (emuType.equals("PS") || emuType.equals("PSP")) {
                        temp = "x";
                    } else if (emuType.equals("PCE")) {
                        temp = "I";
                    } else {
                        temp = displayString[keyPosition];
                    }
                    break;
                case TRIANGLE:
                    if (emuType.equals("PS") || emuType.equals("PSP")) {
                        temp = "\u0394";
                    } else {
                        temp = displayString[keyPosition];
                    }
                    break;
                case CIRCLE:
                    if (emuType.equals("PS") || emuType.equals("PSP")) {
                        temp = "\u041e";
                    } else if (emuType.equals("PCE")) {
                        temp = "II";
                    } else {
                        temp = displayString[keyPosition];
                    }
                    break;
                case SELECT:
                    temp = context.getString(R.string.keyNameSelect);
                    break;
                case START:
                    temp = context.getString(R.string.keyNameStart);
                    break;
                // Only WSC changes these four labels, to Y1, Y3, Y4 and Y2 as WSC_Y1 to WSC_Y4
                // assign; N64 and every other console get the arrow labels, the same as each
                // other.
                case C_UP:
                    if (emuType.equals("N64")) {
                        temp = displayString[keyPosition];
                    } else if (emuType.equals("WSC")) {
                        temp = "Y1";
                    } else {
                        temp = displayString[keyPosition];
                    }
                    break;
                case C_DOWN:
                    if (emuType.equals("N64")) {
                        temp = displayString[keyPosition];
                    } else if (emuType.equals("WSC")) {
                        temp = "Y3";
                    } else {
                        temp = displayString[keyPosition];
                    }
                    break;
                case C_LEFT:
                    if (emuType.equals("N64")) {
                        temp = displayString[keyPosition];
                    } else if (emuType.equals("WSC")) {
                        temp = "Y4";
                    } else {
                        temp = displayString[keyPosition];
                    }
                    break;
                case C_RIGHT:
                    if (emuType.equals("N64")) {
                        temp = displayString[keyPosition];
                    } else if (emuType.equals("WSC")) {
                        temp = "Y2";
                    } else {
                        temp = displayString[keyPosition];
                    }
                    break;
                // Turbo labels add the resource suffix to the plain button name, so TURBO_A shows
                // "A" and TURBO_L1 shows "L1" followed by the turbo text, whatever the console.
                case TURBO_A:
                    temp = displayString[CROSS] + context.getString(R.string.keyNameTurbo);
                    break;
                case TURBO_B:
                    temp = displayString[CIRCLE] + context.getString(R.string.keyNameTurbo);
                    break;
                case TURBO_X:
                    temp = displayString[SQUARE] + context.getString(R.string.keyNameTurbo);
                    break;
                case TURBO_Y:
                    temp = displayString[TRIANGLE] + context.getString(R.string.keyNameTurbo);
                    break;
                case TURBO_L1:
                    temp = displayString[L1] + context.getString(R.string.keyNameTurbo);
                    break;
                case TURBO_R1:
                    temp = displayString[R1] + context.getString(R.string.keyNameTurbo);
                    break;
                // Reached for R1 and R2 (8, 9) and TURBO_L2 and TURBO_R2 (27, 28), which take
                // their displayString entries.
                default:
                    temp = displayString[keyPosition];
                    break;
            }
        } else if (keyPosition == SPEED) {
            // SPEED and TURBO use resource strings, so their labels follow the app's language.
            temp = context.getString(R.string.adjustSpeed);
        } else if (keyPosition == TURBO) {
            temp = context.getString(R.string.gamespeedup);
        } else {
            // Covers L1 to Z (12 to 20) and the combined AD and BC slots (35, 36), shown as "A+D"
            // and "B+C".
            temp = displayString[keyPosition];
        }
        return temp;
    }
}
