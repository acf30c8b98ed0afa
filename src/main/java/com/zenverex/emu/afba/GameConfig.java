/*
 * Holds one game's emulator settings in static fields shared across the process: screen mode,
 * frame skip, six button mappings with their turbo and visibility flags, turbo speed, and a
 * per-ROM favourite flag. loadGameConfig fills the fields from a properties file, falling back to
 * AppConfig defaults key by key, and saveGameConfig writes them back; both act only for GROUP_1.
 * reset deletes an existing settings file and copies defaults from AppConfig. Turbo press state
 * for buttons A to D lives in a private array that changes only while the matching turbo flag is
 * on. Favourite flags are cached in a map filled lazily from favor.ini.
 */
package com.zenverex.emu.afba;

import android.content.Context;

import com.zenverex.emu.common.PropertiesConfig;

import java.io.File;
import java.util.HashMap;

public class GameConfig{
	public static int screenMode = 0;
	public static int frameSkip = 0;

	
	/**
	 * Button mapping values, defaulting to AppConfig; after a load, ekey and fkey are also copied
	 * into AppConfig.keyMapValue slots 10 and 11.
	 */
	public static int akey = 0;
	public static int bkey = 0;
	public static int ckey = 0;
	public static int dkey = 0;
	public static int ekey = 0;
	public static int fkey = 0;
	
	/**
	 * Saved and loaded with the other settings, but reset leaves it unchanged, so it keeps its
	 * previous value.
	 */
	public static int turboSpeed = 0;
	
	public static boolean akeyShow = true;
	public static boolean bkeyShow = true;
	public static boolean ckeyShow = true;
	public static boolean dkeyShow = true;
	public static boolean ekeyShow = true;
	public static boolean fkeyShow = true;
	
	/**
	 * E and F have turbo flags but no entry in turbokeyClicked, so the turbo helpers below ignore
	 * them.
	 */
	public static boolean ekeyTurbo = false;
	public static boolean fkeyTurbo = false;	
	public static boolean akeyTurbo = false;
	public static boolean bkeyTurbo = false;
	public static boolean ckeyTurbo = false;
	public static boolean dkeyTurbo = false;
	
	public static boolean eTurboClicked = false;
	public static boolean fTurboClicked = false;
	
	/**
	 * Slots 0 to 3 stand for key ids 64, 128, 256 and 512. A slot is written only while its turbo
	 * flag is on, so turning a flag off leaves the slot's last value behind; the query still
	 * returns false because it also checks the flag.
	 */
	private static boolean[] turbokeyClicked = {false,false,false,false};
	
	// Key ids 64, 128, 256 and 512 are the A, B, C and D buttons
	public static boolean isTurboKeyEnableAndClicked(int keyid){
		// Both the turbo flag and the latched press must be true; any other id, including E and F,
		// gives false.
		if(keyid == 64){
			return akeyTurbo && turbokeyClicked[0];
		}else if(keyid == 128){
			return bkeyTurbo && turbokeyClicked[1];
		}else if(keyid == 256){
			return ckeyTurbo && turbokeyClicked[2];
		}else if(keyid == 512){
			return dkeyTurbo && turbokeyClicked[3];
		}	
		return false;
	}
	
	/**
	 * Sets the latch directly; nothing happens if the id is unknown or that key's turbo flag is
	 * off.
	 */
	public static void setTurboKeyOn(int keyid, boolean on){
		if(keyid == 64){
			if (akeyTurbo) turbokeyClicked[0] = on;
		}else if(keyid == 128){
			if (bkeyTurbo) turbokeyClicked[1] = on;
		}else if(keyid == 256){
			if (ckeyTurbo) turbokeyClicked[2] = on;
		}else if(keyid == 512){
			if (dkeyTurbo) turbokeyClicked[3] = on;
		}		
	}
	
