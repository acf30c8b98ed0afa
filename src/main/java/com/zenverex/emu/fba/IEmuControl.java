package com.zenverex.emu.fba;

import com.zenverex.emu.afba.ILoadSaveState;

/**
 * What FbaActivity, StateManager and NetPlaySetup drive on a game view (FbaView, FbaGLSurface,
 * FbaGLSurfaceVR): the core's life cycle, pause, states, screenshot and the menu actions.
 */
public interface IEmuControl extends ILoadSaveState {
	void Initialise();

	void emuSetPause(boolean pause);

	boolean emuGetPause();

	boolean emuRomLoaded();

	void emuUpdateConfig();

	int emuInit();

	int emuResumeLast();

	int emuLoadRom(String path);

	int emuLoadState(String path);

	int emuSaveState(String path);

	int emuUnload();

	int emuExit();

	void emuScreenShot();

	boolean onPausePlay();

	void onLoadState();

	void onSaveState();

	void onClose();

	void onRestart();

	void emuSetStatus(int status);

	void emuSpecialCtrl(int code);
}
