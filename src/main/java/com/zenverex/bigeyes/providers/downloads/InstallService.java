/*
 * Unpacks a downloaded game archive in the background when the service is started. onStartCommand
 * reads paths, sizes, game id and name from the intent and marks the game as installing through
 * the app operator. It then starts an UnpackZip task whose arguments must stay in the order target
 * path, source path, file size, game id, onZipSize. The task forwards unzip progress and
 * completion to the operator and reports completion or failure to the main thread as codes 1, -1
 * and -2, each shown as a toast. All tasks share one FileUtils whose running flag is set on each
 * start and cleared in onDestroy.
 */
package com.zenverex.bigeyes.providers.downloads;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.exception.MemoryshortageException;
import com.zenverex.sdk.appstore.AppStore;
import com.zenverex.sdk.appstore.IAppOperator;
import com.zenverex.sdk.utils.FileUtils;
import com.zenverex.sdk.utils.LogUtil;
import com.zenverex.sdk.utils.MyToast;

import java.io.IOException;

public class InstallService extends Service {
    String gameId;
    FileUtils fileUtils;
    IAppOperator appOperator;
    String gameName;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        fileUtils=new FileUtils();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default start mode returned below can restart the service with a null intent, which
        // this check skips.
        if(intent != null) {
            appOperator = AppStore.instance(this).appOperator();
            if(fileUtils == null){
                fileUtils = new FileUtils();
            }
            fileUtils.running = true;
            // Missing size extras default to 0, which sends the archive down the smaller-archive
            // branch.
            Long fileSize = intent.getLongExtra("fileSize",0);
            Long freeSize = intent.getLongExtra("onZipSize",0);
            gameId = intent.getStringExtra("gameId");
            gameName = intent.getStringExtra("gameName");
            appOperator.setInstalling(gameId);
            // A new task is made per start; AsyncTask.execute queues it on a serial executor, so
            // several starts unpack one after another.
            UnpackZip unpackZip = new UnpackZip();
            unpackZip.execute(intent.getStringExtra("targetPath"), intent.getStringExtra("sourcePath"),fileSize,gameId,freeSize);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    class UnpackZip extends AsyncTask<Object, Integer, String>{
        // Taken from the service when this task is created, so each task keeps its own game.
        final String gameId = InstallService.this.gameId;
        final String gameName = InstallService.this.gameName;

        @Override
        protected String doInBackground(Object... args) {
            try{
                // Above 1073741824 bytes (1 GiB) unzipFile is used and also receives the onZipSize
                // value, so a 2147483648-byte archive takes that path; unzipFile1 handles the rest
                // without it.
                Long fileSize = (Long) args[2];
                if(fileSize>1024*1024*1024){
                    fileUtils.unzipFile((String)args[0], (String)args[1], (String)args[3], (Long)args[4], new FileUtils.OnUnZipChange() {
                        @Override
                        public void onUnZipChange(Long totalSize, Long writeSize,String gameId) {
                            LogUtil.i("liushen","The writeSize : " + writeSize);
                            LogUtil.i("liushen","The zipFileTotalSize : " + totalSize);
                            appOperator.onUnZipFileChange(gameId,totalSize,writeSize);
                        }

                        @Override
                        public void onUnZipComplete(Long totalSize, String gameId) {
                            // publishProgress hands code 1 to onProgressUpdate so the completion
                            // toast is shown from the main thread.
                            publishProgress(1);
                            appOperator.onUnZipFileComplete(gameId,totalSize);
                        }
                    });
                }else{
                    fileUtils.unzipFile1((String)args[0], (String)args[1], (String)args[3], new FileUtils.OnUnZipChange() {
                        @Override
                        public void onUnZipChange(Long totalSize, Long writeSize,String gameId) {
                            LogUtil.i("liushen","The writeSize : " + writeSize);
                            LogUtil.i("liushen","The zipFileTotalSize : " + totalSize);
                            appOperator.onUnZipFileChange(gameId,totalSize,writeSize);
                        }

                        @Override
                        public void onUnZipComplete(Long totalSize, String gameId) {
                            publishProgress(1);
                            appOperator.onUnZipFileComplete(gameId,totalSize);
                        }
                    });
                }

            }catch (IOException e) {
                // An I/O failure resets the install state; code -1 shows the unknown-failure toast.
                appOperator.setInstall(gameId);
                publishProgress(-1);
            } catch (MemoryshortageException e) {
                // Running short of storage also resets the install state, with code -2 selecting
                // the no-storage toast.
                appOperator.setInstall(gameId);
                publishProgress(-2);
            }
            // The result is not used; onPostExecute only calls super.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread; each code picks a string resource formatted with this
            // task's gameName, and any other code shows nothing.
            int iCode = values[0];
            if(iCode == 1){
                MyToast.showToast(InstallService.this, String.format(getResources().getString(R.string.install_complete, gameName)), Toast.LENGTH_SHORT);
            }else if(iCode == -1){
                MyToast.showToast(InstallService.this, String.format(getResources().getString(R.string.install_failed_unknow, gameName)), Toast.LENGTH_SHORT);
            }else if(iCode == -2){
                MyToast.showToast(InstallService.this, String.format(getResources().getString(R.string.install_failed_nostorage, gameName)), Toast.LENGTH_SHORT);
            }
            super.onProgressUpdate(values);
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.i("liushen","InstallService ondestroy");
        // fileUtils is built in onCreate, so it is set here; clearing running undoes the flag set
        // on every start.
        fileUtils.running = false;
        // appOperator is only set by a start that carried an intent, so a service destroyed before
        // any such start skips the reset.
        if(appOperator != null){
            appOperator.setAllInstallState();
        }
        stopSelf();
        super.onDestroy();

    }
}
