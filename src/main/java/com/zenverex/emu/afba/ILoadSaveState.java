package com.zenverex.emu.afba;

/**
 * What can load and save a state file of the running game.
 */
public interface ILoadSaveState {
	boolean GameSaveState(String path);

	boolean GameLoadState(String path);
}
