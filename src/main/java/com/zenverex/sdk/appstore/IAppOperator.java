/*
 * Declares the operations AppStore hands out through appOperator(): looking up installed packages,
 * pausing, resuming, restarting and deleting downloads by game id, counting downloads, recording
 * install state, and driving archive unzipping with progress and completion callbacks.
 */
package com.zenverex.sdk.appstore;

import android.content.pm.PackageInfo;
import android.view.View;

import com.zenverex.bigeyes.models.entitys.Game;
import com.zenverex.bigeyes.models.entitys.IGame;
import com.zenverex.bigeyes.models.entitys.MyGame;

import java.util.ArrayList;

public interface IAppOperator {
    /**
     * Returns a PackageInfo rather than a boolean, so callers test the returned object.
     */
    PackageInfo isAppInstalled(String packageName);

    void PauseDownloadingTask();

    void resumeDownloadByGameId(String gameid);

    void pauseDownloadByGameId(String gameid);

    void reStartDownloadByGameId(String gameid);

    void deleteDownloadByGameId(String gameid);

    int getDownloadIdByGameId(String gameid);

    int getDownloadingNum();

    int getStatusByGameId(String gameid);

    int getOperatingState(Game game);

    ArrayList<MyGame> getRecentGames();

    void getDownLoadUrl(IGame game, View v);

    void installGame(MyGame game);

    int getDownloadNum();

    void setInstall(String gameId);

    void setAllInstallState();

    void setInstalling(String gameId);

    boolean isUnZip();

    void startUnZipFile(String zip_filename);

    void stopUnZipFile();

    /**
     * Progress is reported as the current file path plus current and total sizes as boxed Long
     * values.
     */
    void onUnZipFileChange(String current_file_path, Long current_size, Long total_size);

    void onUnZipFileComplete(String gameid, Long unZipFileSize);
}