	/**
	 * Flips the latch on each call, so two presses with akeyTurbo on go false, true, false.
	 */
	public static void setTurboKeyClickIfEnabled(int keyid){
		if(keyid == 64){
			if (akeyTurbo) turbokeyClicked[0] = !turbokeyClicked[0];
		}else if(keyid == 128){
			if (bkeyTurbo) turbokeyClicked[1] = !turbokeyClicked[1];
		}else if(keyid == 256){
			if (ckeyTurbo) turbokeyClicked[2] = !turbokeyClicked[2];
		}else if(keyid == 512){
			if (dkeyTurbo) turbokeyClicked[3] = !turbokeyClicked[3];
		}
	}
	
	
	/**
	 * Load and save act only when mode equals GROUP_1; passing GROUP_2 or any other value makes
	 * them do nothing.
	 */
	public static final int GROUP_1 = 1;
	public static final int GROUP_2 = 2;
	
	/**
	 * Maps a ROM name to the text "true" or "false"; stays null until the first favourite get or
	 * set.
	 */
	static HashMap<String, String> romFavor;	
	
	/**
	 * Set to true by every GROUP_1 load.
	 */
	public static boolean bOldPadStyle = false;
	public static int romOrient = 0;
	
	/**
	 * Returns early without touching any field when no file exists at gamePath, so defaults are
	 * restored only when a saved file was present.
	 */
	public static void reset(Context context, String gamePath){
		File file = new File(gamePath);
		if(!file.exists()){
			return;
		}
		// The result of delete is not checked; the fields are reset even if deletion fails.
		file.delete();
		// Controls
		screenMode = AppConfig.screenMode;
		
		// Reset uses 0 here, while a load with no stored value uses AppConfig.frameSkip.
		frameSkip = 0;
		
		akey = AppConfig.aKeyValue;
		bkey = AppConfig.bKeyValue;
		ckey = AppConfig.cKeyValue;
		dkey = AppConfig.dKeyValue;
		
		ekey = AppConfig.eKeyValue;
		fkey = AppConfig.fKeyValue;
		
		akeyTurbo = AppConfig.aKeyTurbo;
		bkeyTurbo = AppConfig.bKeyTurbo;
		ckeyTurbo = AppConfig.cKeyTurbo;
		dkeyTurbo = AppConfig.dKeyTurbo;		
		
		ekeyTurbo = AppConfig.eKeyTurbo;
		fkeyTurbo = AppConfig.fKeyTurbo;
		
		akeyShow = AppConfig.aKeyShow;
		bkeyShow = AppConfig.bKeyShow;
		ckeyShow = AppConfig.cKeyShow;
		dkeyShow = AppConfig.dKeyShow;
		
		ekeyShow = AppConfig.eKeyShow;
		fkeyShow = AppConfig.fKeyShow;
	}
	
	public static void saveGameConfig(Context context, String gamePath, int mode){
		PropertiesConfig config = new PropertiesConfig(context, gamePath);

		// Booleans are written as "true" or "false" and ints as decimal text, matching the parsing
		// in loadGameConfig.
		if (mode == GROUP_1) {
			// Controls
			config.setProperty("screenMode", String.valueOf(screenMode));
			
			config.setProperty("frameSkip", String.valueOf(frameSkip));
			
			config.setProperty("akey", String.valueOf(akey));
			config.setProperty("bkey", String.valueOf(bkey));
			config.setProperty("ckey", String.valueOf(ckey));
			config.setProperty("dkey", String.valueOf(dkey));
			
			config.setProperty("ekey", String.valueOf(ekey));
			config.setProperty("fkey", String.valueOf(fkey));
			
			config.setProperty("ekeyTurbo", String.valueOf(ekeyTurbo));
			config.setProperty("fkeyTurbo", String.valueOf(fkeyTurbo));
			
			config.setProperty("akeyTurbo", String.valueOf(akeyTurbo));
			config.setProperty("bkeyTurbo", String.valueOf(bkeyTurbo));
			config.setProperty("ckeyTurbo", String.valueOf(ckeyTurbo));
			config.setProperty("dkeyTurbo", String.valueOf(dkeyTurbo));
			
			config.setProperty("ekeyShow", String.valueOf(ekeyShow));
			config.setProperty("fkeyShow", String.valueOf(fkeyShow));
			
			config.setProperty("akeyShow", String.valueOf(akeyShow));
			config.setProperty("bkeyShow", String.valueOf(bkeyShow));
			config.setProperty("ckeyShow", String.valueOf(ckeyShow));
			config.setProperty("dkeyShow", String.valueOf(dkeyShow));
			
			config.setProperty("turboSpeed", String.valueOf(turboSpeed));
		} 
	}

