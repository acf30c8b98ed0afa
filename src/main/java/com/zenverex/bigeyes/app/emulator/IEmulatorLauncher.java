package com.zenverex.bigeyes.app.emulator;

/**
 * Contract for every game type: start it, report whether its files are present, and offer a
 * re-download.
 */
public interface IEmulatorLauncher {

    void startGame();
    boolean isGameExit();
    void reDownload();

}
