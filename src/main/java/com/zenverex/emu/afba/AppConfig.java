package com.zenverex.emu.afba;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import com.zenverex.emu.utils.HandleKeyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * Global settings of the arcade emulator: its folders, the options of OptionAct (default shared
 * preferences), the key tables that turn pad and physical keys into core input bits, and the
 * input state of the four ports that the players send to FbaEmu every frame.
 *
 * Key table index: 0 coin, 1 start, 2 left, 3 up, 4 right, 5 down, 6..11 fire A..F, 12 A+D,
 * 13 B+C, 14 L2 (unused by the core).
 */
public class AppConfig {
	private static final String TAG = "afba";

	// folders, each with a trailing "/"
	public static String BASE_PATH = "/sdcard/happyfba/";
	public static String CONFIG_PATH = BASE_PATH + "config/";
	public static String INFO_PATH = BASE_PATH + "info/";
	public static String IPS_PATH = BASE_PATH + "ips/";
	public static String SNAP_PATH = BASE_PATH + "snap/";
	/** The same folder EmuStates uses for ARCADE slots, so both state schemes meet. */
	public static String STATE_PATH = BASE_PATH + ".states/";
	public static String TMP_PATH = BASE_PATH + "tmp/";
	public static String CHEAT_PATH = BASE_PATH + "cheats/";
	public static String ROM_PATH = BASE_PATH + "roms/";
	public static String lastRomPath = "";

	// options
	public static int language = 0;
	/** 0 canvas view (FbaView), 1 GL surface (FbaGLSurface), 2 VR surface (FbaGLSurfaceVR) */
	public static int renderMode = 0;
	public static int screenMode = 0;
	public static int frameSkip = 0;
	/** 0 sensor, 1 landscape, 2 portrait */
	public static int screenOrientation = 1;
	public static int cpuCores = 1;
	public static int curPlayer = 0;
	public static int curListMode = 0;
	public static int curBoardType = 0;
	public static int curGameType = 0;
	public static int turboSpeed = 4;
	public static boolean multiThread = false;
	public static boolean renderQuality = false;
	public static boolean enableAudio = true;
	public static boolean enableVibrator = true;
	public static boolean enablePad = true;
	public static boolean enablePhysicalKey = true;
	public static boolean landscape = true;
	public static boolean bShowPlayerBtn = false;
	public static boolean bAutoLayoutBtn = true;
	public static boolean autoSearchRom = false;
	public static int controlScale = 100;
	public static int vkeypadLayout = 0;

	// the on-screen A..F keys: bits sent, turbo, shown
	public static int aKeyValue = 0x40;
	public static int bKeyValue = 0x80;
	public static int cKeyValue = 0x100;
	public static int dKeyValue = 0x200;
	public static int eKeyValue = 0x400;
	public static int fKeyValue = 0x800;
	public static boolean aKeyTurbo, bKeyTurbo, cKeyTurbo, dKeyTurbo, eKeyTurbo, fKeyTurbo;
	public static boolean aKeyShow = true, bKeyShow = true, cKeyShow = true, dKeyShow = true, eKeyShow = true, fKeyShow = true;

	public static final int KEY_COUNT = 14;
	/** Core bits of each key table index. */
	public static int[] keyMapValue = { 0x10, 0x20, 0x04, 0x01, 0x08, 0x02, 0x40, 0x80, 0x100, 0x200, 0x400, 0x800,
			0x40 | 0x200, 0x80 | 0x100, 0 };
	/** The same for games whose screen is turned (romOrient bit 4): the directions turn with it. */
	public static int[] keyMapValueRot = { 0x10, 0x20, 0x01, 0x08, 0x02, 0x04, 0x40, 0x80, 0x100, 0x200, 0x400, 0x800,
			0x40 | 0x200, 0x80 | 0x100, 0 };
	/** Key codes the virtual pad sends, per key table index. */
	public static int[] fbaStdKeymap = { KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_START,
			KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN,
			KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y,
			KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_R2,
			KeyEvent.KEYCODE_BUTTON_THUMBL };
	/** Physical keys of a pad with no map of its own. */
	public static int[] fbaDefaultKeymap = fbaStdKeymap.clone();
	/** Physical key code of each key table index, per player. */
	public static int[][] keyMap = new int[4][KEY_COUNT];

	// input state of the four ports
	public static int[] mInputData = new int[4];
	public static int[] mInputLingering = new int[4];
	public static int[] devicesID = new int[4];
	public static boolean[] playSet = new boolean[4];

	public static HashMap<String, RomInfo> allRomInfo = new HashMap<String, RomInfo>();

	/** Input device whose keys each player's row of keyMap was built from (0 = none yet). */
	private static int[] keyMapDevice = new int[4];
	/** keyMapDevice of a row the player set by hand in KeyMapAct (device ids are -1 and up). */
	private static final int BY_HAND = Integer.MIN_VALUE;
	private static int lastDeviceId = 0;
	private static boolean initialised = false;