	public static void loadGameConfig(Context context, String path, int mode){
		PropertiesConfig config = new PropertiesConfig(context, path);

		// Each key follows one pattern: a missing key takes the AppConfig default, a present one
		// is parsed. Integer.parseInt throws NumberFormatException on non-numeric text, which ends
		// the load and leaves later fields as they were. Boolean.parseBoolean gives true only for
		// "true" in any case, so "yes" becomes false.
		if (mode == GROUP_1) {
			String retVal = null;
			
			// Controls
			retVal = config.getProperty("screenMode");
			
			if (retVal == null) {
				screenMode = AppConfig.screenMode;
			} else {
				screenMode = Integer.parseInt(retVal);
			}
						
			retVal = config.getProperty("frameSkip");
			if (retVal == null) {
				frameSkip = AppConfig.frameSkip;
			} else {
				frameSkip = Integer.parseInt(retVal);
			}
			
			retVal = config.getProperty("akey");
			if (retVal == null) {
				akey = AppConfig.aKeyValue;
			} else {
				akey = Integer.parseInt(retVal);
			}
			
			retVal = config.getProperty("bkey");
			if (retVal == null) {
				bkey = AppConfig.bKeyValue;
			} else {
				bkey = Integer.parseInt(retVal);
			}
			
			retVal = config.getProperty("ckey");
			if (retVal == null) {
				ckey = AppConfig.cKeyValue;
			} else {
				ckey = Integer.parseInt(retVal);
			}
			
			retVal = config.getProperty("dkey");
			if (retVal == null) {
				dkey = AppConfig.dKeyValue;
			} else {
				dkey = Integer.parseInt(retVal);
			}
			
			retVal = config.getProperty("ekey");
			if (retVal == null) {
				ekey = AppConfig.eKeyValue;
			} else {
				ekey = Integer.parseInt(retVal);
			}
			
			retVal = config.getProperty("fkey");
			if (retVal == null) {
				fkey = AppConfig.fKeyValue;
			} else {
				fkey = Integer.parseInt(retVal);
			}
			
			retVal = config.getProperty("ekeyTurbo");
			if (retVal == null) {
				ekeyTurbo = AppConfig.eKeyTurbo;
			} else {
				ekeyTurbo = Boolean.parseBoolean(retVal);
			}
			
			retVal = config.getProperty("fkeyTurbo");
			if (retVal == null) {
				fkeyTurbo = AppConfig.fKeyTurbo;
			} else {
				fkeyTurbo = Boolean.parseBoolean(retVal);
			}
			
			retVal = config.getProperty("akeyTurbo");
			if (retVal == null) {
				akeyTurbo = AppConfig.aKeyTurbo;
			} else {
				akeyTurbo = Boolean.parseBoolean(retVal);
			}
			
			retVal = config.getProperty("bkeyTurbo");
			if (retVal == null) {
				bkeyTurbo = AppConfig.bKeyTurbo;
			} else {
				bkeyTurbo = Boolean.parseBoolean(retVal);
			}
			
			retVal = config.getProperty("ckeyTurbo");
			if (retVal == null) {
				ckeyTurbo = AppConfig.cKeyTurbo;
			} else {
				ckeyTurbo = Boolean.parseBoolean(retVal);
			}
			
			retVal = config.getProperty("dkeyTurbo");
			if (retVal == null) {
				dkeyTurbo = AppConfig.dKeyTurbo;
			} else {
				dkeyTurbo = Boolean.parseBoolean(retVal);
			}
			
			retVal = config.getProperty("akeyShow");
			if (retVal == null) {
				// With auto layout on, a missing show flag keeps its current value instead of
				// taking the AppConfig default.
				if(!AppConfig.bAutoLayoutBtn){
					akeyShow = AppConfig.aKeyShow;
				}
			} else {
				akeyShow = Boolean.parseBoolean(retVal);
			}
			
			retVal = config.getProperty("bkeyShow");
			if (retVal == null) {
				if(!AppConfig.bAutoLayoutBtn) {
					bkeyShow = AppConfig.bKeyShow;
				}
			} else {
				bkeyShow = Boolean.parseBoolean(retVal);
			}
			
			retVal = config.getProperty("ckeyShow");
			if (retVal == null) {
				if(!AppConfig.bAutoLayoutBtn){
					ckeyShow = AppConfig.cKeyShow;
				}
			} else {
				ckeyShow = Boolean.parseBoolean(retVal);
			}
			
			retVal = config.getProperty("dkeyShow");
			if (retVal == null) {
				if(!AppConfig.bAutoLayoutBtn){
					dkeyShow = AppConfig.dKeyShow;
				}
			} else {
				dkeyShow = Boolean.parseBoolean(retVal);
			}
			
			retVal = config.getProperty("ekeyShow");
			if (retVal == null) {
				if(!AppConfig.bAutoLayoutBtn){
					ekeyShow = AppConfig.eKeyShow;
				}
			} else {
				ekeyShow = Boolean.parseBoolean(retVal);
			}
			
			retVal = config.getProperty("fkeyShow");
			if (retVal == null) {
				if(!AppConfig.bAutoLayoutBtn){
					fkeyShow = AppConfig.fKeyShow;
				}
			} else {
				fkeyShow = Boolean.parseBoolean(retVal);
			}
			
			retVal = config.getProperty("turboSpeed");
			if (retVal == null) {
				turboSpeed = AppConfig.turboSpeed;
			} else {
				turboSpeed = Integer.parseInt(retVal);
			}
			// Publishes the loaded E and F mappings into the shared key map after all fields are
			// set.
			AppConfig.keyMapValue[10] = ekey;
			AppConfig.keyMapValue[11] = fkey;
			
			bOldPadStyle = true;
		}		
	}
	
