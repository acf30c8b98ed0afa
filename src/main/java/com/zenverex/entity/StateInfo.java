package com.zenverex.entity;

import java.io.Serializable;

/**
 * One save-state slot of a game: the state file, its thumbnail, the slot number and the date
 * of the state file. Filled by EmuStates.
 */
public class StateInfo implements Serializable {
	public String gamePath;
	public String statePath;
	public String pngPath;
	public String date;
	public int slot;

	public StateInfo() {
	}

	public String getStatePath() {
		return statePath;
	}

	public String getPngPath() {
		return pngPath;
	}
}