	private static final String[] GAME_TYPES = { "Fight", "Action", "Shoot", "Sports", "Casual", "Other" };
	private static final String[] BOARDS = { "CPS1", "CPS2", "CPS3", "NEOGEO", "PGM" };

	public static void log(String text) {
		Log.d(TAG, text);
	}

	/**
	 * Sets the folders under the external storage (the one EmuStates uses) and creates them, and
	 * reads the options and key maps. Every screen of the emulator calls it first.
	 */
	public static void initialise(Context context) {
		File root = Environment.getExternalStorageDirectory();
		String base = (root != null ? root.getAbsolutePath() : "/sdcard") + "/happyfba/";
		if (!initialised || !base.equals(BASE_PATH)) {
			boolean keepRom = initialised && !ROM_PATH.startsWith(BASE_PATH);
			BASE_PATH = base;
			CONFIG_PATH = base + "config/";
			INFO_PATH = base + "info/";
			IPS_PATH = base + "ips/";
			SNAP_PATH = base + "snap/";
			STATE_PATH = base + ".states/";
			TMP_PATH = base + "tmp/";
			CHEAT_PATH = base + "cheats/";
			if (!keepRom)
				ROM_PATH = base + "roms/";
		}
		String[] dirs = { CONFIG_PATH, INFO_PATH, IPS_PATH, SNAP_PATH, STATE_PATH, TMP_PATH, CHEAT_PATH };
		for (String d : dirs)
			new File(d).mkdirs();
		cpuCores = Runtime.getRuntime().availableProcessors();
		String lang = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		if ("zh".equals(lang))
			language = ("TW".equals(country) || "HK".equals(country)) ? 2 : 1;
		else
			language = 0;
		updateConfig(context);
		if (!initialised)
			loadKeyMapConfig(context);
		initialised = true;
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static int intPref(SharedPreferences sp, String key, int def) {
		// ListPreference keeps strings, the code keeps ints
		try {
			return sp.getInt(key, def);
		} catch (ClassCastException e) {
			try {
				return Integer.parseInt(sp.getString(key, String.valueOf(def)));
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	/** Reads the options OptionAct edits. */
	public static void updateConfig(Context context) {
		SharedPreferences sp = prefs(context);
		enableAudio = sp.getBoolean("enableAudio", enableAudio);
		enableVibrator = sp.getBoolean("enableVibrator", enableVibrator);
		enablePad = sp.getBoolean("enablePad", enablePad);
		enablePhysicalKey = sp.getBoolean("enablePhysicalKey", enablePhysicalKey);
		renderQuality = sp.getBoolean("renderQuality", renderQuality);
		bAutoLayoutBtn = sp.getBoolean("autoLayoutBtn", bAutoLayoutBtn);
		autoSearchRom = sp.getBoolean("autoSearchRom", autoSearchRom);
		renderMode = intPref(sp, "renderMode", renderMode);
		screenMode = intPref(sp, "screenMode", screenMode);
		frameSkip = intPref(sp, "frameSkip", frameSkip);
		screenOrientation = intPref(sp, "screenOrientation", screenOrientation);
		turboSpeed = intPref(sp, "turboSpeed", turboSpeed);
		aKeyValue = sp.getInt("aKeyValue", aKeyValue);
		bKeyValue = sp.getInt("bKeyValue", bKeyValue);
		cKeyValue = sp.getInt("cKeyValue", cKeyValue);
		dKeyValue = sp.getInt("dKeyValue", dKeyValue);
		eKeyValue = sp.getInt("eKeyValue", eKeyValue);
		fKeyValue = sp.getInt("fKeyValue", fKeyValue);
		aKeyTurbo = sp.getBoolean("aKeyTurbo", aKeyTurbo);
		bKeyTurbo = sp.getBoolean("bKeyTurbo", bKeyTurbo);
		cKeyTurbo = sp.getBoolean("cKeyTurbo", cKeyTurbo);
		dKeyTurbo = sp.getBoolean("dKeyTurbo", dKeyTurbo);
		eKeyTurbo = sp.getBoolean("eKeyTurbo", eKeyTurbo);
		fKeyTurbo = sp.getBoolean("fKeyTurbo", fKeyTurbo);
		aKeyShow = sp.getBoolean("aKeyShow", aKeyShow);
		bKeyShow = sp.getBoolean("bKeyShow", bKeyShow);
		cKeyShow = sp.getBoolean("cKeyShow", cKeyShow);
		dKeyShow = sp.getBoolean("dKeyShow", dKeyShow);
		eKeyShow = sp.getBoolean("eKeyShow", eKeyShow);
		fKeyShow = sp.getBoolean("fKeyShow", fKeyShow);
		int[] values = { aKeyValue, bKeyValue, cKeyValue, dKeyValue, eKeyValue, fKeyValue };
		for (int i = 0; i < 6; i++) {
			keyMapValue[6 + i] = values[i];
			keyMapValueRot[6 + i] = values[i];
		}
	}

	public static void saveBoolPref(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void saveStringPref(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getStringPref(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	/** Saves the A..F key bits, turbo and visibility for every game. */
	public static void saveKeyMapConfig(Context context, int[] values, boolean[] turbos, boolean[] shows) {
		aKeyValue = values[0]; bKeyValue = values[1]; cKeyValue = values[2];
		dKeyValue = values[3]; eKeyValue = values[4]; fKeyValue = values[5];
		aKeyTurbo = turbos[0]; bKeyTurbo = turbos[1]; cKeyTurbo = turbos[2];
		dKeyTurbo = turbos[3]; eKeyTurbo = turbos[4]; fKeyTurbo = turbos[5];
		aKeyShow = shows[0]; bKeyShow = shows[1]; cKeyShow = shows[2];
		dKeyShow = shows[3]; eKeyShow = shows[4]; fKeyShow = shows[5];
		String[] names = { "a", "b", "c", "d", "e", "f" };
		SharedPreferences.Editor ed = prefs(context).edit();
		for (int i = 0; i < 6; i++) {
			ed.putInt(names[i] + "KeyValue", values[i]);
			ed.putBoolean(names[i] + "KeyTurbo", turbos[i]);
			ed.putBoolean(names[i] + "KeyShow", shows[i]);
		}
		ed.commit();
	}

	public static void saveTurboSpeed(Context context, int speed) {
		turboSpeed = speed;
		prefs(context).edit().putInt("turboSpeed", speed).commit();
	}

	public static void saveScreenModeConfig(Context context) {
		// screenMode is also a ListPreference of OptionAct, which keeps strings
		prefs(context).edit().putString("screenMode", String.valueOf(screenMode)).putInt("frameSkip", frameSkip).commit();
	}

	/** Reads the physical key map each player saved with KeyMapAct. */
	public static void loadKeyMapConfig(Context context) {
		SharedPreferences sp = prefs(context);
		for (int p = 0; p < 4; p++) {
			for (int i = 0; i < KEY_COUNT; i++)
				keyMap[p][i] = sp.getInt("keyMap_" + p + "_" + i, 0);
			keyMapDevice[p] = sp.contains("keyMap_" + p + "_0") ? BY_HAND : 0;
		}
	}

	public static void savePhysicKeyMapConfig(Context context) {
		SharedPreferences.Editor ed = prefs(context).edit();
		for (int p = 0; p < 4; p++) {
			// rows built from a pad's HandleKeyUtils map follow that map; only hand-set rows are kept
			if (keyMapDevice[p] != BY_HAND)
				continue;
			for (int i = 0; i < KEY_COUNT; i++)
				ed.putInt("keyMap_" + p + "_" + i, keyMap[p][i]);
		}
		ed.commit();
	}

	/** Marks a player's row as set by hand (KeyMapAct), so it is kept and saved. */
	public static void setKeyMapByHand(int player) {
		keyMapDevice[player] = BY_HAND;
	}

	/**
	 * The player of a key event: the P1..P4 slot the pad was given (HandleKeyUtils), remembered
	 * with its device so the frame loop sends that port.
	 */
	public static int getUpdatedPlayer(Context context, KeyEvent event) {
		if (event == null)
			return -1;
		int device = event.getDeviceId();
		int player = device > 0 ? HandleKeyUtils.getPlayerIndex(context, device) : 0;
		if (player < 0 || player > 3)
			player = 0;
		devicesID[player] = device;
		playSet[player] = true;
		lastDeviceId = device;
		return player;
	}

	/**
	 * Builds the key row of the player whose pad was seen last, when it has none yet or the pad
	 * changed: from that pad's HandleKeyUtils map (as SetKeyActivity saved it) for ARCADE, or
	 * from fbaDefaultKeymap for a device without one.
	 */
	public static void checkDefaultKeymap(Context context) {
		int player = 0;
		for (int p = 0; p < 4; p++) {
			if (devicesID[p] == lastDeviceId && playSet[p]) {
				player = p;
				break;
			}
		}
		if (keyMapDevice[player] == BY_HAND || (keyMapDevice[player] == lastDeviceId && keyMap[player][0] != 0))
			return;
		int[] row = keyMap[player];
		int[] map = lastDeviceId > 0 ? HandleKeyUtils.loadKeysByInputdeviceId(context, lastDeviceId) : null;
		int[] emuMap = HandleKeyUtils.loadEmuMap(context, "ARCADE");
		if (map != null && emuMap != null) {
			int[] pos = { HandleKeyUtils.SELECT, HandleKeyUtils.START, HandleKeyUtils.LEFT, HandleKeyUtils.UP,
					HandleKeyUtils.RIGHT, HandleKeyUtils.DOWN, HandleKeyUtils.A, HandleKeyUtils.B, HandleKeyUtils.C,
					HandleKeyUtils.D, HandleKeyUtils.E, HandleKeyUtils.F, HandleKeyUtils.AD, HandleKeyUtils.AD + 1 };
			for (int i = 0; i < KEY_COUNT; i++)
				row[i] = HandleKeyUtils.findRightHandKey(map, emuMap, pos[i]);
		} else {
			System.arraycopy(fbaDefaultKeymap, 0, row, 0, KEY_COUNT);
		}
		keyMapDevice[player] = lastDeviceId;
	}

	/** Key table index of a physical key for a player, -1 if none; coin is off in WLAN battles ("3"). */
	public static int getMappedKey(int player, int keyCode, String netplayFlag) {
		if (player < 0 || player > 3 || keyCode <= 0)
			return -1;
		for (int i = 0; i < KEY_COUNT; i++) {
			if (keyMap[player][i] == keyCode) {
				if (i == 0 && "3".equals(netplayFlag))
					return -1;
				return i;
			}
		}
		return -1;
	}

	/** 1 landscape, 2 portrait, anything else follows the sensor. */
	public static void lockScreenOrientation(Activity activity, int orientation) {
		if (orientation == 1) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			landscape = true;
		} else if (orientation == 2) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			landscape = false;
		} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			activity.setRequestedOrientation(orientation);
			landscape = false;
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	public static String getNameWithExt(String path) {
		if (path == null)
			return "";
		int slash = path.lastIndexOf('/');
		return slash >= 0 ? path.substring(slash + 1) : path;
	}

	public static String getNameNoExt(String path) {
		String name = getNameWithExt(path);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static String filePathToURL(String path) {
		if (path.startsWith("file://"))
			return path;
		return "file://" + path;
	}

	/** The folder of the running app's native libraries (libfbamain). */
	public static String getLibDir(Context context) {
		String dir = context.getApplicationInfo().nativeLibraryDir;
		if (dir == null)
			dir = context.getFilesDir().getParent() + "/lib";
		return dir + "/";
	}

	public static boolean isGameFile(String path) {
		String p = path.toLowerCase(Locale.US);
		return p.endsWith(".zip") || p.endsWith(".7z") || p.endsWith(".fba");
	}

	public static String getLastDir(Context context) {
		String dir = prefs(context).getString("lastDir", ROM_PATH);
		if (!new File(dir).isDirectory())
			dir = ROM_PATH;
		return dir;
	}

	public static void saveLastDir(Context context, String dir) {
		prefs(context).edit().putString("lastDir", dir).commit();
	}

	/**
	 * Board and category of every known ROM, keyed by lower-case name: from the serialised cache
	 * INFO_PATH/rominfo.dat, else from INFO_PATH/rominfo.xml (which then fills the cache).
	 */
	public static void getAllRomInfo(Context context) {
		if (!allRomInfo.isEmpty())
			return;
		HashMap<String, RomInfo> map = null;
		File cache = new File(INFO_PATH + "rominfo.dat");
		if (cache.exists())
			map = RomInfoSeria.deserialize(cache.getPath());
		if (map == null) {
			File xml = new File(INFO_PATH + "rominfo.xml");
			if (xml.exists()) {
				InputStream in = null;
				try {
					in = new FileInputStream(xml);
					map = RomInfoXml.readXMLToMap(in);
				} catch (Exception e) {
					log("rominfo.xml: " + e);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception e2) {
							log("rominfo.xml: " + e2);
						}
					}
				}
				if (map != null)
					RomInfoSeria.serialize(map, cache.getPath());
			}
		}
		if (map != null) {
			for (RomInfo info : map.values()) {
				if (info.name != null)
					allRomInfo.put(info.name.toLowerCase(Locale.US), info);
			}
		}
	}

	public static String getGameType(int type) {
		if (type < 0 || type >= GAME_TYPES.length)
			type = GAME_TYPES.length - 1;
		return GAME_TYPES[type];
	}

	/** 0 CPS1, 1 CPS2, 2 CPS3, 3 NEOGEO, 4 PGM, 5 other */
	public static int getGameBoard(String board) {
		if (board == null)
			return 5;
		String b = board.replace("-", "").replace(" ", "").toUpperCase(Locale.US);
		for (int i = 0; i < BOARDS.length; i++) {
			if (b.startsWith(BOARDS[i]))
				return i;
		}
		return 5;
	}

	/** 0 fight, 1 action, 2 shoot, 3 sports, 4 casual, 5 other */
	public static int getGameCatagory(int catogary) {
		if (catogary < 0 || catogary > 5)
			return 5;
		return catogary;
	}
}
