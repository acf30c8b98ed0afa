/*
 * Declares the operations that an emulator screen offers to the rest of the app: screenshots,
 * saving and loading states by path and slot, speed, zoom, sound, vibration and orientation,
 * editing the on-screen controls, turbo and combined key bindings as int arrays, menu data, and
 * cheat lists. It holds no state and sets no call order; both belong to implementers.
 */
package com.zenverex.emu.interfaces;

import com.zenverex.entity.CheatItem;

import java.util.HashMap;
import java.util.List;

public interface EmuOperation {
    void takeScreenshot();

    void quickSave();

    void restartGame();

    void setSpeed(boolean isFastSpeed);

    void saveState(String path, int slot);

    void loadState(String path, boolean isTempState);

    void zoomControl(boolean zoomIn);

    void setZoom(int Zoom);

    void editVirtualControl();

    void saveVirtualControl();

    void resetVirtualControl();

    void adjustControlAlpha(boolean increase);

    void exitGame();

    void setOrientation(int orientation);

    void setSound(boolean Sound);

    void setVibrator(boolean isVibrator);

    void switchCD();

    void setTurboKey(int[] key);

    int[] getTurboKey();

    void setCombineKey(int index, int[] key);

    int[] getCombineKey(int index);

    int[] getTabMenus();

    HashMap<String,Integer> getCommonMenu();

    void applyCheats(List<CheatItem> cheats, boolean saveCheat);

    String getGameID();

    List<CheatItem> getLocalCheats();

    void showAdvanceSetting();

    int[] getButtonIcons();
}
