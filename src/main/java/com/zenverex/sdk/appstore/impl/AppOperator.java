/*
 * Starts, pauses, resumes and removes game and APK downloads through a DownloadManager, reading
 * and writing their rows in the Downloads content provider by gameid, and records finished games
 * through MyGameDao as My games. translateStatus maps raw row codes to the UI codes 11 to 18.
 * Callers use 16 when a game has no row, and getStatusByGameId reports 14 first for any recorded
 * My game. A download request first asks the server through API.getDownFilePath, and a file
 * already on disk whose MD5 matches is reused instead of fetched again. Archives are handed to
 * InstallService, while onUnZipFileChange and onUnZipFileComplete write unpacking progress to the
 * row and, at the end, turn the row into a My game and delete it. A storage-path chooser popup,
 * cache cleanup and size helpers sit alongside.
 */
package com.zenverex.sdk.appstore.impl;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.volley.NoConnectionError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.zenverex.bigeyes.ObjectCacheManager;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.net.HttpResponseCallback;
import com.zenverex.bigeyes.dao.MyGameDao;
import com.zenverex.bigeyes.evnets.GameDeleteEvent;
import com.zenverex.bigeyes.evnets.SdcardChangeEvent;
import com.zenverex.bigeyes.models.entitys.DownFilePath;
import com.zenverex.bigeyes.models.entitys.Game;
import com.zenverex.bigeyes.models.entitys.IGame;
import com.zenverex.bigeyes.models.entitys.MyGame;
import com.zenverex.bigeyes.models.entitys.UpdateApk;
import com.zenverex.bigeyes.models.entitys.Verify;
import com.zenverex.bigeyes.providers.DownloadManager;
import com.zenverex.bigeyes.providers.downloads.Downloads;
import com.zenverex.bigeyes.providers.downloads.InstallService;
import com.zenverex.bigeyes.ui.activitys.WebViewActivity;
import com.zenverex.bigeyes.ui.adapters.SDPathsAdapter;
import com.zenverex.sdk.appstore.API;
import com.zenverex.sdk.appstore.EmulatorType;
import com.zenverex.sdk.appstore.IAppOperator;
import com.zenverex.sdk.utils.DldDataConfig;
import com.zenverex.sdk.utils.FileUtil;
import com.zenverex.sdk.utils.FileUtils;
import com.zenverex.sdk.utils.LogUtil;
import com.zenverex.sdk.utils.MyToast;
import com.zenverex.sdk.utils.PanUtil;
import com.zenverex.sdk.utils.SDCardUtil;
import com.zenverex.sdk.utils.SPConfig;
import com.zenverex.sdk.utils.StringUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Each instance builds its own DownloadManager and MyGameDao from the given Context, and every
 * query, update, service and activity start below goes through that same Context.
 */
public class AppOperator implements IAppOperator {

    /**
     * Built from the ContentResolver and this app's package name; used for enqueue, pause, resume,
     * restart and remove.
     */
    private DownloadManager downloadManager;
    private Context context;
    /**
     * Backs the My games check in getStatusByGameId and getRecentGames; startDownloadByGameId and
     * insertDB create their own MyGameDao instances instead.
     */
    private MyGameDao myGameDao;

    public AppOperator(Context context) {
        this.context = context;
        downloadManager = new DownloadManager(context.getContentResolver(), context.getPackageName());
        myGameDao = new MyGameDao(context);
    }

    /**
     * Returns 16 for any game, the same code the methods below use when a game has no download
     * row.
     */
    @Override
    public int getOperatingState(Game Game) {
        return 16;
    }

    @Override
    public int getDownloadIdByGameId(String gameid) {
        // Takes the _id of the first row whose gameid matches; a null cursor or no rows gives -1,
        // and the cursor is closed on both paths.
        Cursor cursor = context.getContentResolver().query(
                Downloads.CONTENT_URI, null,
                "gameid = ?", new String[]{gameid}, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int downloadId = cursor.getInt(cursor
                    .getColumnIndexOrThrow("_id"));
            cursor.close();
            return downloadId;
        } else {
            if (cursor != null) {
                cursor.close();
            }

            return -1;
        }
    }

