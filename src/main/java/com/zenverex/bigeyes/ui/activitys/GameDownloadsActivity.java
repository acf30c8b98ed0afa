/*
 * Lists download rows from a DownloadManager cursor and turns a click on each row into an action
 * chosen by its status column: pause, resume, open the file, a failure dialog with retry and
 * delete, an unzip, or a toast. init builds one cursor, caches its column indexes in fields and
 * hands the cursor to an adapter. Every later handler reads through that one shared cursor, so it
 * has to be moved to the right row, by list position or by moveToDownload's id search, before any
 * column is read. A retry can ask PanUtil for a new link, which update writes back into the
 * downloads provider. Deletion clears the game's folder under the work path and then either marks
 * the row deleted or pauses it and removes it after a short delay.
 */
package com.zenverex.bigeyes.ui.activitys;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.ViewInject;
import com.zenverex.bigeyes.evnets.GameDeleteEvent;
import com.zenverex.bigeyes.providers.DownloadManager;
import com.zenverex.bigeyes.providers.downloads.Downloads;
import com.zenverex.bigeyes.providers.downloads.RealSystemFacade;
import com.zenverex.bigeyes.ui.adapters.GameDownloadsAdapter;
import com.zenverex.sdk.appstore.impl.AppOperator;
import com.zenverex.sdk.utils.DldDataConfig;
import com.zenverex.sdk.utils.FileUtil;
import com.zenverex.sdk.utils.LogUtil;
import com.zenverex.sdk.utils.MyToast;
import com.zenverex.sdk.utils.PanUtil;
import com.zenverex.sdk.utils.SPConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class GameDownloadsActivity extends BaseActivity {

    @ViewInject(id=R.id.mListView)
    ListView mListView;
    @ViewInject(id=R.id.btnBack)
    private View btnBack;

    /**
     * Column indexes into mSizeSortedCursor, set once in init. They stay 0 if init returned on a
     * null cursor, but then no adapter exists to trigger the handlers that read them.
     */
    private int mStatusColumnId;

    int typeColumndId;

    int gameidColumndId;

    private int mReasonColumndId;

    int download_chooseColumndId;

    int baiduurlColumndId;

    int weiyunurlColumndId;

    /**
     * Kept after init. It filters on status 12 and is given an _id ordering before being passed to
     * query.
     */
    DownloadManager.Query baseQuery;

    private int mLocalUriColumnId;

    private int mMediaTypeColumnId;

    private int mIdColumnId;

    DownloadManager downloadManager;

    private GameDownloadsAdapter adapter;

    private AppOperator appOperator;

    /**
     * Supplies the active network type that handleItemClick checks before resuming a download.
     */
    private RealSystemFacade facad;

    /**
     * The single cursor shared by the adapter and every handler. Its position is shared state:
     * onItemDel, onOperation and moveToDownload all move it, and onDestroy closes it.
     */
    private Cursor mSizeSortedCursor;

    /**
     * Holds the current verification-code popup so that the success and failure callbacks can
     * dismiss it. Each needCode call on the first Refresh replaces it with a new window.
     */
    PopupWindow popupWindow2;

    @Override
    public int getContentViewResID() {
        return R.layout.activity_downloading;
    }

    @Override
    protected void onDestroy() {
        // The cursor stays null when init returned early, so it is closed only if one was
        // obtained.
        if (mSizeSortedCursor != null) {
            mSizeSortedCursor.close();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent, View view) {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(true);
            }
        });
        init();

    }

    private void init() {
        downloadManager = new DownloadManager(getContentResolver(), this.getPackageName());
        appOperator = new AppOperator(getCurrentActivity());
        facad = new RealSystemFacade(this);

        downloadManager.setAccessAllDownloads(true);
        baseQuery = new DownloadManager.Query().setFilterByStatus(12);
        mSizeSortedCursor = downloadManager.query(baseQuery.orderBy("_id", 2), false);

        // With no cursor, the method returns before the column indexes are read and before an
        // adapter is set. An empty cursor still gets the adapter, so rows added later show up.
        if (mSizeSortedCursor == null){
            return;
        }else{
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column. A cursor
            // lacking any of these ten columns therefore fails here, before the adapter is
            // created.
            mStatusColumnId = mSizeSortedCursor.getColumnIndexOrThrow("status");
            mIdColumnId = mSizeSortedCursor.getColumnIndexOrThrow("_id");
            mLocalUriColumnId = mSizeSortedCursor.getColumnIndexOrThrow("local_uri");
            mMediaTypeColumnId = mSizeSortedCursor.getColumnIndexOrThrow("media_type");
            mReasonColumndId = mSizeSortedCursor.getColumnIndexOrThrow("reason");
            gameidColumndId = mSizeSortedCursor.getColumnIndexOrThrow("gameid");
            typeColumndId = mSizeSortedCursor.getColumnIndexOrThrow("emulatortype");
            download_chooseColumndId=  mSizeSortedCursor.getColumnIndexOrThrow("download_choose");
            baiduurlColumndId = mSizeSortedCursor.getColumnIndexOrThrow("baiduurl");
            weiyunurlColumndId = mSizeSortedCursor.getColumnIndexOrThrow("weiyunurl");

            // Both adapter callbacks pass a list position. Delete goes to onItemDel; operation
            // moves the shared cursor and dispatches on that row's status.
            adapter = new GameDownloadsAdapter(this, mSizeSortedCursor) {
                @Override
                public void onDelete(int position) {
                    onItemDel(position);
                }

                @Override
                public void onOperation(int position) {
                    // moveToPosition returns false for a position outside the cursor, and the
                    // click is then ignored.
                    if (mSizeSortedCursor.moveToPosition(position)) {
                        handleItemClick(mSizeSortedCursor);
                    }
                }
            };
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    autoShowNoDataHint();
                }
            });
            mListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

    private void autoShowNoDataHint() {
        if (adapter.getCount() > 0) {

        } else {

        }
    }

    private void handleItemClick(Cursor mSizeSortedCursor) {
        // The game folder path is built from the work path plus "Roms", the emulatortype column
        // and the gameid column. For example, work path W, type X and game G give W/Roms/X/G.
        long id = mSizeSortedCursor.getInt(mIdColumnId);
        String path =   DldDataConfig.getWorkpath(this)+File.separator+"Roms"+File.separator
                +mSizeSortedCursor.getString(typeColumndId)+File.separator+mSizeSortedCursor.getString(gameidColumndId);

        // Statuses not listed here, and 16, fall to default and do nothing.
        switch (mSizeSortedCursor.getInt(mStatusColumnId)) {
            case 11:
            case 12:
                // Statuses 11 and 12 share this branch, which pauses only this one id.
                downloadManager.pauseDownload(new long[]{id});
                break;

            case 13:
                // For status 13 nothing happens when the reason is 3. Otherwise the download
                // resumes, and a confirmation dialog is shown first only when the network type is
                // 0 and the SPConfig setting is false.
                if (!isPausedForWifi(mSizeSortedCursor)) {
                    int netType=facad.getActiveNetworkType();
                    if (netType == 0) {
                        /**
                         * 4G网络下播是否下载游戏数据
                         */
                        if (SPConfig.getDldGameEnable(this) == false) {
                            // Cancel has no listener and just closes the dialog. OK resumes the id
                            // captured above.
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.download_allow)
                                    .setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            downloadManager.resumeDownload(id);
                                        }
                                    }).show();
                        } else {
                            downloadManager.resumeDownload(id);
                        }
                    } else {
                        downloadManager.resumeDownload(id);
                    }
                }
                break;
            case 14:
                openCurrentDownload(mSizeSortedCursor);
                break;
            case 15:
                // Reasons 400 through 499 inclusive go to show, which offers delete and
                // source-aware retry. For example, 404 goes to show, while 500 or 1006 go to
                // showFailedDialog with a message from getErrorMessage.
                if (mSizeSortedCursor.getInt(mReasonColumndId) >= 400
                        && mSizeSortedCursor.getInt(mReasonColumndId) < 500) {
                    show(mSizeSortedCursor,id,
                            getString(R.string.download_nouse),path);
                } else {
                    showFailedDialog(id,
                            getErrorMessage(mSizeSortedCursor), path);
                }
                break;
            case 17:
                // Status 17 hands the row's gameid to AppOperator to start unzipping.
                appOperator.startUnZipFile(mSizeSortedCursor.getString(gameidColumndId));
                break;
            case 18:
                // Status 18 only shows a toast; no download call is made.
                MyToast.showToast(this, R.string.status_installing);
                break;
            default:
                break;
        }

    }
    /**
     * Also reached from the PanUtil failure callbacks, so it returns without building a dialog
     * once the activity is finishing. Its cursor and path arguments are passed on to the retry and
     * delete handlers.
     */
    final void show(final Cursor mSizeSortedCursor,final long downloadId,
                    String dialogBody,String path) {
        if (isFinishing()){
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(dialogBody)
                .setNegativeButton(R.string.delete_download_task, getDeleteClickHandler(downloadId,path))
                .setPositiveButton(R.string.tryagain, getRetryClickHandler(mSizeSortedCursor,downloadId))
                .show();
    }


    /**
     * 获取“重试”的监听
     */
    private DialogInterface.OnClickListener getRetryClickHandler(final Cursor mSizeSortedCursor,final long downloadId) {
        // download_choose picks the retry route. "baidu" goes to retry_baidu and "weiyun" goes to
        // retry_weiyun. Any other value, null (the literal's equals handles it) or an id no longer
        // in the cursor falls back to a plain resumeDownload.
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Moves the shared cursor back to this download's row before reading
                // download_choose.
                boolean found = moveToDownload(downloadId);
                if (found && "baidu".equals(mSizeSortedCursor.getString(download_chooseColumndId))) {
                    retry_baidu(mSizeSortedCursor,downloadId);
                }else if (found && "weiyun".equals(mSizeSortedCursor.getString(download_chooseColumndId))) {
                    retry_weiyun(mSizeSortedCursor,downloadId);
                }else {
                    downloadManager.resumeDownload(downloadId);
                }
            }

            // Asks PanUtil.WyRefresh for a fresh link from the weiyunurl column. Success shows a
            // toast and stores the link through update. Failure only shows a toast, and needCode
            // does nothing.
            private void retry_weiyun(final Cursor mSizeSortedCursor, final long downloadId) {
                final PanUtil panUtil = new PanUtil();
                // The weiyunurl column is read right away, while moveToDownload still has the
                // cursor on this row.
                panUtil.WyRefresh(mSizeSortedCursor.getString(weiyunurlColumndId), new AppOperator.getPanListener() {
                    @Override
                    public String needCode(String registerCode, String s1, Bitmap bmp, String bduss) {
                        return null;
                    }

                    @Override
                    public String getSuccess(String s) {
                        Toast.makeText(GameDownloadsActivity.this, getString(R.string.pan_download_tips), Toast.LENGTH_SHORT).show();
                        update(downloadId, s);
                        return null;
                    }

                    @Override
                    public String getFaile() {
                        Toast.makeText(GameDownloadsActivity.this, getString(R.string.tryother), Toast.LENGTH_SHORT).show();
                        return null;
                    }
                });

            }
            // Writes status 190 and the new link into the uri column of this id's row under
            // ALL_DOWNLOADS_CONTENT_URI. For example, id 42 updates the URI ending in /42.
            final void update(long id, String v) {
                final Uri uri = ContentUris.withAppendedId(Downloads.ALL_DOWNLOADS_CONTENT_URI, id );
                ContentValues values=new ContentValues();
                values.put("status", Integer.valueOf(190));
                values.put("uri",v);
                getContentResolver().update(ContentUris.withAppendedId(Downloads.ALL_DOWNLOADS_CONTENT_URI, id), values, null, null);
            }

            // gamePath is computed before Refresh, while the cursor is still on this row. The
            // failure callbacks use it later, when the shared cursor may point elsewhere.
            private void retry_baidu(final Cursor mSizeSortedCursor, final long downloadId) {
                final PanUtil panUtil = new PanUtil();
                final String gamePath = DldDataConfig.getWorkpath(GameDownloadsActivity.this)+ File.separator+"Roms"+File.separator
                        +mSizeSortedCursor.getString(typeColumndId)+File.separator+mSizeSortedCursor.getString(gameidColumndId);
                // The first call passes the baiduurl column and four empty strings. The code
                // submission below passes an empty first argument, then the url, code and fid from
                // needCode along with the typed text.
                panUtil.Refresh(mSizeSortedCursor.getString(baiduurlColumndId), "", "", "", "", new AppOperator.getPanListener() {
                    @Override
                    public String needCode(final String url, final String code, Bitmap bitmap, final String fid) {
                        View popUpView=View.inflate(GameDownloadsActivity.this,R.layout.chose_download_code,null);
                        popupWindow2=new PopupWindow(popUpView, -1, -1);
                        popupWindow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent ) );
                        popupWindow2.setAnimationStyle(R.style.popwin_anim_style);
                        popupWindow2.showAtLocation(mListView,Gravity.CENTER, 0, 0);
                        // The focus and outside-touch settings are changed after showAtLocation,
                        // so update() is called to apply them to the window already showing.
                        popupWindow2.setFocusable(true);
                        popupWindow2.setOutsideTouchable(true);
                        popupWindow2.update();
                        Button codeButton=(Button)popUpView.findViewById(R.id.codebutton);
                        final ImageView imageView=(ImageView)popUpView.findViewById(R.id.code);
                        final EditText baiducode=(EditText)popUpView.findViewById(R.id.baiducode);

                        imageView.setImageBitmap(bitmap);

                        // submit the entered verification code
                        codeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Submits the typed code. If PanUtil asks again, needCode only
                                // swaps the image, and the popup stays open for another try.
                                panUtil.Refresh("", url, code, baiducode.getText().toString(), fid, new AppOperator.getPanListener() {
                                    @Override
                                    public String needCode(String url, String code, Bitmap bitmap, String fid) {
                                        imageView.setImageBitmap(bitmap);
                                        return null;
                                    }

                                    @Override
                                    public String getSuccess(String s) {
                                        Toast.makeText(GameDownloadsActivity.this, getString(R.string.pan_download_tips), Toast.LENGTH_SHORT).show();
                                        // Guarded because the popup may already be gone or never
                                        // created on this path.
                                        if (popupWindow2 != null && popupWindow2.isShowing()) {
                                            popupWindow2.dismiss();
                                        }
                                        update(downloadId, s);
                                        return null;
                                    }

                                    @Override
                                    public String getFaile() {
                                        if (popupWindow2 != null && popupWindow2.isShowing()) {
                                            popupWindow2.dismiss();
                                        }
                                        // On failure the popup closes and the show dialog reopens
                                        // with the tryother message, offering delete or another
                                        // retry.
                                        String path = gamePath;
                                        show(mSizeSortedCursor, downloadId, getString(R.string.tryother), path);
                                        return null;
                                    }
                                });
                            }
                        });
                        // The popup handles the code asynchronously, so needCode itself returns
                        // null.
                        return null;
                    }

                    @Override
                    public String getSuccess(String s) {
                        Toast.makeText(GameDownloadsActivity.this, getString(R.string.pan_download_tips), Toast.LENGTH_SHORT).show();
                        update(downloadId, s);
                        return null;
                    }

                    @Override
                    public String getFaile() {
                        String path = gamePath;
                        show(mSizeSortedCursor, downloadId, getString(R.string.tryother), path);
                        return null;
                    }
                });
            }
        };
    }

    /**
     * Returns the error message for a failed download.
     */
    private String getErrorMessage(Cursor mSizeSortedCursor) {
        // Maps the reason column to a message resource. 1009 gives the file-exists text only for a
        // file on external storage and the generic text otherwise. Reasons not listed here get the
        // generic text.
        switch (mSizeSortedCursor.getInt(mReasonColumndId)) {
            case 1006:

                if (isOnExternalStorage(mSizeSortedCursor)) {
                    return getString(R.string.dialog_insufficient_space_on_external);
                } else {
                    return getString(R.string.dialog_insufficient_space_on_external);
                }

            case 1007:
                return getString(R.string.dialog_media_not_found);

            case 1008:
                return getString(R.string.dialog_cannot_resume);

            case 1009:

                if (isOnExternalStorage(mSizeSortedCursor)) {
                    return getString(R.string.dialog_file_already_exists);
                } else {
                    return getUnknownErrorMessage();
                }

            default:
                return getUnknownErrorMessage();
        }
    }

    /**
     * Returns the general "failed download" error message, when there isn't a
     * more specific message available to display.
     */
    private String getUnknownErrorMessage() {
        return getString(R.string.dialog_failed_body);
    }

    /**
     * Returns true if the failed file was on the external storage, edge case
     * false if it wasn't or it wasn't known.
     */
    private boolean isOnExternalStorage(Cursor mSizeSortedCursor) {
        // A null local_uri is treated as not on external storage.
        String localUriString = mSizeSortedCursor.getString(mLocalUriColumnId);
        if (localUriString == null) {
            return false;
        }

        Uri fileUri = Uri.parse(localUriString);
        if (!fileUri.getScheme().equals("file")) {
            return false;
        }

        String path = fileUri.getPath();
        String externalRoot = Environment.getExternalStorageDirectory().getPath();
        return path.startsWith(externalRoot);
    }

    /**
     * Show the "download failed" dialog
     */
    private void showFailedDialog(long downloadId, String dialogBody,String path) {
        // Offers three choices for one id: delete the task and its folder, restart it through
        // restartDownload, or continue it through resumeDownload.
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_not_available)
                .setMessage(dialogBody)
                .setNegativeButton(R.string.delete_download,
                        getDeleteClickHandler(downloadId,path))
                .setPositiveButton(R.string.retry_download,
                        getRestartClickHandler(downloadId))
                .setNeutralButton(R.string.xuchuan_download,
                        getResumeClickHandler(downloadId)).show();
    }
    private DialogInterface.OnClickListener getResumeClickHandler(final long downloadId) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                downloadManager.resumeDownload(downloadId);
            }
        };
    }


    /**
     * restartDownload takes an array even for one id, unlike resumeDownload.
     */
    private DialogInterface.OnClickListener getRestartClickHandler(
            final long downloadId) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                downloadManager.restartDownload(new long[]{downloadId});
            }
        };
    }

    private void openCurrentDownload(Cursor mSizeSortedCursor) {
        Uri localUri =
                Uri.parse(mSizeSortedCursor.getString(mLocalUriColumnId));

        // open download with OS
        // before trying to open it, ensure that it still exists
        try {
            // Opening and immediately closing a read descriptor checks that the file still exists.
            // A missing file is logged and the method returns without starting a viewer.
            getContentResolver().openFileDescriptor(localUri, "r").close();
        } catch (FileNotFoundException exc) {
            LogUtil.d("Download",
                    "Failed to open download "
                            + mSizeSortedCursor.getLong(mIdColumnId),
                    exc);

            return;
        } catch (IOException e) {
            // close() failed, not a problem
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(localUri,
                mSizeSortedCursor.getString(mMediaTypeColumnId));
        // NEW_TASK and the read-permission grant let the receiving app open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(
                    this,
                    R.string.download_no_application_title,
                    Toast.LENGTH_LONG).show();
        }
    }


    private boolean isPausedForWifi(Cursor mSizeSortedCursor) {
        // Reason 3 blocks the status-13 resume in handleItemClick.
        return mSizeSortedCursor.getInt(mReasonColumndId) == 3;
    }

    public static void start(BaseActivity context){
        // Launches this screen through BaseActivity.gotoActivity with no extras.
        context.gotoActivity(GameDownloadsActivity.class, null);
    }

    private void onItemDel(int position) {
        // An out-of-range position does nothing. Otherwise the id and folder path are taken from
        // that row before the confirmation dialog is shown.
        if (mSizeSortedCursor.moveToPosition(position)) {
            String path =   DldDataConfig.getWorkpath(this)+File.separator+"Roms"+File.separator
                    +mSizeSortedCursor.getString(typeColumndId)+File.separator+mSizeSortedCursor.getString(gameidColumndId);
            showPausedDialog(mSizeSortedCursor.getInt(mIdColumnId),path);
        }

    }

    /**
     * The negative button has no listener and only dismisses. The positive button deletes the
     * download and its folder.
     */
    private void showPausedDialog(long downloadId,String path) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.download_delete_task)
                .setNegativeButton(R.string.cancel_running_download, null)
                .setPositiveButton(R.string.ok,
                        getDeleteClickHandler(downloadId, path))
                .show();
    }

    /**
     * Shared by the failure, retry and confirmation dialogs. The id and path are captured when the
     * dialog is built, not read from the cursor at click time.
     */
    private DialogInterface.OnClickListener getDeleteClickHandler(
            final long downloadId, final String path) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteDownload(downloadId,path);
            }
        };
    }

    /**
     * Takes one of two routes. A finished row whose file lies under external storage is marked
     * deleted right away. Every other case is paused first and then removed after a delay.
     */
    private void deleteDownload(long downloadId,String path) {
        if (moveToDownload(downloadId)) {
            int status = mSizeSortedCursor.getInt(mStatusColumnId);
            // Statuses 14 and 15 both count as complete here.
            boolean isComplete =
                    status == 14 ||
                            status == 15;
            String localUri = mSizeSortedCursor.getString(mLocalUriColumnId);
            if (isComplete && localUri != null) {
                String filePath = Uri.parse(localUri).getPath();
                String sdcardPath =
                        Environment.getExternalStorageDirectory().getPath();
                // The game folder is cleared and the row is marked deleted, then the method
                // returns, skipping the pause and delayed remove below.
                if (filePath.startsWith(sdcardPath)) {
                    FileUtil.delAllFile(path);
                    downloadManager.markRowDeleted(downloadId);
                    return;
                }
            }
        }

        // otherwise delete the files, stop the task and remove it shortly after
        FileUtil.delAllFile(path);
        // The folder is deleted and the task paused before the delayed remove.
        downloadManager.pauseDownload(new long[]{downloadId});
        // If moveToDownload found no row, the cursor is past the last row and the folder's last
        // path segment stands in for the gameid. For example, W/Roms/X/G gives G. The value is
        // captured now because the shared cursor may move within the delay.
        final String gameId=mSizeSortedCursor.isAfterLast() ? new File(path).getName() : mSizeSortedCursor.getString(gameidColumndId);
        // After 300 ms the row is removed and a GameDeleteEvent carrying the gameid is posted on
        // the default EventBus.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadManager.remove(new long[]{downloadId});
                EventBus.getDefault().post(new GameDeleteEvent(gameId));
            }
        }, 300);

    }

    /**
     * A linear scan from the first row. It leaves the cursor on the matching row and returns true,
     * or leaves it past the last row and returns false. An empty cursor is already past the last
     * row after moveToFirst, so it returns false at once.
     */
    private boolean moveToDownload(long downloadId) {
        mSizeSortedCursor.moveToFirst();
        while (!mSizeSortedCursor.isAfterLast()) {
            if (mSizeSortedCursor.getLong(mIdColumnId) == downloadId) {
                return true;
            }
            mSizeSortedCursor.moveToNext();
        }
        return false;
    }
}
