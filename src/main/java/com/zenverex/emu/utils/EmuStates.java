/*
 * Finds emulator save-state files for many systems and describes each as a StateInfo holding its
 * state path, preview PNG path, slot number, game path and a formatted modification time.
 * getGameState (one ROM) and getAllState (every system) dispatch on a type string to per-system
 * helpers. The slot helpers build the path a given slot would use from a ROM path, while the
 * scanners list directories and parse the slot out of each file name. ROM roots come from the
 * "work_path" preference through getXjRomPath, with defaultRomPath as fallback and as a second
 * scan root, and the scanners store that root in the shared static xjRomPath before use. Some
 * helpers also write missing or stale PNG previews from screenshots stored beside or inside the
 * state, and a few copy a chosen state into a reserved slot file.
 */
package com.zenverex.emu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.zenverex.entity.StateInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Every member is static, so the two mutable static fields, xjRomPath and byteBuffer, are shared
 * by all callers.
 */
public class EmuStates {
	/**
	 * Computed once when the class loads. Scanners use it as the fallback ROM location when a ROM
	 * is not found under the configured root, and as a second tree to scan when getXjRomPath
	 * returns a different root.
	 */
	static final String defaultRomPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZenveRex" + File.separator + "Roms";
	/**
	 * Upper bound for slot probing in getEmuxNewSlot, getEmuxGameState and getWscGameState, so a
	 * full scan costs at least 512 existence checks; getEmuxNewSlot returns this value itself when
	 * every slot is taken.
	 */
	static final int MAX_EMUX_SLOT_NUMBER = 512;

	/**
	 * Returns the last '/'-separated segment with everything from its last dot removed:
	 * "/r/FC/mario.nes" gives "mario", "a.b.c" gives "a.b" and "/x/game" gives "game". Only '/'
	 * counts as a separator, and the last dot must lie after the last slash for the substring
	 * bounds to hold.
	 */
	public static String getNameNoExt(String path) {
		String name = path;
		if (name == null) {
			return null;
		}

		int sep = name.lastIndexOf('/');
		int xtn = name.lastIndexOf('.');
		if (xtn == -1)
			xtn = name.length();

		if (sep == -1) {
			name = name.substring(0, xtn);
		} else {
			name = name.substring(sep + 1, xtn);
		}

		return name;
	}

	/**
	 * Keeps the directory and drops the text from the last dot on, so "/r/GBA/zelda/zelda.gba"
	 * becomes "/r/GBA/zelda/zelda". Emux and WSC state names are formed by appending a suffix to
	 * this result. A path without a dot comes back unchanged.
	 */
	public static String getPathNoExt(String path) {
		String name = path;
		if (name == null) {
			return null;
		}
		
		int xtn = name.lastIndexOf('.');
		if (xtn != -1)
			name = name.substring(0, xtn);

		return name;
	}
	