    /**
     * My games are checked before the download table, so a recorded game reports 14 even if a row
     * still exists; otherwise the row's raw status goes through translateStatus.
     */
    @Override
    public int getStatusByGameId(String id) {
        if (myGameDao.isMyGame(id)) {
            return 14; // 直接显示我的游戏安装完成
        }
        Cursor cursor;
        try {
            // A failing query is caught here and reported as 16, the same as a missing row, so
            // callers never see the exception.
            cursor = context.getContentResolver().query(
                    Downloads.CONTENT_URI, null,
                    "gameid=?", new String[]{id}, null);
        } catch (Exception ex) {
            return 16;
        }
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int status = cursor.getInt(cursor
                    .getColumnIndexOrThrow("status"));
            cursor.close();
            return translateStatus(status);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return 16;
        }
    }

    /**
     * The version string doubles as gameid and gamename, so the status check and later lookups are
     * keyed by it; a request is enqueued only when no row exists yet for that version (status 16).
     */
    public void startDownloadAPK(UpdateApk data) {
        if (getStatusByGameId(data.getNew_version()) == 16) {
            String saveFilePath = SPConfig.EMULATOR_SAVE_PATH;
            // mkdirs runs before toURI because File.toURI ends the URI with a slash only when the
            // path already exists as a directory, so the destination is built as a folder URI.
            File file = new File(saveFilePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            Uri srcUri = Uri.parse(data.getPath());
            DownloadManager.Request request = new DownloadManager.Request(srcUri);
            request.setGameid(data.getNew_version());
            request.setGamename(data.getNew_version());
            request.setTitle("com.zenverex.bigeyes");
            request.setPackagename("APK");
            request.setEmulatorType("APK");
            request.setDestinationUri(Uri.parse(file.toURI() + ""));//下载存储的路径
            request.setFilelist(data.getFilelist());
            request.setDownload_choose("APK");
            downloadManager.enqueue(request);
        }
    }

    /**
     * Folder a game's file is saved in. MAME and MAMEPlus use fixed folder names of their own, and
     * ARCADE shares one folder with no per-game level. Every other emulator gets
     * Roms/<emulator>/<gameid>.
     */
    private String getSaveFolder(IGame Game) {
        String saveFilePath;
        if (Game.getEmulatorshortname().equals(EmulatorType.MAME.name())) {
            saveFilePath = DldDataConfig.getWorkpath(context) + File.separator
                    + "Roms" + File.separator + "MAME4all" + File.separator + "roms";
        } else if (Game.getEmulatorshortname().equals(EmulatorType.MAMEPlus.name())) {
            saveFilePath = DldDataConfig.getWorkpath(context) + File.separator
                    + "Roms" + File.separator + "MAME4droid" + File.separator + "roms";
        } else if (Game.getEmulatorshortname().equals(EmulatorType.ARCADE.name())) {
            saveFilePath = DldDataConfig.getWorkpath(context) + File.separator
                    + "Roms" + File.separator + Game.getEmulatorshortname();
        } else {
            saveFilePath = DldDataConfig.getWorkpath(context) + File.separator
                    + "Roms" + File.separator + Game.getEmulatorshortname() + File.separator + Game.getGameid();
        }
        return saveFilePath;
    }

    /**
     * Only download_type 1 goes through the download manager; any other type opens the game's
     * store URL in WebViewActivity, and only when that URL is non-empty and an activity is
     * current.
     */
    public void startDownloadByGameId(IGame Game, String downurl, String filename, String download_choose, String download_baiduurl, String download_weiyunurl, String onzipsize, String filelist, View button) {
        if (Game.getDownload_type() == 1) {
            final MyGameDao myGameDao = new MyGameDao(context);
            // The My game record is removed and GameDeleteEvent posted before the status check,
            // because getStatusByGameId returns 14 while isMyGame accepts the game, and only 16
            // lets the request be enqueued.
            myGameDao.deleteMyGame(Game.getGameid());
            EventBus.getDefault().post(new GameDeleteEvent(Game.getGameid()));
            LogUtil.i("dltrace", "startDownloadByGameId" + downurl);
            // If a row already exists for the game, nothing is queued and the button is left as it
            // is.
            if (getStatusByGameId(Game.getGameid()) == 16) {
                Uri srcUri = Uri.parse(downurl);
                // Folder comes from getSaveFolder, e.g. emulator "GBA" and gameid "42" give
                // <workpath>/Roms/GBA/42; it is created first so its URI ends in a slash.
                String saveFilePath = getSaveFolder(Game);

                File file = new File(saveFilePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                DownloadManager.Request request = new DownloadManager.Request(srcUri);
                request.setGameid(Game.getGameid());
                request.setGamename(Game.getGamename());
                request.setTitle(filename);
                request.setIcon(Game.getIcon());
                request.setPackagename(Game.getPackage_name());
                request.setEmulatorType(Game.getEmulatorshortname());
                request.setDestinationUri(Uri.parse(file.toURI() + ""));
                request.setOnZipSize(onzipsize);
                request.setFilelist(filelist);
                request.setDownload_choose(download_choose);
                request.setDownload_baiduurl(download_baiduurl);
                request.setDownload_weiyunurl(download_weiyunurl);
                // Requests for these three choice values carry PanUtil.BAIDU_USERAGENT; "putong",
                // which every call inside this class passes, keeps the default user agent.
                if ("baidu".equals(download_choose) || "weiyun".equals(download_choose)
                        || "freezip".equals(download_choose)) {
                    request.setUserAgent(PanUtil.BAIDU_USERAGENT);
                }
                LogUtil.i("dltrace", "filelist:" + filelist);
                downloadManager.enqueue(request);
                // Re-enabled only after the request is queued.
                if (button != null) {
                    button.setEnabled(true);
                }
            }
        } else {
            if (!TextUtils.isEmpty(Game.getStoreurl())) {
                if (BaseActivity.getCurrentActivity() != null)
                    WebViewActivity.start(context, Game.getGamename(), Game.getStoreurl());
            }
        }
    }

    /**
     * Restart, pause, delete and resume all resolve the gameid to the row _id through
     * getDownloadIdByGameId first; a missing row yields -1, which is passed on as is.
     */
    @Override
    public void reStartDownloadByGameId(String gameId) {
        int downloadId = getDownloadIdByGameId(gameId);
        downloadManager.restartDownload(new long[]{downloadId});
    }

    @Override
    public void pauseDownloadByGameId(String gameId) {
        int downloadId = getDownloadIdByGameId(gameId);
        LogUtil.i("downloadId", "pauseDownloadByGameId" + downloadId);
        downloadManager.pauseDownload(new long[]{downloadId});
    }

    @Override
    public void deleteDownloadByGameId(String gameId) {
        int downloadId = getDownloadIdByGameId(gameId);
        downloadManager.remove(new long[]{downloadId});
    }

    @Override
    public void resumeDownloadByGameId(String gameId) {

        // resumeDownload takes the single id, while the other three calls wrap it in an array.
        int downloadId = getDownloadIdByGameId(gameId);
        downloadManager.resumeDownload(downloadId);

    }

    @Override
    public ArrayList<MyGame> getRecentGames() {
        // Comes straight from MyGameDao; download rows are not consulted.
        return myGameDao.queryRecentList();
    }

    @Override
    public void startUnZipFile(String gameId) {
        // Reads the game's row to fill the InstallService intent; with a null cursor or no
        // matching row nothing is started.
        Cursor cursor = context.getContentResolver().query(
                Downloads.CONTENT_URI, null,
                "gameid = ?", new String[]{gameId}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                String mEmulatorType = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow("emulatortype"));
                Long fileSize = cursor
                        .getLong(cursor
                                .getColumnIndexOrThrow("total_bytes"));
                Long onZipSize = cursor
                        .getLong(cursor
                                .getColumnIndexOrThrow("onzipsize"));
                String realtitle = cursor.getString(cursor
                        .getColumnIndexOrThrow("title"));
                String gameName = cursor.getString(cursor
                        .getColumnIndexOrThrow("gamename"));
                // Folder is <workpath>/Roms/<emulatortype>/<gameId>, with the archive expected
                // inside as <gameId>.zip: workpath "/sdcard/W", type "gba" and id "42" give source
                // "/sdcard/W/Roms/gba/42/42.zip".
                String mUnInstallDir = DldDataConfig.getWorkpath(context) + File.separator
                        + "Roms" + File.separator + mEmulatorType + File.separator + gameId;
                Log.i("FileUtils", mUnInstallDir);
                Intent service = new Intent(context, InstallService.class);
                // An android-type game whose title contains ".zip" is unpacked into
                // SPConfig.DEFAULT_SDCARD, which is where the ".zip" branch of installGame looks
                // for <gameid>.apk; every other game unpacks into its own folder.
                if (mEmulatorType.equalsIgnoreCase("android") && realtitle.contains(".zip")) {
                    service.putExtra("targetPath", SPConfig.DEFAULT_SDCARD);
                } else {
                    service.putExtra("targetPath", mUnInstallDir);
                }

                service.putExtra("sourcePath", mUnInstallDir + File.separator + gameId + ".zip");
                service.putExtra("gameId", gameId);
                service.putExtra("gameName", gameName);
                // fileSize comes from total_bytes and onZipSize from the onzipsize column, both
                // read as longs.
                service.putExtra("fileSize", fileSize);
                service.putExtra("onZipSize", onZipSize);
                context.startService(service);
                cursor.close();
            }
            cursor.close();
        }
    }

    @Override
    public void stopUnZipFile() {
        // stopService ends InstallService as a whole, whatever game it is unpacking.
        Intent service = new Intent(context, InstallService.class);
        context.stopService(service);
    }

    @Override
    public void installGame(MyGame game) {
        // Does nothing unless an activity is current.
        if (BaseActivity.getCurrentActivity() == null) return;
        String filename;
        // A file name containing ".zip" means the archive was unpacked into DEFAULT_SDCARD (see
        // startUnZipFile), so the installer is pointed at DEFAULT_SDCARD/<gameid>.apk; otherwise
        // it gets the stored file under its stored folder.
        if (game.getFileName().contains(".zip")) {
            filename = SPConfig.DEFAULT_SDCARD + File.separator + game.getGameid() + ".apk";
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.putExtra("flag", "1");
            intent.setDataAndType(Uri.fromFile(new File(filename)),
                    "application/vnd.android.package-archive");
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the held
            // Context, which need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            filename = game.getFilePath() + File.separator + game.getFileName();
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(filename)),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("flag", "1");
            context.startActivity(intent);
        }
    }


    /**
     * 转换后的状态代替下载表中的状态
     */
    public static int translateStatus(int downloadStatus) {
        // Several raw codes share one UI code, e.g. 193 through 196 all give 13. 16 is never
        // produced here, because callers use it for a game with no row.
        int resultStatus;
        switch (downloadStatus) {
            case 190:
                resultStatus = 11;//等待
                break;
            case 191:
            case 192:
                resultStatus = 12;//正在下载
                break;
            case 193:
            case 194:
            case 195:
            case 196:
                resultStatus = 13;//暂停
                break;
            case 197:
                resultStatus = 17;
                break;
            case 198:
                resultStatus = 18;//正在解压
                break;
            case 200:
                resultStatus = 14;//已安装
                break;
            default:
                // The assert runs only where assertions are enabled; either way every unlisted
                // code, including any 2xx other than 200, ends as 15.
                assert(Downloads.isStatusError(downloadStatus));
                resultStatus = 15;//出错
                break;
        }
        return resultStatus;
    }

    @Override
    public void onUnZipFileChange(String gameId, Long zipFileTotalSize,
                                  Long wirteSize) {
        // Unpacking progress is stored with status 198, which translateStatus reports as 18; e.g.
        // 40 of 160 bytes written stores current_bytes 40 and total_bytes 160.
        ContentValues values = new ContentValues();
        values.put("current_bytes", wirteSize);
        values.put("total_bytes", zipFileTotalSize);
        values.put("status", 198);
        context.getContentResolver().update(Downloads.CONTENT_URI, values,
                "gameid = ?", new String[]{gameId});

    }

    @Override
    public boolean isUnZip() {
        // True when any row, for any game, is at 198.
        Cursor cursor = context.getContentResolver().query(
                Downloads.CONTENT_URI, null,
                "status = ?", new String[]{"198"}, null);
        boolean isUnzip = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                isUnzip = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return isUnzip;
    }

    @Override
    public void onUnZipFileComplete(String gameId, Long zipFileTotalSize) {
        Cursor cursor = context.getContentResolver().query(
                Downloads.CONTENT_URI, null,
                "gameid = ?", new String[]{gameId}, null);
        // The completion broadcast is limited to this app's package and goes out only for
        // non-"hs_" games whose My game record saves with a positive result.
        Intent intent = new Intent(
                "android.intent.action.DOWNLOAD_COMPLETE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("gameId", gameId);
        // A null cursor returns before anything is done; a cursor with no rows leaves the table
        // and My games untouched.
        if (cursor == null) {
            return;
        }
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String filePath = null;
            // Ids starting with "hs_" are installed straight from the downloaded package at
            // _data and are not recorded as installed games. No completion broadcast is sent
            // for them.
            if (gameId.startsWith("hs_")) {
                filePath = cursor.getString(cursor
                        .getColumnIndexOrThrow("_data"));
                Intent intent1 = new Intent();
                intent1.setAction(android.content.Intent.ACTION_VIEW);
                intent1.setDataAndType(Uri.fromFile(new File(filePath)),
                        "application/vnd.android.package-archive");
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("flag", "1");
                context.startActivity(intent1);
            } else {
                MyGame myGame = new MyGame();
                myGame.setEmulatorType(cursor.getString(cursor
                        .getColumnIndexOrThrow("emulatortype")));
                myGame.setDownloadId(cursor.getLong(cursor
                        .getColumnIndexOrThrow("_id")));

                myGame.setFileName(cursor.getString(cursor
                        .getColumnIndexOrThrow("title")));
                String fileName = cursor.getString(cursor
                        .getColumnIndexOrThrow("_data"));
                // Folder is _data up to its last "/": "/sdcard/W/Roms/gba/42/42.zip" gives
                // "/sdcard/W/Roms/gba/42". A _data value with no "/" makes substring throw.
                myGame.setFilePath(fileName.substring(0, fileName.lastIndexOf("/")));

                myGame.setGameid(gameId);
                myGame.setGamename(cursor.getString(cursor
                        .getColumnIndexOrThrow("gamename")));
                myGame.setIcon(cursor.getString(cursor
                        .getColumnIndexOrThrow("icon")));
                myGame.setPackage_name(cursor.getString(cursor
                        .getColumnIndexOrThrow("packagename")));
                // Size is the total passed in by the caller, not a column of the row.
                myGame.setSize(zipFileTotalSize + "");
                myGame.setPlaytime(System.currentTimeMillis());
                myGame.setVr(1);
                myGame.setIsplay(0);
                // Android-type games launch the installer at once, before the record is saved.
                if ("android".equalsIgnoreCase(myGame.getEmulatorType())) {
                    this.installGame(myGame);
                }
                if (myGameDao.saveMyGame(myGame) > 0) {
                    context.sendBroadcast(intent);
                }
            }
            // The row is deleted for both kinds of id, so afterwards getStatusByGameId reports 14
            // through isMyGame for a saved game and 16 for an "hs_" game with no My game record.
            context.getContentResolver().delete(Downloads.CONTENT_URI,
                    "gameid = ?", new String[]{gameId});
            cursor.close();
        }
        cursor.close();
    }

    @Override
    public void setAllInstallState() {
        // Moves every row at 198 to 197 with progress reset to 0, through
        // ALL_DOWNLOADS_CONTENT_URI; setInstall does the same for a single gameid.
        ContentValues contentValues = new ContentValues();
        contentValues.put("current_bytes", 0);
        contentValues.put("status", 197);
        context.getContentResolver().update(Downloads.ALL_DOWNLOADS_CONTENT_URI, contentValues,
                "status = ?", new String[]{"198"});
    }

    @Override
    public int getDownloadNum() {
        // Synchronized on this instance, like getDownloadingNum, so the two counts never run at
        // the same time on one operator.
        synchronized (this) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        Downloads.CONTENT_URI, null, null,
                        null, null);
                if (cursor == null) {
                    return 0;
                }
                // Counts every row whatever its status; a null cursor or any exception yields 0.
                int downloadNum = cursor.getCount();
                cursor.close();
                // Nulled after closing so the finally block does not close it a second time.
                cursor = null;
                return downloadNum;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public int getDownloadingNum() {
        synchronized (this) {
            // Counts rows at 192 only; rows at 191, which translateStatus also maps to 12, are not
            // counted.
            Cursor cursor = context.getContentResolver().query(
                    Downloads.CONTENT_URI, null,
                    "status= ?", new String[]{"192"}, null);
            if (cursor != null) {
                int downloadingNum = cursor.getCount();
                cursor.close();
                cursor = null;
                return downloadingNum;
            } else {
                return 0;
            }
        }

    }



    @Override
    public void PauseDownloadingTask() {
        // Pauses each row at 192 or 190 one at a time through the manager, then sets control to 1
        // on every row in the table, not only the paused ones.
        Cursor cursor = context.getContentResolver().query(
                Downloads.CONTENT_URI, null,
                "(status = ? OR status = ?)", new String[]{"192", "190"}, null);
        if (cursor != null) {
            while(cursor.moveToNext()){
                downloadManager.pauseDownload(new long[]{cursor.getInt(cursor
                        .getColumnIndexOrThrow("_id"))});
            }
            cursor.close();
        }


        ContentValues values = new ContentValues();
        values.put("control", 1);
        context.getContentResolver().update(Downloads.CONTENT_URI, values,
                null, null);
    }

    @Override
    public void getDownLoadUrl(IGame Game, View button) {
        // Forwards unchanged to startDownload.
        startDownload(Game, button);
    }

    /**
     * Asks the server for the game's file info, then takes one of three paths: reuse files that
     * already verify, check an existing file's MD5, or download. The button is re-enabled on every
     * outcome except a queued request that had no row before, where startDownloadByGameId handles
     * it.
     */
    private void startDownload(final IGame Game, final View button) {
        API.getDownFilePath(context, Game.getGameid(), null, new HttpResponseCallback<DownFilePath>() {
            @Override
            public void onSuccessful(DownFilePath data) {
                boolean fileVerify = false;
                if (1 == data.getStatus()) {
                    if (!StringUtil.isNullOrEmpty(data.getFilemd5())) {
                        // Multi-file verification runs only for psp, ps, nds, dc and ons, compared
                        // ignoring case; any other emulator keeps fileVerify false and goes to
                        // gameMd5Verify.
                        if (Game.getEmulatorshortname().equalsIgnoreCase("psp") || Game.getEmulatorshortname().equalsIgnoreCase("ps") ||
                                Game.getEmulatorshortname().equalsIgnoreCase("nds") || Game.getEmulatorshortname().equalsIgnoreCase("dc") ||
                                Game.getEmulatorshortname().equalsIgnoreCase("ons")) {
                            fileVerify = fileVerify(data.getVerify(), Game);
                        }
                        final String fileName = data.getFilename();
                        // Looked for where a download of this game is saved.
                        String filePath = getSaveFolder(Game) + File.separator + fileName;

                        final File file = new File(filePath);
                        if (!fileVerify) {
                            gameMd5Verify(data, Game, file, filePath, button);
                        } else {
                            // Game size arrives in megabytes and is stored in bytes: "1.5" becomes
                            // 1.5 × 1024 × 1024 = 1572864. A null or non-numeric size makes
                            // parseDouble throw.
                            Double size = Double.parseDouble(Game.getSize());
                            long gamesize = (long) (size * 1024 * 1024);
                            Game.setSize(gamesize + "");
                            // When every listed file is already present at its expected size,
                            // nothing is downloaded: the game is recorded and the completion
                            // broadcast sent at once.
                            insertDB(Game, file, filePath);
                            Intent intent = new Intent("android.intent.action.DOWNLOAD_COMPLETE");
                            intent.putExtra("gameId", Game.getGameid());
                            intent.setPackage(context.getPackageName());
                            context.sendBroadcast(intent);

                            if (button != null) {
                                button.setEnabled(true);
                            }
                        }
                    } else {
                        // With no MD5 from the server there is no local check at all, and the file
                        // is downloaded with choice "putong".
                        startDownloadByGameId(Game, data.getFileurl(), data.getFilename(), "putong", "", "", data.getFilesize(), data.getFilelist(), button);
                    }
                } else if (-1 == data.getStatus()) {
                    if (button != null) {
                        button.setEnabled(true);
                    }
                    MyToast.showToast(context, R.string.dialog_title_lack_of_integration, 0);
                } else if (-2 == data.getStatus()) {
                    if (button != null) {
                        button.setEnabled(true);
                    }
                    MyToast.showToast(context, R.string.download_gameurl_notuseful, 0);
                } else if (-9 == data.getStatus()) {
                    if (button != null) {
                        button.setEnabled(true);
                    }
                    MyToast.showToast(context, R.string.user_authentication_fail);
                } else if (-8 == data.getStatus()) {
                    if (button != null) {
                        button.setEnabled(true);
                    }
                    MyToast.showToast(context, R.string.download_gameurl_notuseful, 0);
                } else {
                    if (button != null) {
                        button.setEnabled(true);
                    }
                }
            }

            @Override
            public void onFailed(Exception e, int id) {
                // Re-enabled on every failure before the message is chosen.
                if (button != null) {
                    button.setEnabled(true);
                }
                // The HTTP client reports a request that got no answer at all as an IOException
                // with code 0.
                if (e instanceof NoConnectionError || (e instanceof java.io.IOException && id == 0)) {
                    MyToast.showToast(context, org.garranix.garranix.R.string.no_network);
                } else {
                    MyToast.showToast(context, R.string.net_error);
                }
            }
        });
    }

    /**
     * Returns a random integer from "from" up to but not including "to", as a string; e.g. 3 and 7
     * give one of 3, 4, 5 or 6. "to" must be greater than "from", or nextInt throws
     * IllegalArgumentException.
     */
    private String getInterval(int from, int to) {
        Random r = new Random();
        int x = r.nextInt(to - from) + from;
        return String.valueOf(x);
    }

    /**
     * Free space on the work path's file system is block size times available blocks: 4096-byte
     * blocks with 262144 available give 1073741824 bytes, which Formatter.formatShortFileSize then
     * renders.
     */
    public String getMemoryFormatSize(Context context) {
        StatFs stat = new StatFs(DldDataConfig.getWorkpath(context));
        long blockSize = stat.getBlockSize();
        long blockCount = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();

        long sizeNum = blockSize * availableBlocks;
        String formatSize = Formatter.formatShortFileSize(context, sizeNum);
        return formatSize;
    }

    /**
     * Takes a size in megabytes and picks the unit with at most one decimal: below 1 it is shown
     * in K (0.5 gives "512K"), below 1024 in M, otherwise in G (1536 gives "1.5G").
     */
    private String formateAppSize(double size) {
        DecimalFormat df = new DecimalFormat("#.#");
        String appSize;
        if (size < 1) {
            appSize = df.format(size * 1024) + "K";
        } else if (size < 1024) {
            appSize = df.format(size) + "M";
        } else {
            appSize = df.format(size / 1024) + "G";
        }
        return appSize;
    }

    public void cleanCache(Context context) {
        // clearCaches empties both Fresco's memory and disk caches before the app's own caches are
        // cleaned.
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.clearCaches();
        // 自定义图片缓存
        ObjectCacheManager.clean(context);
        // 删除自定义图片缓存目录
        FileUtil.delAllFile("/sdcard/Android/data/" + context.getPackageName() + "/files/ImageCache");

    }

    /**
     * Dismissed by a tap on the outer layout and by picking a list entry.
     */
    private PopupWindow popupWindow3;

    public void showChooseSave(View view) {
        // Each storage root is offered only if a test file can be written. ZenveRex at the root is
        // tried first, then the app's own files folder. The root's "continue" skips the second
        // attempt.
        final ArrayList<String> oldSdcardPath = (ArrayList<String>) SDCardUtil.getSDCardPaths(context);
        // Each root adds at most two entries: the first writable app folder, plus the last work
        // path when it matches that root and differs from that folder.
        final ArrayList<String> sdcardPaths = new ArrayList<String>();
        for (String path : oldSdcardPath) {
            if (FileUtil.createTestFile(path + File.separator + "ZenveRex/test.bin")) {
                sdcardPaths.add(path + File.separator + "ZenveRex/");
                // The last work path is also offered when it lies under this root but is not the
                // ZenveRex folder itself, so an earlier custom choice stays selectable.
                if (DldDataConfig.getLastWorkpath(context).indexOf(path) != -1) {
                    if (!DldDataConfig.getLastWorkpath(context).equals(path + File.separator + "ZenveRex")
                            && !DldDataConfig.getLastWorkpath(context).equals(path + File.separator + "ZenveRex/")) {
                        sdcardPaths.add(DldDataConfig.getLastWorkpath(context));
                    }
                }
                continue;
            }
            if (FileUtil.createTestFile(path + File.separator + "Android/data/" + context.getPackageName() + "/files/ZenveRex/test.bin")) {
                sdcardPaths.add(path + File.separator + "Android/data/" + context.getPackageName() + "/files/ZenveRex/");
                if (DldDataConfig.getLastWorkpath(context).indexOf(path) != -1) {
                    if (!DldDataConfig.getLastWorkpath(context).equals(path + File.separator + "Android/data/" + context.getPackageName() + "/files/ZenveRex")
                            && !DldDataConfig.getLastWorkpath(context).equals(path + File.separator + "Android/data/" + context.getPackageName() + "/files/ZenveRex/")) {
                        sdcardPaths.add(DldDataConfig.getLastWorkpath(context));
                    }
                }
            }
        }
        View savePostionPaths = View.inflate(context, R.layout.setworkpath, null);
        View noSdcardLy = savePostionPaths.findViewById(R.id.noSdcardLy);
        // The no-card notice shows when one writable path or none was found.
        if (sdcardPaths.size() > 1) {
            noSdcardLy.setVisibility(View.GONE);
        } else {
            noSdcardLy.setVisibility(View.VISIBLE);
        }
        popupWindow3 = new PopupWindow(savePostionPaths, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
        popupWindow3.showAtLocation(view, Gravity.CENTER, 0, 0);
        // Focus and outside-touch settings are changed after showAtLocation, so the update() call
        // below is what applies them to the window already shown.
        popupWindow3.setFocusable(true);// 取得焦点
        popupWindow3.setOutsideTouchable(true);
        // 注意 要是点击外部空白处弹框消息 那么必须给弹框设置一个背景色 不然是不起作用的
        popupWindow3.update();

        ListView lv_editpaths = (ListView) savePostionPaths.findViewById(R.id.listview_sdpaths);
        LinearLayout popup_layout = (LinearLayout) savePostionPaths.findViewById(org.garranix.garranix.R.id.popup_layout);
        popup_layout.setOnClickListener(v -> popupWindow3.dismiss());
        SDPathsAdapter adapter = new SDPathsAdapter(context, true, sdcardPaths);
        lv_editpaths.setAdapter(adapter);
        // Picking an entry creates its folder if needed, saves it through
        // DldDataConfig.setWorkPath and posts SdcardChangeEvent with it before the popup closes.
        lv_editpaths.setOnItemClickListener((parent, itemView, position, id) -> {
            String sdpath = sdcardPaths.get(position);
            File file = new File(sdpath);
            if (!file.exists()) {
                file.mkdirs();
            }
            DldDataConfig.setWorkPath(context, sdpath);
            EventBus.getDefault().post(new SdcardChangeEvent(sdpath));
            popupWindow3.dismiss();
        });
    }

    @Override
    public PackageInfo isAppInstalled(String packagename) {
        // Returns null when the package is not installed; the NameNotFoundException is swallowed.
        PackageInfo info = null;

        try {
            info = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return info;
    }

    @Override
    public void setInstalling(String gameId) {
        // Marks one game's row as unpacking (198) with progress reset to 0, through
        // ALL_DOWNLOADS_CONTENT_URI.
        ContentValues values = new ContentValues();
        values.put("current_bytes", 0);
        values.put("status", 198);

        context.getContentResolver().update(
                Downloads.ALL_DOWNLOADS_CONTENT_URI, values,
                "gameid = ?", new String[]{gameId});
    }

    @Override
    public void setInstall(String gameId) {
        ContentValues values = new ContentValues();
        values.put("current_bytes", 0);
        values.put("status", 197);

        context.getContentResolver().update(
                Downloads.ALL_DOWNLOADS_CONTENT_URI, values,
                "gameid = ?", new String[]{gameId});

    }

    /**
     * Callback contract with a success step taking the target path, a failure step, and a step
     * that receives a code string, a Bitmap and a verify value; each step returns a String.
     */
    public interface getPanListener {
        public String getSuccess(String targetPath);

        public String getFaile();

        public String needCode(String vcode, String codeStr, Bitmap bitmap,
                               String verify);
    }

    /**
     * Every Verify entry must name a file under <workpath>/Roms/<emulator upper-cased>/<gameid>/
     * that exists with exactly the listed size; the first miss returns false, and a null or empty
     * list is false. Example: emulator "psp", gameid "42" and path "a.iso" check
     * <workpath>/Roms/PSP/42/a.iso.
     */
    private boolean fileVerify(List<Verify> verifys, IGame Game) {
        boolean fileVerify = false;
        if (verifys == null || verifys.size() == 0) {
            fileVerify = false;
        } else {
            String verifyFilePath = DldDataConfig.getWorkpath(context) + File.separator + "Roms" + File.separator + Game.getEmulatorshortname().toUpperCase() + File.separator + Game.getGameid() + File.separator;
            for (Verify verify : verifys) {
                File verifyFile = new File(verifyFilePath + verify.getPath());
                if (verifyFile.exists() && (verify.getSize() - verifyFile.length() == 0)) {
                    fileVerify = true;
                } else {
                    fileVerify = false;
                    return fileVerify;
                }
            }
        }

        return fileVerify;
    }

    private void gameMd5Verify(final DownFilePath data, final IGame Game, final File file, final String localFilePath, final View button) {
        // An existing file is hashed in doInBackground, off the main thread; the result is
        // compared in onPostExecute, which runs on the main thread and can show toasts and start
        // activities.
        if (file.exists()) {
            MyToast.showToast(context, R.string.toast_hasfile_check, 0);
            new AsyncTask<Object, Object, String>() {
                @Override
                protected String doInBackground(Object... params) {
                    return FileUtils.md5sum(file);
                }

                @Override
                protected void onPostExecute(String result) {
                    // The comparison ignores case, and a null hash never matches, so the file is
                    // then downloaded again.
                    if (data.getFilemd5().equalsIgnoreCase(result)) {//相等
                        MyToast.showToast(context, R.string.toast_hasfile_needzip, 0);
                        // An android-type ".apk" goes straight to the installer and is recorded,
                        // with no unpacking step.
                        if (Game.getEmulatorshortname().equalsIgnoreCase("android") && localFilePath.endsWith(".apk")) {
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(localFilePath)),
                                    "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("flag", "1");
                            context.startActivity(intent);

                            Double size = Double.parseDouble(Game.getSize());
                            long gamesize = (long) (size * 1024 * 1024);
                            Game.setSize(gamesize + "");
                            insertDB(Game, file, localFilePath);
                            if (button != null) {
                                button.setEnabled(true);
                            }
                            Intent intent2 = new Intent("android.intent.action.DOWNLOAD_COMPLETE");
                            intent2.putExtra("gameId", Game.getGameid());
                            intent2.setPackage(context.getPackageName());
                            context.sendBroadcast(intent2);
                        } else if (Game.getEmulatorshortname().equalsIgnoreCase("psp") || Game.getEmulatorshortname().equalsIgnoreCase("ps") ||
                                Game.getEmulatorshortname().equalsIgnoreCase("nds") || Game.getEmulatorshortname().equalsIgnoreCase("android") ||
                                Game.getEmulatorshortname().equalsIgnoreCase("dc") || Game.getEmulatorshortname().equalsIgnoreCase("ons")
                                ) {

                            // For the listed archive types a row is inserted at 198 with _data
                            // pointing at the local file, and startUnZipFile then reads that row
                            // by gameid; the insert must come first, or startUnZipFile finds no
                            // row and starts nothing.
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("status", 198);
                            contentValues.put("emulatortype", Game.getEmulatorshortname());
                            contentValues.put("title", file.getName());
                            contentValues.put("gameid", Game.getGameid());
                            contentValues.put("gamename", Game.getGamename());
                            contentValues.put("packagename", Game.getPackage_name());
                            contentValues.put("onzipsize", data.getFilesize());
                            // total_bytes uses the same megabyte-to-byte conversion as the other
                            // branches, while onzipsize takes the server's file size as given.
                            contentValues.put("total_bytes", (long) (Double.parseDouble(Game.getSize()) * 1024 * 1024));
                            contentValues.put("icon", Game.getIcon());
                            contentValues.put("_data", localFilePath);
                            context.getContentResolver().insert(Downloads.CONTENT_URI, contentValues);
                            startUnZipFile(Game.getGameid());
                            if (button != null) {
                                button.setEnabled(true);
                            }
                        } else {
                            // Stored in bytes, as the other branches do, for the size My games shows.
                            Double size = Double.parseDouble(Game.getSize());
                            long gamesize = (long) (size * 1024 * 1024);
                            Game.setSize(gamesize + "");
                            insertDB(Game, file, localFilePath);
                            if (button != null) {
                                button.setEnabled(true);
                            }
                        }

                    } else {
                        MyToast.showToast(context, R.string.toast_hasfile_ischange, 0);
                        // On a mismatch the download starts just as for a missing file.
                        startDownloadByGameId(Game, data.getFileurl(), data.getFilename(), "putong", "", "", data.getFilesize(), data.getFilelist(), button);
                    }
                }
            }.execute("");
        } else {//file is not exist
            startDownloadByGameId(Game, data.getFileurl(), data.getFilename(), "putong", "", "", data.getFilesize(), data.getFilelist(), button);
        }
    }

    /**
     * Records a My game only if the gameid is not already recorded, so repeated calls keep the
     * first record. The folder is filePath up to its last "/", the file name comes from the File,
     * the download id is set to 0 and playtime to the current time.
     */
    private void insertDB(IGame Game, File file, String filePath) {
        MyGameDao myGameDao = new MyGameDao(context);
        if (!myGameDao.isMyGame(Game.getGameid())) {
            MyGame mygame = new MyGame();
            mygame.setEmulatorType(Game.getEmulatorshortname());
            mygame.setDownloadId(0L);
            mygame.setFileName(file.getName());
            mygame.setFilePath(filePath.substring(0, filePath.lastIndexOf("/")));

            mygame.setGameid(Game.getGameid());
            mygame.setGamename(Game.getGamename());
            mygame.setIcon(Game.getIcon());
            mygame.setVr(1);

            mygame.setPackage_name(Game.getPackage_name());
            mygame.setSize(Game.getSize());
            mygame.setPlaytime(System.currentTimeMillis());
            mygame.setIsplay(0);
            myGameDao.saveMyGame(mygame);
        }
    }
}
