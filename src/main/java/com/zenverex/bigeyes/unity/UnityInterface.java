/*
 * Game start, download refresh, language, glasses and install-check operations for the Unity
 * bridge.
 */
package com.zenverex.bigeyes.unity;

public interface UnityInterface {
    void onStartGame(String id);

    void onDownloadComplete();

    void changeLanguage();

    void changeGlass(String glass);

    boolean isGameInstall(String pkg);
}