	public static void setRomFavor(Context context, String romName, boolean favor)
	{			
		// Every ROM's flag is stored as one property in a single favor.ini file, keyed by ROM
		// name.
		PropertiesConfig config = new PropertiesConfig(context, AppConfig.CONFIG_PATH + "favor.ini");

		config.setProperty(romName, String.valueOf(favor));
		// The cache is created here too, because a set can happen before any get.
		if(romFavor == null){
			romFavor = new HashMap<String, String>();
		}
		romFavor.put(romName, String.valueOf(favor));
	}
	
	public static boolean getRomFavor(Context context, String romName)
	{	
		// A cache hit skips the file; the stored text is compared case-insensitively, so "TRUE"
		// also counts as a favourite.
		if(romFavor == null){
			romFavor = new HashMap<String, String>();
		}
		if(romFavor.containsKey(romName)){
			return romFavor.get(romName).equalsIgnoreCase("true");
		}
		PropertiesConfig config = new PropertiesConfig(context, AppConfig.CONFIG_PATH + "favor.ini");
		
		String retVal = config.getProperty(romName);
		
		// A ROM with no entry returns false and is not cached, so each later call reads the file
		// again.
		if (retVal == null) {
			return false;
		} else {
			// The stored text is cached as found, before it is compared, so later lookups give the
			// same answer without reading the file.
			romFavor.put(romName, retVal);
			return retVal.equalsIgnoreCase("true");
		}
	}
}