	/**
	 * True when every character passes Character.isDigit. The loop scans from the end and stops at
	 * the first non-digit. An empty string yields true because the loop body never runs, and null
	 * yields false.
	 */
	private static boolean isNumeric(String str) {
		if (str == null) {
			return false;
		}
		int sz = str.length();
		for (int i = sz; --i >= 0;) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Formats lastModified in the device's default time zone; for a missing file lastModified
	 * returns 0, so the result is the epoch in local time.
	 */
	public static String getFileLastDate(File f) {
		Date d = new Date(f.lastModified());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(d);
	}

    /**
     * Configured ROM root from getXjRomPath. Each scanner and the MAME helpers overwrite it at
     * their start and read it back within the same call, so its value between calls is whatever
     * the last such method stored.
     */
    private static String xjRomPath;
    /**
     * Lazily allocated 128*96*2-byte direct buffer that getPsSlotState reuses for every preview
     * conversion.
     */
    private static ByteBuffer byteBuffer;

	/**
	 * Type keys compared with the type argument of getGameState, getSlotState and the suffix
	 * helpers. The dispatchers use case-sensitive equals, while getEmuxStateExt,
	 * getNumberedStateSuffix and isEmuxStateName use equalsIgnoreCase. Most also name the
	 * subfolder under the ROM root; MAMEADV_DIR is only a folder, and the matching type key is
	 * "MAMEPlus".
	 */
	final static String NDS_DIR = "NDS";
	final static String ONS_DIR = "ONS";
	final static String PS_DIR = "PS";
	final static String MAMEADV_DIR = "MAME4droid";
	final static String PSP_DIR = "PSP";
	final static String N64_DIR = "N64";
	final static String FBA_DIR = "ARCADE";
	final static String FC_DIR = "FC";
	final static String SFC_DIR = "SFC";
	final static String WSC_DIR = "WSC";
	final static String PCE_DIR = "PCE";
	final static String GBC_DIR = "GBC";
	final static String GBA_DIR = "GBA";
	final static String MD_DIR = "MD";
	final static String NGP_DIR = "NGP";

    /**
     * Reads "work_path" from the "Config_Extend" preferences, using MODE_MULTI_PROCESS above API 8
     * so writes from other processes are picked up, and appends the ROM folder. A value that
     * already contains the app folder name gets "/Roms"; any other value gets the app folder plus
     * "/Roms". The default ends with a separator, so it first yields ".../<app>//Roms", which the
     * replace collapses to exactly defaultRomPath. Scanners compare against defaultRomPath to
     * decide whether to run a second pass.
     */
    public static String getXjRomPath(Context context) {
        SharedPreferences perf = context.getSharedPreferences("Config_Extend", Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : 0);
        String sdcard = perf.getString("work_path", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZenveRex" + File.separator);
        String result;
        if (sdcard.contains("ZenveRex")) {
            result = sdcard + "/Roms";
        } else {
            result = sdcard + "/ZenveRex/Roms";
        }
        return result.replace("//", "/");
    }
        
    /**
     * Same preference as getXjRomPath, returned raw without the ROM folder, so it may or may not
     * end with a separator.
     */
    public static String getXjPath(Context context) {
        SharedPreferences perf = context.getSharedPreferences("Config_Extend", Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : 0);
        String sdcard = perf.getString("work_path", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZenveRex" + File.separator);      
        return sdcard;
    }

	/**
	 * The arcade, PS, NDS and PSP state folders are resolved under this directory. The external
	 * storage root is used when it can be both read and written; otherwise the configured work
	 * path stands in.
	 */
	public static String getStorageDir(Context ctx){
		String StorageDirPath;
		if ((Environment.getExternalStorageDirectory() != null) 
			&& Environment.getExternalStorageDirectory().canRead()
			&& Environment.getExternalStorageDirectory().canWrite()
			) {
			StorageDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			StorageDirPath = getXjPath(ctx);
		}
		return StorageDirPath;
	}

	/**
	 * Writes the bitmap as PNG, for which the quality argument is ignored, and reports success
	 * only when no exception was thrown. createNewFile does not create parent directories, so a
	 * missing folder makes this return false. A null bitmap also returns false, because its
	 * NullPointerException is caught too.
	 */
	public static boolean saveBitmapToFile(Bitmap bmp, String filename) {
		boolean savefilebySD = false;
		try {
			File file = new File(filename);
			file.createNewFile();

			FileOutputStream fOut = new FileOutputStream(file);
			try {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}
			savefilebySD = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return savefilebySD;
	}

	/**
	 * Builds the state list for one ROM. NDS and ONS go to their scanners. Every other type must
	 * be one that getSlotState handles, since a null slot state would be dereferenced. Regular
	 * slots are probed by fixed path, a slot -1 placeholder is prepended when a slot is free,
	 * numbered states are appended as slots 10-18 for five systems, and slot 9 comes last.
	 * Example: FC with files for slots 0 and 3 gives [-1, 0, 3], plus slot 9 if its file exists.
	 */
	public static ArrayList<StateInfo> getGameState(Context ctx, String Type, String gamepath) {
		ArrayList<StateInfo> gameStateList;

		if (Type.equals(NDS_DIR)) {
			gameStateList = getNDSGameState(ctx, gamepath);
		} else if (Type.equals(ONS_DIR)) {
			gameStateList = getONSGameState(ctx, gamepath);
		} else {
			// Slots 0-8 by default; PS has five because getPSAllState only lists the suffixes 000
			// to 004.
			int gameSlotNum = 9;

			gameStateList = new ArrayList<StateInfo>();

			if (Type.equals(PS_DIR)) {
				gameSlotNum = 5;
			}

			for (int i = 0; i < gameSlotNum; i++) {
				StateInfo gameState = getSlotState(ctx, Type, gamepath, i);
				gameState.gamePath = gamepath;
				// The date is formatted before the existence check, and for a missing file it is
				// discarded along with the entry.
				gameState.date = getFileLastDate(new File(gameState.statePath));

				if (new File(gameState.statePath).exists()) {
					gameStateList.add(gameState);
				}
			}

			// The placeholder has only gamePath and slot -1 set and stands for an unused slot; it
			// goes first in the list. Slot 9 is added after this check, so it never counts toward
			// the limit.
			if (gameStateList.size() < gameSlotNum) {
				StateInfo newSlotState = new StateInfo();
				newSlotState.gamePath = gamepath;
				newSlotState.slot = -1;
				gameStateList.add(0, newSlotState);
			}

			// Numbered states use the ".<d>.<ext>" form from getNumberedStateSuffix. Their slot is
			// shifted by 10 to match isEmuxStateName, so the file ".2.frz" appears as slot 12 with
			// the preview "<rom>.012.png".
			if (Type.equals(SFC_DIR) || Type.equals(GBA_DIR) || Type.equals(MD_DIR) || Type.equals(GBC_DIR) || Type.equals(NGP_DIR)) {
				for (int i = 0; i < 9; i++) {
					StateInfo gameState = getNumberedSlotState(ctx, Type, gamepath, i);
					gameState.gamePath = gamepath;
					gameState.date = getFileLastDate(new File(gameState.statePath));
					gameState.slot = i + 10;
					if (new File(gameState.statePath).exists()) {
						gameStateList.add(gameState);
					}
				}
			}

            // Slot 9 lies outside the 0-8 probe. PS is excluded; for PS the index here would be 5,
            // the file copyPSstate writes.
            if (!Type.equals(PS_DIR)) {
                StateInfo gameState = getSlotState(ctx, Type, gamepath, gameSlotNum);
                gameState.gamePath = gamepath;
                gameState.date = getFileLastDate(new File(gameState.statePath));

                if (new File(gameState.statePath).exists()) {
                    gameStateList.add(gameState);
                }
            }
            
	        for (StateInfo tmpState : gameStateList) {
	            Log.d("fff", "stateInfo:" + tmpState.slot + " " + tmpState.statePath);
	        } 
		}

		return gameStateList;
	}
    
    /**
     * Returns the lowest slot in 0-8 (0-4 for PS) whose state file does not exist, or -1 when all
     * are used. Slot 9 and numbered states are not considered. Example: files for slots 0, 1 and 3
     * give 2.
     */
    public static int getEmptySlot(Context ctx, String Type, String gamepath) {
        
        int gameSlotNum = 9;

        if (Type.equals(PS_DIR)) {
            gameSlotNum = 5;
        }
        
        for (int i = 0; i < gameSlotNum; i++) {
            StateInfo gameState = getSlotState(ctx, Type, gamepath, i);
            File file = new File(gameState.statePath);
            if (!file.exists()) {
                return i;
            }
        }
        return -1;
    }

	/**
	 * Concatenates every scanner's results in a fixed system order, which is the order callers
	 * receive. Each scanner reads the preferences and lists directories itself, and the ONS, NDS
	 * and PS scanners may write preview PNGs as a side effect.
	 */
	public static ArrayList<StateInfo> getAllState(Context ctx) {
		ArrayList<StateInfo> allState = new ArrayList<StateInfo>();

		allState.addAll(getFbaAllState(ctx));
		allState.addAll(getEmuxAllState(ctx, FC_DIR));
		allState.addAll(getEmuxAllState(ctx, SFC_DIR));
		allState.addAll(getEmuxAllState(ctx, GBC_DIR));
		allState.addAll(getEmuxAllState(ctx, GBA_DIR));
		allState.addAll(getEmuxAllState(ctx, MD_DIR));
		allState.addAll(getEmuxAllState(ctx, NGP_DIR));
        allState.addAll(getEmuxAllState(ctx, PCE_DIR));
		allState.addAll(getN64AllState(ctx));
		allState.addAll(getPSPAllState(ctx));
		allState.addAll(getNDSAllState(ctx));
		allState.addAll(getPSAllState(ctx));
		allState.addAll(getONSAllState(ctx));
		allState.addAll(getMAMEADVAllState(ctx));
		allState.addAll(getWscAllState(ctx));

		return allState;
	}

	/**
	 * Returns the absolute path of the first ".txt" in the PS state folder whose name starts with
	 * name, or "" when none does. listFiles gives no ordering guarantee, so with "crash" as name
	 * both "crash.bin.txt" and "crash2.bin.txt" qualify and either may come back. The null check
	 * covers a missing folder.
	 */
	private static String getPsTxtPath(Context ctx, String name) {
		String path;
		String psStateDir = getStorageDir(ctx) + "/epsxe/sstates/";
		String fileName;
		String pathName;

		path = psStateDir;

		File root = new File(path);
		if (root.listFiles() != null) {
			for (File ff : root.listFiles()) {
				fileName = ff.getName();
				if (fileName.endsWith(".txt") && fileName.startsWith(name)) {
					pathName = ff.getAbsolutePath();
					return pathName;
				}
			}
		}

		return "";
	}

	/**
	 * Maps a type and slot to the expected state and preview paths without checking that the files
	 * exist. Emux types return straight away, and an unrecognised type returns null. For PS the
	 * slot file is named after a code: the game's ".txt" is read when present and, together with
	 * the ROM name, passed to EmuSetting.getPsGameCode, whose result names the state file.
	 */
	public static StateInfo getSlotState(Context ctx, String gameType, String gamepath, int slot) {
		StateInfo slotState = null;

		if (gameType.equals(FBA_DIR)) {
			slotState = getFbaSlotState(ctx, gamepath, slot);
		} else if (gameType.equals(N64_DIR)) {
			slotState = getN64SlotState(ctx, gamepath, slot);
		} else if (gameType.equals(PSP_DIR)) {
			slotState = getPSPSlotState(ctx, gamepath, slot);
		} else if (gameType.equals(FC_DIR)
            || gameType.equals(SFC_DIR)
            || gameType.equals(GBC_DIR)
            || gameType.equals(GBA_DIR)
            || gameType.equals(MD_DIR)
            || gameType.equals(NGP_DIR)
            || gameType.equals(PCE_DIR)) {
			return getEmuxSlotState(ctx, gameType, gamepath, slot);
		} else if (gameType.equals("NDS")) {
			slotState = getNDSSlotState(ctx, gamepath, slot);
		} else if (gameType.equals("PS")) {
			// Stays empty when no ".txt" is found for this ROM.
			String cd1code = "";
			String temptxtpath = getPsTxtPath(ctx, getNameNoExt(gamepath));
			if (new File(temptxtpath).exists()) {
				cd1code = getPSGameCode(temptxtpath);
			}
			String gamecode = EmuSetting.getPsGameCode(ctx, getNameNoExt(gamepath), cd1code);
			Log.d("fff", "gameCode:" + gamecode + " " + cd1code);

			slotState = getPsSlotState(ctx, gamecode, slot);
		} else if (gameType.equals("WSC")) {
			slotState = getWscSlotState(ctx, gamepath, slot);
		} else if (gameType.equals("MAMEPlus")) {
			slotState = getMAMEADVSlotState(ctx, gamepath, slot);
		}

		return slotState;
	}

	/**
	 * Logs every known state, then the states of one sample arcade ROM under the configured root.
	 */
	public static void test(Context ctx) {
		ArrayList<StateInfo> stateInfo = getAllState(ctx);

		for (int i = 0; i < stateInfo.size(); i++) {
			StateInfo si = stateInfo.get(i);
			Log.d("debug", si.gamePath + "," + si.statePath + "," + si.pngPath);
		}

		ArrayList<StateInfo> stateInfo2 = getGameState(ctx, "ARCADE", getXjRomPath(ctx)+"/ARCADE/dino.zip");

		for (int i = 0; i < stateInfo2.size(); i++) {
			StateInfo si = stateInfo2.get(i);
			Log.d("debug", si.gamePath + "," + si.statePath + "," + si.pngPath);
		}
	}

	/**
	 * Arcade states share one folder and are named "<rom>.<slot>", with the preview beside them:
	 * "/r/ARCADE/dino.zip" slot 3 gives ".../.states/dino.3" and "dino.3.png".
	 */
	private static StateInfo getFbaSlotState(Context ctx, String gamepath, int slot) {
		String romName = getNameNoExt(gamepath);
		String statePath = getStorageDir(ctx) + "/happyfba/.states/" + romName + "." + slot;

		StateInfo stateinfo = new StateInfo();
		stateinfo.statePath = statePath;
		stateinfo.pngPath = statePath + ".png";
		stateinfo.slot = slot;

		return stateinfo;
	}

	/**
	 * Uses one of two layouts. When the ROM path contains "Games" anywhere (case-sensitive),
	 * states go in "<parent>/<rom>/tvSave/<slot>.sav", and that folder is created here as a side
	 * effect. Otherwise they go in "<parent>/tvSave/<slot>.sav" and nothing is created. Example:
	 * "/r/N64/mario/mario.z64" slot 2 gives "/r/N64/mario/tvSave/2.sav".
	 */
	private static StateInfo getN64SlotState(Context ctx, String gamepath, int slot) {
		String romName = getNameNoExt(gamepath);
		Log.d("getStatePath", gamepath + "/" + slot + ".sav");
		String statePath;
		File fileGame = new File(gamepath);
		if (gamepath.contains("Games")) {
			statePath = fileGame.getParent() + "/" + romName + "/tvSave/" + slot + ".sav";
			File path = new File(fileGame.getParent() + "/" + romName + "/tvSave/");
			path.mkdirs();
		} else {
			statePath = fileGame.getParent() + "/tvSave/" + slot + ".sav";
		}

		StateInfo stateinfo = new StateInfo();
		stateinfo.statePath = statePath;
		stateinfo.pngPath = statePath + ".png";
		stateinfo.slot = slot;

		return stateinfo;
	}

	/**
	 * Returns null for a null or empty path. Otherwise it builds "<rom>_<slot>.ppst" and its PNG
	 * in the shared PSP state folder, so "/r/PSP/ff/ff.iso" slot 1 gives "ff_1.ppst" and
	 * "ff_1.png".
	 */
	private static StateInfo getPSPSlotState(Context ctx, String gamepath, int slot) {
		StateInfo stateinfo = null;

		if ((gamepath != null) && (gamepath.length() != 0)) {
			String romName = getNameNoExt(gamepath);
			String stateName = romName + "_" + slot + ".ppst";
			String statePicName = romName + "_" + slot + ".png";

			String statePath = getStorageDir(ctx) + "/PSP/GARRANIX_STATE/";

			stateinfo = new StateInfo();
			stateinfo.statePath = statePath + stateName;
			stateinfo.pngPath = statePath + statePicName;
			stateinfo.slot = slot;
		}
		return stateinfo;
	}

	/**
	 * Lists the arcade state folder for files that start with "<rom>." and whose text after the
	 * last dot is all digits. The previews "<rom>.<n>.png" end in "png" and are skipped. The slot
	 * is that numeric suffix, so "dino.12" gives slot 12.
	 */
	private static ArrayList<StateInfo> getFbaGameState(Context ctx, String gamepath) {
		String romName = getNameNoExt(gamepath);
		String statePath = getStorageDir(ctx) + "/happyfba/.states/";
		String fbaStatePrefix = romName + ".";

		File root = new File(statePath);
		ArrayList<StateInfo> stateInfo = new ArrayList<StateInfo>();

		if (root != null && root.listFiles() != null) {
			for (File f : root.listFiles()) {
				String fileName = f.getName();
				String fileSuffix = fileName.substring(fileName.lastIndexOf('.') + 1);
				if (f.isFile() && fileName.startsWith(fbaStatePrefix) && isNumeric(fileSuffix)) {
					StateInfo state = new StateInfo();
					state.gamePath = gamepath;
					state.statePath = f.getAbsolutePath();
					state.pngPath = f.getAbsolutePath() + ".png";
					state.date = getFileLastDate(f);
					state.slot = Integer.valueOf(fileSuffix);
					stateInfo.add(state);
				}
			}
		}

		return stateInfo;
	}

	/**
	 * Treats every file in the arcade state folder with an all-digit last extension as a state,
	 * for any ROM. The ROM name is the file name minus that extension ("dino.3" gives "dino"). The
	 * game path is "<root>/ARCADE/dino.zip" under the configured root when that file exists, and
	 * otherwise the same path under defaultRomPath without a check.
	 */
	private static ArrayList<StateInfo> getFbaAllState(Context ctx) {
        xjRomPath=getXjRomPath(ctx);
		String statePath = getStorageDir(ctx) + "/happyfba/.states/";
		File root = new File(statePath);
		ArrayList<StateInfo> stateInfo = new ArrayList<StateInfo>();

        if(root != null && root.listFiles() != null){
        	for (File f : root.listFiles()) {
        		String fileName = f.getName();
        		String fileSuffix = fileName.substring(fileName.lastIndexOf('.') + 1);
        		if (f.isFile() && isNumeric(fileSuffix)) {
        			StateInfo state = new StateInfo();
        			File tmp = new File(xjRomPath+"/"+FBA_DIR+"/"+getNameNoExt(fileName)+".zip");
        			if(tmp != null && tmp.exists()) {
        				state.gamePath = xjRomPath+"/"+FBA_DIR+"/"+getNameNoExt(fileName)+".zip";
					} else {
						state.gamePath = defaultRomPath+"/"+FBA_DIR+"/"+getNameNoExt(fileName)+".zip";
					}
        			state.statePath = f.getAbsolutePath();
        			state.pngPath = f.getAbsolutePath()+".png";
        			state.date = getFileLastDate(f);
        			state.slot = Integer.valueOf(fileSuffix);
        			stateInfo.add(state);
        		}
        	}
        }

		return stateInfo;
	}
    
    /**
     * Suffix for the numbered form shown as slots 10-18: SFC slot 2 gives ".2.frz". The single
     * digit between the dots keeps it apart from the regular ".02.frz" form. Other types get "".
     */
    public static String getNumberedStateSuffix(String Type, int slot) {
        if (Type.equalsIgnoreCase(SFC_DIR)) {
            return "." + slot + ".frz";
        }
        if (Type.equalsIgnoreCase(GBA_DIR)) {
            return "." + slot + ".sgm";
        }
        if (Type.equalsIgnoreCase(MD_DIR)) {
            return "." + slot + ".gp";
        }
        if (Type.equalsIgnoreCase(GBC_DIR)) {
            return "." + slot + ".gqs";
        }
        if (Type.equalsIgnoreCase(NGP_DIR)) {
            return "." + slot + ".ngs";
        }
        return "";
    }

	/**
	 * Suffix for regular slots, appended to the path without extension. The forms differ per
	 * system: FC slot 3 gives ".fc3", SFC ".03.frz" and PCE ".nc3", while GBA and "MAMEPlus" add
	 * no dot, so "zelda" plus slot 3 becomes "zelda3.sgm". SFC slot 10 gives ".010.frz". Unknown
	 * types get "", which makes the state path the ROM path without extension.
	 */
	public static String getEmuxStateExt(String Type, int slot) {
		if (Type.equalsIgnoreCase(FC_DIR)) {
			return ".fc" + slot;
		}
		if (Type.equalsIgnoreCase(SFC_DIR)) {
			return ".0" + slot + ".frz";
		}
		if (Type.equalsIgnoreCase(GBC_DIR)) {
			return ".0" + slot + ".gqs";
		}
		if (Type.equalsIgnoreCase(GBA_DIR)) {
			return slot + ".sgm";
		}
		if (Type.equalsIgnoreCase(MD_DIR)) {
			return ".0" + slot + ".gp";
		}
		if (Type.equalsIgnoreCase(NGP_DIR)) {
			return ".0" + slot + ".ngs";
		}
		if (Type.equalsIgnoreCase(PCE_DIR)) {
			return ".nc" + slot;
		}
		if (Type.equalsIgnoreCase("MAMEPlus")) {
			return slot + ".sta";
		}

		return "";
	}

	/**
	 * Fills stateInfo from a state file that isEmuxStateName accepted. The game name is the text
	 * before the first dot, except for GBA states with a single dot, where the last five
	 * characters ("<d>.sgm") are cut: "zelda3.sgm" and "zelda.2.sgm" both give "zelda". The ROM is
	 * assumed to be "<name>.zip" beside the state, and the preview uses the three-digit index, so
	 * index 12 gives "zelda.012.png".
	 */
	private static void getEmuxStateInfo(String Type, File f, StateInfo stateInfo) {
		String fileName = f.getName();
		int fileNameLen = fileName.length();
		String filePath = f.getParent();
		String fullName = f.getPath();
		int index = isEmuxStateName(Type, fileName);
		int dotPos = fileName.indexOf(".");
		String gamename;
		if (Type.equals("GBA")) {
			if (dotPos == fileName.lastIndexOf(".")) {
				gamename = fileName.substring(0, fileNameLen - 5);
			} else {
				gamename = fileName.substring(0, dotPos);
			}
		} else {
			// ROM names containing dots are cut at their first dot, so "a.b.03.frz" maps to
			// "a.zip".
			gamename = fileName.substring(0, dotPos);
		}

		stateInfo.statePath = f.getAbsolutePath();
		stateInfo.gamePath = filePath + "/" + gamename + ".zip";
		stateInfo.slot = index;
		if (index != -1)
			stateInfo.pngPath = String.format("%s.%03d.png", filePath + "/" + gamename, index);
		else
			stateInfo.pngPath = filePath + "/" + gamename + ".00a.png";

		stateInfo.date = getFileLastDate(f);
	}

	/**
	 * Recognises the numbered form "<name>.<d>.<ext>". It cuts the last extension, takes the text
	 * after the dot before it, and accepts it only if it is a single digit. "zelda.2.sgm" yields
	 * 2, while "mario.02.frz" yields "02", which is two characters long and rejected, leaving -1.
	 * Only SFC, GBA, MD, GBC and NGP are checked; every other type gets -1.
	 */
	private static int isEmuxStateNameNew(String Type, String fileName) {
		int index = -1;
		int lastPos = fileName.lastIndexOf(".");
		boolean num_check = false;
		// Math.max keeps the bound at 0 when the name has no dot, which gives an empty prefix and
		// no match.
		String filesuffix = fileName.substring(0, Math.max(lastPos, 0));
        int lastPos2 = filesuffix.lastIndexOf(".");
        // If the only inner dot is at position 0, or there is no inner dot, num_check stays false.
        if (lastPos2 > 0) {
            filesuffix = filesuffix.substring(lastPos2 + 1);
    		if (isNumeric(filesuffix) && filesuffix.length() < 2) {
    			num_check = true;
    		} else {
    			num_check = false;
    		}
        }

		if (Type.equalsIgnoreCase(SFC_DIR)) {
			if (fileName.endsWith(".frz") && num_check) {
				index = Integer.parseInt(filesuffix);
				;
			}
		} else if (Type.equalsIgnoreCase(GBA_DIR)) {
			if (fileName.endsWith(".sgm") && num_check) {
				index = Integer.parseInt(filesuffix);
				;
			}
		} else if (Type.equalsIgnoreCase(MD_DIR)) {
			if (fileName.endsWith(".gp") && num_check) {
				index = Integer.parseInt(filesuffix);
				;
			}
		} else if (Type.equalsIgnoreCase(GBC_DIR)) {
			if (fileName.endsWith(".gqs") && num_check) {
				index = Integer.parseInt(filesuffix);
				;
			}
		} else if (Type.equalsIgnoreCase(NGP_DIR)) {
			if (fileName.endsWith(".ngs") && num_check) {
				index = Integer.parseInt(filesuffix);
				;
			}
		}

		return index;
	}
    
    /**
     * Returns the slot encoded in a state file name, or -1. The numbered form wins and is reported
     * as 10 plus its digit. Otherwise the character right before the last dot must be a digit,
     * unless the two characters there are "-1" or "99": "mario.03.frz" gives 3 and "mario.99.frz"
     * gives -1. FC and PCE instead need ".fc<d>" or ".nc<d>" at the end. Every branch reads one
     * digit, so regular slots range from 0 to 9.
     */
    public static int isEmuxStateName(String Type, String fileName) {
        int index = -1;
        index = isEmuxStateNameNew(Type, fileName);
        if (index != -1) {
            return index + 10;
        }
        
        int lastPos = fileName.lastIndexOf(".");
        boolean num_check = false;
        String filesuffix = "-1";
        if (lastPos > 0) {
            try {
                // With the last dot at index 1, the two-character substring below starts at -1 and
                // throws, and the catch turns that into -1.
                filesuffix = fileName.substring(lastPos - 1, lastPos);
                num_check = isNumeric(filesuffix);
                String rst = fileName.substring(lastPos - 2, lastPos);
                if (rst.equals("-1") || rst.equals("99")) {
                    num_check = false;
                }
            } catch (Exception e) {
                return index;
            }
        }

		if (Type.equalsIgnoreCase(FC_DIR)) {
			// FC and PCE ignore num_check. "mario.fc3" has "3" as its last character and ".fc" in
			// the three characters before it, giving 3.
			String filesuffix2 = fileName.substring(fileName.length() - 1, fileName.length());
			String filesuffix1 = fileName.substring(Math.max(fileName.length() - 4, 0), fileName.length() - 1);
			if (filesuffix1.endsWith(".fc") && isNumeric(filesuffix2)) {
				index = Integer.parseInt(filesuffix2);
			}
		} else if (Type.equalsIgnoreCase(SFC_DIR)) {
			if (fileName.endsWith(".frz") && num_check) {
				index = Integer.parseInt(filesuffix);
			}
		} else if (Type.equalsIgnoreCase(GBC_DIR)) {
			if (fileName.endsWith(".gqs") && num_check) {
				index = Integer.parseInt(filesuffix);
			}
		} else if (Type.equalsIgnoreCase(GBA_DIR)) {
			if (fileName.endsWith(".sgm") && num_check) {
				index = Integer.parseInt(filesuffix);
			}
		} else if (Type.equalsIgnoreCase(MD_DIR)) {
			if (fileName.endsWith(".gp") && num_check) {
				index = Integer.parseInt(filesuffix);
			}
		} else if (Type.equalsIgnoreCase(NGP_DIR)) {
			if (fileName.endsWith(".ngs") && num_check) {
				index = Integer.parseInt(filesuffix);
			}
		} else if (Type.equalsIgnoreCase(PCE_DIR)) {
			String filesuffix2 = fileName.substring(fileName.length() - 1, fileName.length());
			String filesuffix1 = fileName.substring(Math.max(fileName.length() - 4, 0), fileName.length() - 1);
			if (filesuffix1.endsWith(".nc") && isNumeric(filesuffix2)) {
				index = Integer.parseInt(filesuffix2);
			}
		} else if (Type.equalsIgnoreCase("MAMEPlus")) {
			if (fileName.endsWith(".sta")) {
				if (num_check) {
					index = Integer.parseInt(filesuffix);
				}
			}
		}

		return index;
	}

	/**
	 * Regular-slot paths for FC, SFC, GBC, GBA, MD, NGP and PCE: "/r/SFC/mario/mario.sfc" slot 3
	 * gives ".../mario.03.frz" and the preview ".../mario.003.png". For slots 0-9 the ".00"+slot
	 * preview name equals the "%03d" name that getEmuxGameState and getEmuxStateInfo build.
	 */
	private static StateInfo getEmuxSlotState(Context ctx, String Type, String gamePath, int slot) {
		String gamePathNoExt = getPathNoExt(gamePath);
		StateInfo stateinfo = new StateInfo();
		stateinfo.statePath = gamePathNoExt + getEmuxStateExt(Type, slot);
		stateinfo.pngPath = gamePathNoExt + ".00" + slot + ".png";
		stateinfo.slot = slot;
		return stateinfo;
	}
    
    /**
     * Numbered-slot paths: for SFC, slot 2 gives "<rom>.2.frz" and the preview "<rom>.012.png",
     * the same name getEmuxStateInfo derives from index 12. The slot field stays 2 here, and
     * getGameState raises it to 12.
     */
    private static StateInfo getNumberedSlotState(Context ctx, String Type, String gamePath, int slot) {
        String gamePathNoExt = getPathNoExt(gamePath);
        StateInfo stateinfo = new StateInfo();
        stateinfo.statePath = gamePathNoExt + getNumberedStateSuffix(Type, slot);
        stateinfo.pngPath = String.format("%s.%03d.png", gamePathNoExt, slot + 10);
        stateinfo.slot = slot;
        return stateinfo;
    }

	/**
	 * Returns the first slot from 0 whose regular state file is missing, or 512 when all are
	 * taken. Example: FC files ".fc0" and ".fc1" give 2.
	 */
	public static int getEmuxNewSlot(String Type, String gamePath) {
		String gamePathNoExt = getPathNoExt(gamePath);
		int slot = 0;
		for (slot = 0; slot < MAX_EMUX_SLOT_NUMBER; slot++) {
			String statePath = gamePathNoExt + getEmuxStateExt(Type, slot);
			File f = new File(statePath);
			if (f == null || !f.exists()) {
				if (Type.equalsIgnoreCase(GBA_DIR)) {
					statePath = gamePathNoExt + slot + ".sgm";
					File f_gba = new File(statePath);
					if (f_gba == null || !f_gba.exists()) {
						break;
					}
				} else {
					break;
				}
			}
		}
		return slot;
	}

	/**
	 * Probes the regular slots 0-511 by path and lists those present, with the preview
	 * "%s.%03d.png". It does no directory listing, so it only finds files named by getEmuxStateExt
	 * for this ROM.
	 */
	private static ArrayList<StateInfo> getEmuxGameState(Context ctx, String Type, String gamepath) {
		String gamePathNoExt = getPathNoExt(gamepath);
		ArrayList<StateInfo> stateInfo = new ArrayList<StateInfo>();
		for (int i = 0; i < MAX_EMUX_SLOT_NUMBER; i++) {
			String statePath = gamePathNoExt + getEmuxStateExt(Type, i);
			StateInfo state_tmp = null;
			File f = new File(statePath);
			if (f != null && f.exists()) {
				StateInfo state = new StateInfo();
				state.gamePath = gamepath;
				state.statePath = statePath;
				state.pngPath = String.format("%s.%03d.png", gamePathNoExt, i);
				state.date = getFileLastDate(f);
				state.slot = i;
				stateInfo.add(state);
				state_tmp = state;
			}

			if (Type.equalsIgnoreCase(GBA_DIR)) {
				statePath = gamePathNoExt + i + ".sgm";
				File f_gba = new File(statePath);
				if (f_gba != null && f_gba.exists()) {
					StateInfo state = new StateInfo();
					state.gamePath = gamepath;
					state.statePath = statePath;
					state.pngPath = String.format("%s.%03d.png", gamePathNoExt, i);
					state.date = getFileLastDate(f_gba);
					state.slot = i;
					stateInfo.add(state);
					state_tmp = state;
				}
			}
			
            if (state_tmp != null) {
            	Log.d("fff", "emustate:" + statePath + " " + gamepath);
            }
		} 

		return stateInfo;
	}

	/**
	 * Scans "<root>/<Type>/<game folder>/" one level deep, skipping hidden entries, plain files at
	 * the type level and unreadable folders. Each file that isEmuxStateName accepts becomes a
	 * state through getEmuxStateInfo. The same scan then runs under defaultRomPath when the
	 * configured root differs, and the results of both roots are concatenated.
	 */
	private static ArrayList<StateInfo> getEmuxAllState(Context ctx, String Type) {
        xjRomPath = getXjRomPath(ctx);
		File root = new File(xjRomPath + "/"+ Type);
		ArrayList<StateInfo> stateInfo = new ArrayList<StateInfo>();

        if(root != null && root.listFiles() != null){
        	for (File fs : root.listFiles()) {
        		if(!fs.isDirectory() || fs.isHidden() || fs.listFiles() == null)
        			continue;
        		
	        	for (File ff : fs.listFiles()) {
	        		String fileName = ff.getName();
	        		
	        		if (ff.isFile() && isEmuxStateName(Type, fileName) != -1) {
	        			StateInfo state = new StateInfo();
	        			getEmuxStateInfo(Type, ff, state);
	        			if (state.slot != -1)
	        				stateInfo.add(state);
	        		}
	        	}
        	}
        }

        // When the two roots are equal, the skip avoids scanning the same tree twice.
        if (!xjRomPath.equals(defaultRomPath)) {
	        root = new File(defaultRomPath + "/"+ Type);
	        if(root != null && root.listFiles() != null){
	        	for (File fs : root.listFiles()) {
	        		if(!fs.isDirectory() || fs.isHidden() || fs.listFiles() == null)
	        			continue;

		        	for (File ff : fs.listFiles()) {
		        		String fileName = ff.getName();
	        		
		        		if (ff.isFile() && isEmuxStateName(Type, fileName) != -1) {
		        			StateInfo state = new StateInfo();
		        			getEmuxStateInfo(Type, ff, state);
		        			if (state.slot != -1)
		        				stateInfo.add(state);
		        		}
		        	}
	        	}
	        }
        }

		return stateInfo;
	}


	/**
	 * Uses the same two layouts as getN64SlotState, including creating the per-ROM folder when the
	 * path contains "Games". Every ".sav" file there is listed with its slot taken from the first
	 * character only: "3.sav" gives 3 and "12.sav" gives 1. A non-digit first character is dropped
	 * by the empty catch.
	 */
	private static ArrayList<StateInfo> getN64GameState(Context ctx, String gamePath) {
		String romName = getNameNoExt(gamePath);
		String statePath;
		ArrayList<StateInfo> stateInfo = new ArrayList<StateInfo>();
		if (gamePath != null) {
			File fileGame = new File(gamePath);
			if (gamePath.contains("Games")) {
				statePath = fileGame.getParent() + "/" + romName + "/tvSave/";
				File path = new File(fileGame.getParent() + "/" + romName + "/tvSave/");
				path.mkdirs();
			} else {
				statePath = fileGame.getParent() + "/tvSave/";
			}

			File file = new File(statePath);

			if (file != null && file.exists()) {
				for (File f : file.listFiles()) {
					String fileName = f.getName();
					String fileSuffix = fileName.substring(fileName.lastIndexOf('.') + 1);
					if (f.isFile() && fileSuffix.equals("sav")) {
						StateInfo state = new StateInfo();
						state.gamePath = gamePath;
						state.statePath = f.getAbsolutePath();
						state.pngPath = f.getAbsolutePath() + ".png";
						state.date = getFileLastDate(f);
						try {
							state.slot = Integer.valueOf(fileName.substring(0, 1));
							stateInfo.add(state);
						} catch (Exception e) {

						}
					}
				}
			}
		}

		return stateInfo;
	}

	/**
	 * Treats each entry under "<root>/N64" as a game folder with its states in "<game>/tvSave";
	 * the "Games" layout of getN64SlotState is not considered here. The ROM is assumed to be
	 * "<game>/<game>.zip", under the configured root when that file exists and under
	 * defaultRomPath otherwise. A second pass over defaultRomPath runs when the roots differ, and
	 * its game paths are always under defaultRomPath.
	 */
	private static ArrayList<StateInfo> getN64AllState(Context ctx) {
        xjRomPath=getXjRomPath(ctx);
		String gameN64Dir = xjRomPath + "/" + N64_DIR;
		String statePath;
		ArrayList<StateInfo> stateInfo = new ArrayList<StateInfo>();
		File fileN64Dir = new File(gameN64Dir);

		if (fileN64Dir != null && fileN64Dir.exists()) {
			String[] arrN64Game = fileN64Dir.list();
			for (String game : arrN64Game) {
				statePath = gameN64Dir + "/" + game + "/tvSave/";
				File file = new File(statePath);

				if (file.exists()) {
					for (File f : file.listFiles()) {
						String fileName = f.getName();
						String fileSuffix = fileName.substring(fileName.lastIndexOf('.') + 1);
						if (f.isFile() && fileSuffix.equals("sav")) {
							StateInfo state = new StateInfo();

							File tmp = new File(xjRomPath+"/"+N64_DIR+"/"+game+"/"+game+".zip");
							if(tmp != null && tmp.exists()){
								state.gamePath = xjRomPath+"/"+ N64_DIR + "/" + game + "/" + game + ".zip";
							}else{
								state.gamePath = defaultRomPath+"/"+ N64_DIR + "/" + game + "/" + game + ".zip";	
							}
							state.statePath = f.getAbsolutePath();
							state.pngPath = f.getAbsolutePath() + ".png";
							state.date = getFileLastDate(f);
							try {
								state.slot = Integer.valueOf(fileName.substring(0, 1));
								stateInfo.add(state);
							} catch (Exception e) {

							}
						}
					}
				}
			}
		}
        if (!xjRomPath.equals(defaultRomPath)) {
        	gameN64Dir = defaultRomPath + "/" + N64_DIR;
    		fileN64Dir = new File(gameN64Dir);

    		if (fileN64Dir != null && fileN64Dir.exists()) {
    			String[] arrN64Game = fileN64Dir.list();
    			for (String game : arrN64Game) {
    				statePath = gameN64Dir + "/" + game + "/tvSave/";
    				File file = new File(statePath);

    				if (file.exists()) {
    					for (File f : file.listFiles()) {
    						String fileName = f.getName();
    						String fileSuffix = fileName.substring(fileName.lastIndexOf('.') + 1);
    						if (f.isFile() && fileSuffix.equals("sav")) {
    							StateInfo state = new StateInfo();

    							state.gamePath = defaultRomPath+"/"+ N64_DIR + "/" + game + "/" + game + ".zip";	
    							state.statePath = f.getAbsolutePath();
    							state.pngPath = f.getAbsolutePath() + ".png";
    							state.date = getFileLastDate(f);
    							try {
    								state.slot = Integer.valueOf(fileName.substring(0, 1));
    								stateInfo.add(state);
    							} catch (Exception e) {

    							}
    						}
    					}
    				}
    			}
    		}
        }
		return stateInfo;
	}

	private static ArrayList<StateInfo> getONSGameState(Context ctx, String gamePath) {
		ArrayList<StateInfo> stateInfo = new ArrayList<StateInfo>();
		if (gamePath != null) {
			String romName = getNameNoExt(gamePath);
			File fileGame = new File(gamePath);
			File file = fileGame.getParentFile();
			
			if (file != null && file.exists()) {
				for (File f : file.listFiles()) {
					String fileName = f.getName();
					// "save" plus one digit plus ".dat" is exactly nine characters, the shortest
					// name that can match.
					if (fileName.length() >= 9) {
						String fileSuffixPrefix = fileName.substring(0, 4);
						
						Log.e("ONS", "subPrefix: " + fileSuffixPrefix);
						
						String fileSuffixPostfix = fileName.substring(fileName.lastIndexOf('.') + 1);
						
						Log.e("ONS", "subPostfix: " + fileSuffixPostfix);
						
						if (fileSuffixPrefix.equals("save") && fileSuffixPostfix.equals("dat")) {
							StateInfo state = new StateInfo();
							state.gamePath = gamePath;
							state.statePath = f.getAbsolutePath();
							state.pngPath = f.getAbsolutePath() + ".png";
							
							File filePng = new File(state.pngPath);
							if (filePng.exists()) {
								Date filePngDate = new Date(filePng.lastModified());
								Date slotSavDate = new Date(new File(state.statePath).lastModified());
								
								if (filePngDate.before(slotSavDate)) {
									// decodeFile returns null when the ".bmp" is missing or
									// unreadable. saveBitmapToFile then catches the
									// NullPointerException and returns false, so no new preview is
									// written.
									Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath()+".bmp");
									saveBitmapToFile(b, f.getAbsolutePath()+".png");	
								} 
							} else {
								Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath()+".bmp");
								saveBitmapToFile(b, f.getAbsolutePath()+".png");
							}
							
							state.date = getFileLastDate(f);
							state.slot = Integer.valueOf(fileName.substring(4, 5));
							
							Log.e("ONS", "slot: " + fileName.substring(4, 5));
	        				
							stateInfo.add(state);
							Log.e("ONS", "statePate: " + state.statePath);
						}
					}
				}
			} 
		}

		return stateInfo;
	}

	/**
	 * Applies the same file rule and preview refresh as getONSGameState to each folder under
	 * "<root>/ONS". The game path is "<root>/ONS/<game>/<game>.zip", with no existence check. A
	 * second pass over defaultRomPath runs when the roots differ.
	 */
	private static ArrayList<StateInfo> getONSAllState(Context ctx) {
        xjRomPath=getXjRomPath(ctx);
		String gameONSDir = xjRomPath + "/" + ONS_DIR;
		String statePath;
		ArrayList<StateInfo> stateInfo = new ArrayList<StateInfo>();
		File fileONSDir = new File(gameONSDir);

		if (fileONSDir != null && fileONSDir.exists() && fileONSDir.list() != null) {
			String[] arrONSGame = fileONSDir.list();
			for (String game : arrONSGame) {
				statePath = gameONSDir + "/" + game ;
				File file = new File(statePath);

				if (file != null && file.exists() && file.listFiles() != null) {
					for (File f : file.listFiles()) {
						String fileName = f.getName();
						if (fileName.length() >= 9) {
							String fileSuffixPrefix = fileName.substring(0, 4);
							String fileSuffixPostfix = fileName.substring(fileName.lastIndexOf('.') + 1);
							if (f.isFile() && fileSuffixPrefix.equals("save") && fileSuffixPostfix.equals("dat")) {
								StateInfo state = new StateInfo();
								state.gamePath = xjRomPath+"/"+ONS_DIR+"/"+game+"/"+game+".zip";
								
								state.statePath = f.getAbsolutePath();
								state.pngPath = f.getAbsolutePath() + ".png";
								
								File filePng = new File(state.pngPath);
								if (filePng.exists()) {
									Date filePngDate = new Date(filePng.lastModified());
									Date slotSavDate = new Date(new File(state.statePath).lastModified());
									
									if (filePngDate.before(slotSavDate)) {
										Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath()+".bmp");
										saveBitmapToFile(b, f.getAbsolutePath()+".png");	
									} 
								} else {
									Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath()+".bmp");
									saveBitmapToFile(b, f.getAbsolutePath()+".png");
								}
								
								state.date = getFileLastDate(f);
								state.slot = Integer.valueOf(fileName.substring(4, 5));
								stateInfo.add(state);
							}
						}
					}
				}
			}
		}

        if (!xjRomPath.equals(defaultRomPath)) {
        	gameONSDir = defaultRomPath + "/" + ONS_DIR;
    		fileONSDir = new File(gameONSDir);
    		if (fileONSDir != null && fileONSDir.exists()) {
    			String[] arrONSGame = fileONSDir.list();
    			for (String game : arrONSGame) {
    				statePath = gameONSDir + "/" + game ;
    				File file = new File(statePath);

    				if (file != null && file.exists() && file.listFiles() != null) {
    					for (File f : file.listFiles()) {
    						String fileName = f.getName();
    						if (fileName.length() >= 9) {
    							String fileSuffixPrefix = fileName.substring(0, 4);
    							String fileSuffixPostfix = fileName.substring(fileName.lastIndexOf('.') + 1);
    							if (f.isFile() && fileSuffixPrefix.equals("save") && fileSuffixPostfix.equals("dat")) {
    								StateInfo state = new StateInfo();

    								state.gamePath = defaultRomPath+"/"+ONS_DIR+"/"+game+"/"+game+".zip";
    								
    								state.statePath = f.getAbsolutePath();
    								state.pngPath = f.getAbsolutePath() + ".png";
    								
    								File filePng = new File(state.pngPath);
    								if (filePng.exists()) {
    									Date filePngDate = new Date(filePng.lastModified());
    									Date slotSavDate = new Date(new File(state.statePath).lastModified());
    									
    									if (filePngDate.before(slotSavDate)) {
    										Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath()+".bmp");
    										saveBitmapToFile(b, f.getAbsolutePath()+".png");	
    									} 
    								} else {
    									Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath()+".bmp");
    									saveBitmapToFile(b, f.getAbsolutePath()+".png");
    								}
    								
    								state.date = getFileLastDate(f);
    								state.slot = Integer.valueOf(fileName.substring(4, 5));
    								stateInfo.add(state);
    							}
    						}
    					}
    				}
    			}
    		}
        }
		return stateInfo;
	}
	
	/**
	 * Lists NDS states named "<rom>_<d>.dss" in the NDS savestates folder. The ROM name is the
	 * text before the last underscore, and the slot is the single character after it:
	 * "poke_mon_2.dss" gives ROM "poke_mon" and slot 2. Only slots 0-8 are kept, so the "_9" file
	 * that loadstatesNDS and copyNDSstate write is never listed. Each accepted state gets its
	 * preview through getNDSSlotPngPath, which may write a PNG.
	 */
	private static ArrayList<StateInfo> getNDSAllState(Context ctx) {
        xjRomPath=getXjRomPath(ctx);
        String statePath = getStorageDir(ctx) + "/DraSticCN/savestates/";
		File file = new File(statePath);
		ArrayList<StateInfo> stateInfo = new ArrayList<StateInfo>();
		if (file != null && file.exists()) {
			for (File f : file.listFiles()) {
				String fileName = f.getName();
				String fileSuffix = fileName.substring(fileName.lastIndexOf('.') + 1);
				Log.e("test",fileSuffix );
				if (f.isFile() && fileSuffix.equals("dss") && fileName.contains("_")){
					String romname_noext = getNameNoExt(fileName).substring(0,getNameNoExt(fileName).lastIndexOf("_"));
					
					StateInfo state = new StateInfo();
					try {
						// A non-digit after the underscore makes valueOf throw; the file is logged
						// and skipped.
						state.slot = Integer.valueOf(fileName.substring(fileName.lastIndexOf('_')+1,fileName.lastIndexOf('_')+2));						
					} catch (Exception e) {
						Log.e("dvc", "Error savestates file!");
						continue;
					}
					
					if(state.slot <= 8){
						File tmp = new File(xjRomPath+"/"+"NDS"+"/"+romname_noext+"/"+romname_noext+".nds");
						if(tmp != null && tmp.exists()) {
							state.gamePath = xjRomPath+"/"+"NDS"+"/"+romname_noext+"/"+romname_noext+".nds";
						} else {
							state.gamePath = defaultRomPath+"/"+"NDS"+"/"+romname_noext+"/"+romname_noext+".nds";
						}
						
						state.statePath = f.getAbsolutePath();
						state.pngPath = getNDSSlotPngPath(state.statePath);
						state.date = getFileLastDate(f);
						
							stateInfo.add(state);							
					}
				}
					
			}
		}
		return stateInfo;
	}    
	
	/**
	 * Keeps the states whose ROM name is this ROM's name, so "zelda" does not pick up the states
	 * of "zelda2".
	 */
	private static ArrayList<StateInfo> getNDSGameState(Context ctx, String gamepath){
		String romname_noext = getNameNoExt(gamepath);
		ArrayList<StateInfo> stateInfo = new ArrayList<StateInfo>();
		
		// Each call rescans the whole savestate folder, including the preview refresh, and only
		// then filters.
		ArrayList<StateInfo> allNDSstate = getNDSAllState(ctx);
		
		for (StateInfo game : allNDSstate) {
			 if (romname_noext.equals(getNameNoExt(game.gamePath))){
				  stateInfo.add(game);
			 }
		}
		
		return stateInfo;
	}
	
	/**
	 * Returns the last state of this ROM with the given slot, or a fresh StateInfo with default
	 * fields when none matches.
	 */
	private static StateInfo getNDSSlotState(Context ctx, String gamepath, int slot){
		StateInfo stateInfo = new StateInfo();
		ArrayList<StateInfo> allstate = getNDSGameState(ctx, gamepath);
		

		for (StateInfo game : allstate) {
			 if (game.slot == slot){
				 stateInfo = game;
			 }
		}
		
		return stateInfo;
	}
	
	/**
	 * Returns the PNG path beside an NDS state, creating or refreshing the file when it is missing
	 * or older than the state. The renaming uses replaceAll, whose pattern is a regex, so '.'
	 * matches any character and every match is replaced; "game_1.dss" gives "game_1.png". The same
	 * path is returned whether or not a PNG could be written.
	 */
	private static String getNDSSlotPngPath(String slotpath){
		String pngpath = slotpath.replaceAll(".dss", ".png");
		pngpath = pngpath.replaceAll(".DSS", ".png");
		
		File pngfile = new File(pngpath);
		if(pngfile.exists()){
			Date pngdate=new Date(pngfile.lastModified());
			Date slotdate=new Date(new File(slotpath).lastModified());
			
			// An older preview falls through to regeneration; a newer or equally old one is
			// returned as is.
			if(pngdate.before(slotdate)){
			}
			else{
				 return pngpath;
			}
		}		
		
		// the screenshot is stored zlib-compressed at offset 68, its length at offset 64
		try {
			// 256 * 384 * 2 = 196608 bytes, one RGB565 image of the size of the bitmap created
			// below. Its length is passed to ZLibUtils.decompress, and the decompressed array then
			// replaces it.
			byte[] bufs = new byte[256*384*2];
			RandomAccessFile file = new RandomAccessFile(slotpath, "r");
			byte[] out;
			try {
			
			file.seek(64);
			byte[] buf = new byte[4];
			file.read(buf);
			
			// Little-endian 32-bit length: the bytes 10 27 00 00 give 0x2710 = 10000.
			int len = (buf[0] & 0xff)|(buf[1] & 0xff) << 8| (buf[2] & 0xff) << 16|(buf[3] & 0xff) << 24;
			
			file.seek(68);
			byte[] data = new byte[len];
			file.read(data,0,len);
			
			
			out = ZLibUtils.decompress(data, bufs.length);
			} finally {
				file.close();
			}
			
			bufs = out;
			out = null;
			
			Bitmap screenshot = Bitmap.createBitmap(256, 384, Bitmap.Config.RGB_565);
			ByteBuffer bb = null;
			
			if (bb == null) {
				// bb is always null here, so each call allocates its own direct buffer, unlike the
				// shared one in getPsSlotState.
				bb = ByteBuffer.allocateDirect(256*384*2);
			}

			bb.clear();
			// copyPixelsFromBuffer needs at least 196608 bytes remaining after the flip. A shorter
			// image makes it throw, the catch below prints the trace, and no PNG is written.
			bb.put(bgr565_to_rgb565(bufs, bufs.length));
			bb.flip();
			screenshot.copyPixelsFromBuffer(bb);
			saveBitmapToFile(screenshot,pngpath);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return pngpath;
	}
	
	// reads the game code from a GBK-encoded text file, joining all lines
	private static String getPSGameCode(String filePath) {
	    // Returns "none" when the path is not a file and "error" when reading fails. Otherwise
	    // line breaks are dropped entirely, so "AB" and "C" on two lines give "ABC". Neither
	    // marker is empty, so the empty check in getPSGameName only skips empty files.
	    String encoding="GBK";
	    String lineTxt = "";
	    
	    try {
	        File file = new File(filePath);
	        if (file.isFile() && file.exists()) { //判断文件是否存在
	            InputStreamReader read = new InputStreamReader(
	            new FileInputStream(file), encoding);//考虑到编码格式
	            try {
	            BufferedReader bufferedReader = new BufferedReader(read);
	            String temp;
	            while ((temp = bufferedReader.readLine()) != null) {
	            	lineTxt += temp;
	            }
	            } finally {
	            	read.close();
	            }
	        } else {
	            System.out.println("找不到指定的文件");
	            lineTxt = "none";
	        }
	    } catch (Exception e) {
	        System.out.println("读取文件内容出错");
	        lineTxt = "error";
	        e.printStackTrace();
	    }
	    Log.e("PS_CODE", lineTxt);
	    return lineTxt;
		
	}
	
	/**
	 * Maps a PS state stem back to a ROM name by reading each ".txt" in the PS state folder as a
	 * code. For a ".txt" name longer than 15 characters, the code's last character is cut and the
	 * stem only has to start with the rest; for shorter names the stem must equal the code.
	 * Returns the ".txt" name without extension, such as "crash.bin" for "crash.bin.txt", or null.
	 * The folder is listed unchecked, but its only caller, getPSAllState, has already checked that
	 * it exists.
	 */
	private static String getPSGameName(Context ctx, String statesname){
		String statePath = getStorageDir(ctx) + "/epsxe/sstates/";
		File file = new File(statePath);
		String gamename = null;

			
			for (File f : file.listFiles()) {
				 String fileName = f.getName();
				 String fileSuffix = fileName.substring(fileName.lastIndexOf('.') + 1);	
				 Log.e("test",fileSuffix );
				 if(fileSuffix.endsWith("txt")){
					 String codeName = getPSGameCode(statePath + fileName);
					 if(codeName == null || codeName.length() == 0){
						 continue;
					 }
					 else{
						 if(fileName.length() > 15){
							 codeName = codeName.substring(0,codeName.length()-1);
							 if(statesname.startsWith(codeName)){
								gamename = getNameNoExt(fileName);
								break;
							 }
						 }
						 else{
							 if(statesname.equals(codeName)){
								 gamename = getNameNoExt(fileName);
								break;
							 }
							 
						 }
					 }
				 }
			}
		
			return gamename;		
	}
	
	/**
	 * Lists non-empty PS states in the PS state folder whose extension is "000" to "004", and that
	 * number is the slot. The stem is the game code, which getPSGameName turns into a ROM file
	 * name like "crash.bin", giving "<root>/PS/crash/crash.bin" with the folder cut at the first
	 * dot. When no ".txt" matches, the state's own name stands in, so "CODE.001" gives the folder
	 * "CODE". Game paths fall back to defaultRomPath when the file is missing under the configured
	 * root.
	 */
	private static ArrayList<StateInfo> getPSAllState(Context ctx) {
        xjRomPath=getXjRomPath(ctx);
		ArrayList<StateInfo> stateInfo = new ArrayList<StateInfo>();
		String statePath = getStorageDir(ctx) + "/epsxe/sstates/";
		File file = new File(statePath);

		if (file != null && file.exists()) {
			for (File f : file.listFiles()) {
				String slotpath = f.getName();
				String fileSuffix = slotpath.substring(slotpath.lastIndexOf('.') + 1);	
				Log.e("test",fileSuffix );
				if (f.isFile() && f.length() != 0){	
					if (fileSuffix.equals("000") || fileSuffix.equals("001") || fileSuffix.equals("002") || fileSuffix.equals("003") || fileSuffix.equals("004")){						
						 int slot = Integer.valueOf(fileSuffix);
					     
						//游戏名称
						String slotname_noext = getNameNoExt(slotpath);
						String romname = getPSGameName(ctx, slotname_noext);
						if(romname == null){
							romname = f.getName();
						}
						Log.e("romname", romname);
						
						String gamePath = xjRomPath+"/"+PS_DIR+"/"+romname.substring(0, romname.indexOf("."))+"/"+romname;
						Log.e("gamePath", gamePath);
						StateInfo state = new StateInfo();
						// getPsSlotState rebuilds the same state path from the stem and slot,
						// "CODE" slot 1 giving "CODE.001", and refreshes the preview.
						state = getPsSlotState(ctx, slotname_noext, slot);
						File tmp = new File(gamePath);
						if(tmp != null && tmp.exists()) {
							state.gamePath = gamePath;
						} else {
							state.gamePath = defaultRomPath+"/"+ PS_DIR + "/" +romname.substring(0, romname.indexOf("."))+"/"+romname;
						}	
						state.date = getFileLastDate(f);

						stateInfo.add(state);
									
					}					
				}
			}
		}
		
		return stateInfo;
	}
	
	/**
	 * Filters getPSAllState with a substring test on the game path: ROM "crash" keeps
	 * ".../crash/crash.bin" and also any path that contains "crash" elsewhere.
	 */
	private static ArrayList<StateInfo> getPSGameState(Context ctx, String gamePath){
		String romname_noext = getNameNoExt(gamePath);
		ArrayList<StateInfo> stateInfo = new ArrayList<StateInfo>();
		
		ArrayList<StateInfo> allPSstate = getPSAllState(ctx);
		
		for(StateInfo game : allPSstate){
			if(game.gamePath.indexOf(romname_noext) != -1){
				stateInfo.add(game);
			}
		}
		
		return stateInfo;
	}
	
	/**
	 * Slot 3 gives "<code>.003"; slot 5 gives ".005", the file copyPSstate writes.
	 */
	private static String getPsStateName(String romName, int slot) {
		return romName + ".00" + slot;
	}
	/**
	 * Copies statePath over "<code>.005" in the PS state folder. The code is read from the first
	 * ".txt" whose name starts with the ROM name. Extension 005 is outside the 000-004 range that
	 * getPSAllState lists, so the copy never shows up as a state. Returns false when no ".txt"
	 * matches, the source does not exist or the copy fails.
	 */
	public static boolean copyPSstate(Context ctx, String gamePath, String statePath){
		String psTxtPath = null;
		boolean ret;
		String psStateDir = getStorageDir(ctx) + "/epsxe/sstates/";
		String romName = getNameNoExt(gamePath);

		File root = new File(psStateDir);
		if (root != null && root.isDirectory()) {
			for (File f : root.listFiles()) {
				String fileName = f.getName();
				if (fileName.endsWith(".txt") && fileName.startsWith(romName)) {
					psTxtPath = f.getAbsolutePath();
					break;
				}
			}
		}
		
		if (psTxtPath != null) {
			String psGameCode = getPSGameCode(psTxtPath);
			
			String tempstates = getStorageDir(ctx) + "/epsxe/sstates/"+ psGameCode +".005";
			File tempstatesfile = new File(tempstates);
			File root2 = new File(statePath);
			if(root2 != null && root2.exists()){
				if(tempstatesfile.exists()){
					// An existing target is deleted before copying; FileOutputStream would
					// truncate it anyway.
					tempstatesfile.delete();
				}

				ret = CopySdcardFile(statePath, tempstates);
				return ret;
			}
			else
				return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Builds "<PS state folder>/<code>.00<slot>" and its ".png". The PNG is regenerated from the
	 * "<state>.pic" file when it is missing or older than the state. Failures such as a missing
	 * ".pic" are caught and only their message is printed, and the returned paths are the same
	 * either way.
	 */
	private static StateInfo getPsSlotState(Context ctx, String gamecode, int slot){
		String statePath = getStorageDir(ctx) + "/epsxe/sstates/";
		StateInfo stateinfo = new StateInfo();
		stateinfo.statePath = statePath + getPsStateName(gamecode, slot);
		stateinfo.pngPath = stateinfo.statePath + ".png";
		stateinfo.slot = slot;
		
		boolean psstaPngPathIsOld = false;
		File block = new File(stateinfo.pngPath);
		if(block.exists()){
			Date pngdate=new Date(block.lastModified());
			Date slotdate=new Date(new File(stateinfo.statePath).lastModified());
			
			if(pngdate.before(slotdate)){
				psstaPngPathIsOld = true;
			}
		}
		
		if (!block.exists() || psstaPngPathIsOld) {
			String psStateSlotPicPath = stateinfo.statePath + ".pic";

			try {
				File f = new File(psStateSlotPicPath);
				// The ".pic" holds raw 3-byte pixels, and 128 * 96 * 3 = 36864 bytes fill the
				// 128x96 preview. A shorter file leaves the rest black; a longer one overruns
				// buf565 and ends in the catch.
				int len = (int) f.length();
				byte[] buf = new byte[len];
				FileInputStream fin = new FileInputStream(f);
				fin.read(buf);
				fin.close();

				byte[] buf565 = new byte[128 * 96 * 2];

				// convert 24-bit pixels to RGB565
				int i = 0;
				for (int y = 0; y < (len / 3); y++) {
					// Packs the R, G and B bytes into one little-endian RGB565 pixel. The high
					// byte takes red's top 5 bits and green's top 3; the low byte takes green's
					// next 3 and blue's top 5. Red (FF,00,00) gives the bytes 00 F8, that is
					// 0xF800, and white gives 0xFFFF.
					buf565[i] = (byte) ((buf[2 + y * 3] & 0xF8) >> 3 | (buf[1 + y * 3] & 0x1C) << 3);
					buf565[i + 1] = (byte) ((buf[1 + y * 3] & 0xE0) >> 5 | (buf[0 + y * 3] & 0xF8));

					i += 2;
				}

				Bitmap screenshot = Bitmap.createBitmap(128, 96, Bitmap.Config.RGB_565);

				if (byteBuffer == null) {
					byteBuffer = ByteBuffer.allocateDirect(128 * 96 * 2);
				}

				((Buffer) byteBuffer).clear();
				// The clear and flip around this put are cast to Buffer so they bind to Buffer's
				// own methods rather than the covariant ByteBuffer overrides added in Java 9.
				// After the flip the position is 0 and the limit is 24576, the byte count
				// copyPixelsFromBuffer needs for a 128x96 RGB565 image.
				byteBuffer.put(buf565);
				((Buffer) byteBuffer).flip();
				screenshot.copyPixelsFromBuffer(byteBuffer);

				saveBitmapToFile(screenshot, stateinfo.pngPath);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		
		return stateinfo;
	}
	
	/**
	 * Swaps ".zip" for ".iso" anywhere in the path, then lists ".ppst" files in the PSP state
	 * folder whose names contain the ROM name anywhere. The slot is the text between the last '_'
	 * and the last '.', so "ff_2.ppst" gives 2. The stored game path is the ".iso" form.
	 */
	private static ArrayList<StateInfo> getPSPGameState(Context ctx, String gamePath) {
		String s = gamePath.replace(".zip", ".iso");
		String romName = getNameNoExt(s);
		String statePath = getStorageDir(ctx) + "/PSP/GARRANIX_STATE/";

		ArrayList<StateInfo> stateInfo = new ArrayList<StateInfo>();

		File root = new File(statePath);
		if (root != null && root.exists()) {
			for (File f : root.listFiles()) {
				String fileName = f.getName();
				String fileSuffix = fileName.substring(fileName.lastIndexOf('.') + 1);
				if (fileSuffix.equals("ppst") && fileName.contains(romName)) {
					StateInfo state = new StateInfo();
					state.gamePath = s;
					state.statePath = f.getAbsolutePath();
					state.pngPath =  f.getParent()+"/"+fileName.replace(".ppst", ".png");
					state.date = getFileLastDate(f);

					int slotStartIndex = 0;
					int slotEndIndex = 0;

					slotStartIndex = fileName.lastIndexOf('_');
					slotEndIndex = fileName.lastIndexOf('.');

					if ((slotStartIndex == -1) || (slotEndIndex == -1)) {
						continue;
					}

					state.slot = Integer.valueOf(fileName.substring(slotStartIndex + 1, slotEndIndex));

					stateInfo.add(state);
					Log.e("test","path:"+state.gamePath+" statepath:"+state.getStatePath()+" pngpath:"+state.getPngPath()+" date:"+state.date+" slot:"+state.slot);
				}
			}
		}

		return stateInfo;
	}

	/**
	 * Lists "<rom>_<slot>.ppst" files in the PSP state folder and splits each stem at its last
	 * underscore: "final_fantasy_3.ppst" gives ROM "final_fantasy" and slot 3. A non-numeric slot
	 * makes parseInt throw, and the catch logs it and skips the file. The game path is
	 * "<root>/PSP/<rom>/<rom>.iso", under defaultRomPath when it is missing under the configured
	 * root.
	 */
	private static ArrayList<StateInfo> getPSPAllState(Context ctx) {
        xjRomPath=getXjRomPath(ctx);
		String gamePSPDir = xjRomPath + "/" + PSP_DIR;
		String statePath = getStorageDir(ctx) + "/PSP/GARRANIX_STATE/";
		File file = new File(statePath);

		ArrayList<StateInfo> stateInfo = new ArrayList<StateInfo>();

		if (file != null && file.exists()) {
			for (File f : file.listFiles()) {
				String fileName = f.getName();
				String fileNameNoExt = getNameNoExt(fileName);
				String fileSuffix = fileName.substring(fileName.lastIndexOf('.') + 1);
				int state_index = fileNameNoExt.lastIndexOf('_');
				// state_index > 0 requires at least one character before the underscore.
				if (f.isFile() && fileSuffix.equals("ppst") && state_index > 0) {
					String p = fileNameNoExt.substring(state_index + 1);
					String romName = fileNameNoExt.substring(0, state_index);
					if (p == null)
							continue;
					int s;
					try {
						s = Integer.parseInt(p);
						Log.e("test","tart filename:"+f.getName());
						StateInfo state = new StateInfo();
						File tmp = new File(gamePSPDir + "/" + romName+"/"+romName+".iso");
						if(tmp != null && tmp.exists()) {						
							state.gamePath = gamePSPDir + "/" + romName+"/"+romName+".iso";
						} else {
							state.gamePath = defaultRomPath+"/"+ PSP_DIR + "/" + romName + "/" + romName + ".iso";
						}
						state.statePath = f.getAbsolutePath();
						state.pngPath = f.getParent()+"/"+fileNameNoExt+".png";
						state.date = getFileLastDate(f);		
						
						int slotStartIndex = 0;
						int slotEndIndex = 0;

						slotStartIndex = fileName.lastIndexOf('_');
						slotEndIndex = fileName.lastIndexOf('.');

						if ((slotStartIndex == -1) || (slotEndIndex == -1) || (slotStartIndex == slotEndIndex)) {
							continue;
						}

						state.slot = s;

						stateInfo.add(state);
						Log.e("test","path:"+state.gamePath+" statepath:"+state.getStatePath()+" pngpath:"+state.getPngPath()+" date:"+state.date+" slot:"+state.slot);						
					} catch (Exception e){
						Log.e("getPSPAllState", e.toString());
					}
				}
			}
		}

		return stateInfo;
	}
	
	/**
	 * Uses the file name up to its first dot as the game folder, so the name must contain a dot:
	 * "/x/dino.zip" slot 2 gives "<root>/<MAMEADV_DIR>/sta/dino/2.sta" and the preview
	 * "2.sta.png".
	 */
	private static StateInfo getMAMEADVSlotState(Context ctx, String gamePath, int slot) {
		xjRomPath = getXjRomPath(ctx);
		String gamename = new File(gamePath).getName().substring(0, new File(gamePath).getName().indexOf("."));
		String statePath = xjRomPath + "/" + MAMEADV_DIR + "/sta/" + gamename + "/" + slot + ".sta";

		StateInfo stateinfo = new StateInfo();
		stateinfo.gamePath = gamePath;
		stateinfo.statePath = statePath;
		stateinfo.pngPath = statePath + ".png";
		stateinfo.slot = slot;

		return stateinfo;
	}

	/**
	 * Lists "<root>/<MAMEADV_DIR>/sta/<game>/" for names whose text from the third character on is
	 * "sta". That means any five-character name ending in "sta", such as "4.sta". The slot is the
	 * first character, and slot 9 is left out.
	 */
	private static ArrayList<StateInfo> getMAMEADVGameState(Context ctx, String gamePath) {
		xjRomPath = getXjRomPath(ctx);
		String gamename = new File(gamePath).getName().substring(0, new File(gamePath).getName().indexOf("."));
		String statePath = xjRomPath + "/" + MAMEADV_DIR + "/sta/" + gamename + "/";

		ArrayList<StateInfo> stateInfo = new ArrayList<StateInfo>();

		File root = new File(statePath);
		if (root != null && root.exists()) {
			for (File f : root.listFiles()) {
				String fileName = f.getName();
				String fileSuffix = fileName.substring(2);
				if (fileSuffix.equals("sta")) {
					StateInfo state = new StateInfo();
					state.gamePath = gamePath;
					state.statePath = f.getAbsolutePath();
					state.pngPath = state.statePath + ".png";
					state.date = getFileLastDate(f);

					state.slot = Integer.valueOf(fileName.substring(0, 1));
					
					if(state.slot != 9){
						stateInfo.add(state);
						Log.e("test","path:"+state.gamePath+" statepath:"+state.getStatePath()+" pngpath:"+state.getPngPath()+" date:"+state.date+" slot:"+state.slot);
					}
				}
			}
		}

		return stateInfo;
	}

	/**
	 * Each directory under sta is one game. Only files named one character plus ".sta" pass the
	 * substring(2) test, so slots run 0-9, and slot 9 is left out. The ROM path swaps the "sta"
	 * directory for "roms", so ".../sta/dino.zip" becomes ".../roms/dino.zip".
	 */
	private static ArrayList<StateInfo> getMAMEADVAllState(Context ctx) {
		xjRomPath = getXjRomPath(ctx);
		String statePath = xjRomPath + "/" + MAMEADV_DIR + "/sta/";
		File root = new File(statePath);

		ArrayList<StateInfo> stateInfo = new ArrayList<StateInfo>();

		if (root != null && root.exists()) {
			for (File dir : root.listFiles()) {
				String dirName = dir.getName();
				File d = new File(dir.getAbsolutePath());
				String fileSuffix;

				for (File f : d.listFiles()) {
					fileSuffix = f.getName().substring(2);
					if (fileSuffix.equals("sta")) {
						StateInfo state = new StateInfo();
						state.gamePath = statePath + dirName + ".zip";
						state.gamePath = xjRomPath + "/" + MAMEADV_DIR + "/roms/" + dirName + ".zip";
						state.statePath = f.getAbsolutePath();
						state.pngPath = state.statePath + ".png";
						state.date = getFileLastDate(f);

						int slotEndIndex = 0;
						int slotStartIndex = 0;

						slotEndIndex = f.getName().lastIndexOf('.');
						slotStartIndex = slotEndIndex - 1;

						// A five-character name without a dot, such as "ABsta", passes the suffix
						// test but is skipped here. For "4.sta" the dot is at index 1, so the slot
						// text is "4".
						if ((slotStartIndex == -2) || (slotEndIndex == -1)) {
							continue;
						}
						state.slot = Integer.valueOf(f.getName().substring(slotStartIndex, slotEndIndex));
						
						if(state.slot != 9){
							stateInfo.add(state);
							Log.e("test","path:"+state.gamePath+" statepath:"+state.getStatePath()+" pngpath:"+state.getPngPath()+" date:"+state.date+" slot:"+state.slot);
						}						
					}
				}
			}
		}

		return stateInfo;
	}

	/**
	 * Swaps the 5-bit fields at the top and bottom of each little-endian 16-bit pixel and keeps
	 * the 6-bit middle field. The bytes 1F 00 (0x001F) become 00 F8 (0xF800). len must be even,
	 * because each step reads two bytes.
	 */
	private static byte[] bgr565_to_rgb565(byte[] bufs, int len) {

		byte[] newbufs = new byte[len];

		for (int x = 0; x < len; x += 2) {
			int data =(bufs[x] & 0xff)|((bufs[x + 1] & 0xff) << 8);

			int r = (data & 0xF800) >> 11;
			int b = (data & 0x001F) << 11;

			data = (data & 0x07E0) | r | b;

			newbufs[x] = (byte) ((data) & 0xff);
			newbufs[x + 1] = (byte) ((data & 0xff00) >> 8);
		}

		return newbufs;
	}

	/**
	 * Copies the chosen slot's file over the same name with "9" after the last underscore, so
	 * "poke_2.dss" becomes "poke_9.dss". Only existing states in slots 0-8 are copied. Returns the
	 * result of CopySdcardFile, or false when nothing was copied. The replacement assumes a single
	 * slot character after the underscore, as getNDSAllState requires.
	 */
	public static boolean loadstatesNDS(Context ctx, String gamepath, int slot){
		boolean result = false;
		String states = getNDSSlotState(ctx, gamepath, slot).statePath;
		
		String tempstates = states.substring(0, states.lastIndexOf('_')) + "_9" + states.substring(states.lastIndexOf('_') + 2);
		File tempstatesfile = new File(tempstates);
		File root = new File(states);
		if(root.exists() && slot <= 8){
			if(tempstatesfile.exists()){
				tempstatesfile.delete();
			}
			
			result = CopySdcardFile(states, tempstates);
		}
		
		return result;
	}
	
	/**
	 * Copies any state file to "<rom>_9.dss" in the NDS savestates folder, the slot that
	 * getNDSAllState leaves out, replacing any earlier copy. Returns false when the source does
	 * not exist or the copy fails.
	 */
	public static boolean copyNDSstate(Context ctx, String gamePath, String statePath){
		boolean result = false;
		String romname_noext = getNameNoExt(gamePath);
		
		String tempstates = getStorageDir(ctx) + "/DraSticCN/savestates/" + romname_noext + "_9.dss";
		File tempstatesfile = new File(tempstates);
		File root = new File(statePath);
		if(root !=null && root.exists()){		
			if(tempstatesfile.exists()){
				tempstatesfile.delete();
			}
			
			result = CopySdcardFile(statePath, tempstates);
		}
		
		return result;
	}
	
	/**
	 * Streams fromFile into toFile through a 1024-byte buffer, creating or truncating the target.
	 * Returns false on any exception, such as a missing source or an unwritable target. Both
	 * streams close in finally blocks, and a copy that fails midway leaves a partial target.
	 */
	public static boolean CopySdcardFile(String fromFile, String toFile) {
		try {
			InputStream fosfrom = new FileInputStream(fromFile);
			try {
				OutputStream fosto = new FileOutputStream(toFile);
				try {
					byte bt[] = new byte[1024];
					int c;
					// read returns -1 at end of stream, and with a non-empty buffer it never
					// returns 0.
					while ((c = fosfrom.read(bt)) > 0) {
						fosto.write(bt, 0, c);
					}
				} finally {
					fosto.close();
				}
			} finally {
				fosfrom.close();
			}
			return true;

		} catch (Exception ex) {
			return false;
		}
	}	
    
    /**
     * Probes "<path without extension>.sav.<i>" for i from 0 to 511 and lists each file that
     * exists, with the preview "<state>.png".
     */
    private static ArrayList<StateInfo> getWscGameState(Context ctx, String gamepath) {
        String gamePathNoExt = getPathNoExt(gamepath);
        ArrayList<StateInfo> stateInfo = new ArrayList<StateInfo>();
        for (int i = 0; i < MAX_EMUX_SLOT_NUMBER; i++) {
            String statePath = gamePathNoExt + ".sav." + i;
            File f = new File(statePath);
            if (f != null && f.exists()) {
                StateInfo state = new StateInfo();
                state.gamePath = gamepath;
                state.statePath = statePath;
                state.pngPath = statePath + ".png";
                state.date = getFileLastDate(f);
                state.slot = i;
                stateInfo.add(state);
            } 
        }

        return stateInfo;
    }

    /**
     * "/r/WSC/game/game.wsc" slot 1 gives "/r/WSC/game/game.sav.1" and "game.sav.1.png".
     */
    private static StateInfo getWscSlotState(Context ctx, String gamePath, int slot) {
        String gamePathNoExt = getPathNoExt(gamePath);

        String statePath = gamePathNoExt + ".sav." + slot;

        StateInfo stateinfo = new StateInfo();
        stateinfo.gamePath = gamePath;
        stateinfo.statePath = statePath;
        stateinfo.pngPath = statePath + ".png";
        stateinfo.slot = slot;

        return stateinfo;
    }
    
    /**
     * In each game folder under "<root>/WSC", every file with an all-digit last extension is a
     * state, with that number as its slot. The name loses two extensions, "game.sav.1" to
     * "game.sav" to "game", and the game path becomes "<root>/WSC/game.zip" directly under the
     * type folder. A second pass over defaultRomPath runs when the roots differ.
     */
    private static ArrayList<StateInfo> getWscAllState(Context ctx) {
        xjRomPath=getXjRomPath(ctx);
        File root = new File(xjRomPath + "/"+ WSC_DIR);
        ArrayList<StateInfo> stateInfo = new ArrayList<StateInfo>();

        if(root != null && root.listFiles() != null){
            for (File fs : root.listFiles()) {
                if(!fs.isDirectory() || fs.isHidden() || fs.listFiles() == null)
                    continue;

                for (File ff : fs.listFiles()) {
                    String fileName = ff.getName();
                    String fileSuffix = fileName.substring(fileName.lastIndexOf('.') + 1);
                    if (ff.isFile() && isNumeric(fileSuffix)) {
                        StateInfo state = new StateInfo();
                        fileName = getNameNoExt(fileName);
                        state.gamePath = xjRomPath+"/WSC/" + getNameNoExt(fileName) + ".zip";
                        state.statePath = ff.getAbsolutePath();
                        state.pngPath = ff.getAbsolutePath()+".png";
                        state.date = getFileLastDate(ff);
                        state.slot = Integer.valueOf(fileSuffix);
                        stateInfo.add(state);

                    }
                }
            }
        }
        
        if (!xjRomPath.equals(defaultRomPath)) {
            root = new File(defaultRomPath + "/"+ WSC_DIR);
            if(root != null && root.listFiles() != null){
                for (File fs : root.listFiles()) {
                    if(!fs.isDirectory() || fs.isHidden() || fs.listFiles() == null)
                        continue;

                    for (File ff : fs.listFiles()) {
                        String fileName = ff.getName();
                        String fileSuffix = fileName.substring(fileName.lastIndexOf('.') + 1);
                        if (ff.isFile() && isNumeric(fileSuffix)) {
                            StateInfo state = new StateInfo();
                            fileName = getNameNoExt(fileName);
                            state.gamePath = defaultRomPath+"/WSC/" + getNameNoExt(fileName) + ".zip";
                            state.statePath = ff.getAbsolutePath();
                            state.pngPath = ff.getAbsolutePath()+".png";
                            state.date = getFileLastDate(ff);
                            state.slot = Integer.valueOf(fileSuffix);
                            stateInfo.add(state);

                        }
                    }
                }
            }
        }

        return stateInfo;
    }
    
    /**
     * Builds "<work path>/capture/<rom>_<yyyyMMddHHmmss>.png" without creating the file, so two
     * calls in the same second give the same path. The folder is made with mkdir, which needs the
     * work path to exist already.
     */
    public static String getNewCapturePath(Context context, String gamePath) {
        String xjPath = getXjPath(context);
        String capturePath = xjPath + "/capture/";
        String name = getNameNoExt(gamePath) + "_";
        File root = new File(capturePath);
        if (!root.exists()) {
            root.mkdir();
        }
        Date d = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String capturePng = capturePath + name + sdf.format(d) + ".png"; 
        return capturePng;
    }
}
