/*
 * Shows a game's past versions fetched from the server and lets the user install or download any
 * one of them. The static start method packs the game's details into a Bundle, and initArguments
 * reads them back when the fragment is created. onActivityCreated then requests the version list
 * and builds a list adapter. Each row's download button asks for that version's file info. If a
 * file with a matching MD5 already sits in the game's folder, installGame opens the package
 * installer; otherwise startDownload queues the file with the download manager.
 */
package com.zenverex.bigeyes.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.BaseFragment;
import com.zenverex.bigeyes.app.ViewInject;
import com.zenverex.bigeyes.app.net.HttpResponseCallback;
import com.zenverex.bigeyes.models.entitys.DownFilePath;
import com.zenverex.bigeyes.models.entitys.HistoryVersion;
import com.zenverex.bigeyes.providers.DownloadManager;
import com.zenverex.bigeyes.ui.adapters.CommonViewAdapter;
import com.zenverex.sdk.appstore.API;
import com.zenverex.sdk.appstore.IAppOperator;
import com.zenverex.sdk.appstore.impl.AppOperator;
import com.zenverex.sdk.utils.DldDataConfig;
import com.zenverex.sdk.utils.FileUtils;
import com.zenverex.sdk.utils.MyToast;

import java.io.File;
import java.util.List;

public class HistoryVersionFragment extends BaseFragment {
    @ViewInject(id = R.id.mListView)
    ListView mListView;
    String gameId;
    int versionCode;
    CommonViewAdapter<HistoryVersion> commonViewAdapter;
    DownloadManager downloadManager;
    private String gameName;
    private String icon;
    String packgeName;
    @ViewInject(id = R.id.btnBack)
    private View btnBack;

    /**
     * The Bundle keys here must match initArguments exactly, including the "Icon" and "packgeName"
     * spellings. A mismatched key reads back as null, or as 0 for versionCode.
     */
    public static void start(BaseActivity context,
                             String gameId,
                             String icon,
                             String gameName,
                             int versionCode,
                             String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("Icon", icon);
        bundle.putInt("versionCode", versionCode);
        bundle.putString("gameName", gameName);
        bundle.putString("packgeName", packageName);
        context.gotoCommonActivity(HistoryVersionFragment.class, bundle);
    }

    /**
     * Reads back the keys written by start. gameId, icon, gameName and packgeName feed the
     * download request and the installed-app check later.
     */
    private void initArguments() {
        gameId = getArguments().getString("gameId");
        gameName = getArguments().getString("gameName");
        icon = getArguments().getString("Icon");
        versionCode = getArguments().getInt("versionCode");
        packgeName = getArguments().getString("packgeName");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState,
                                  View rootView,
                                  BaseActivity activity) {
        // Arguments must be loaded first because gameId is sent in the version-list request below.
        initArguments();
        appOperator = new AppOperator(activity);
        showBusyStatus();
        // Built here, before any row exists, so that startDownload can enqueue requests when a
        // row's button is tapped.
        downloadManager = new DownloadManager(get().getContentResolver(), get().getPackageName());
        API.getHistoryVersionList(get(), gameId, new HttpResponseCallback<List<HistoryVersion>>() {
            @Override
            public void onSuccessful(List<HistoryVersion> data) {
                // The adapter is created only when none exists. A later successful response would
                // not replace the rows already shown, and the busy indicator is still cleared.
                if (commonViewAdapter == null) {
                    commonViewAdapter = new CommonViewAdapter<HistoryVersion>(get(), data) {
                        @Override
                        public int getItemResource() {
                            return R.layout.item_history_version;
                        }

                        @Override
                        public View getItemView(int position,
                                                View convertView,
                                                CommonViewAdapter<HistoryVersion>.ViewHolder holder,
                                                HistoryVersion historyVersion) {
                            TextView tvVersion = (TextView) holder.getView(R.id.tvVersion);
                            Button btnDownload = (Button) holder.getView(R.id.btnDownload);
                            TextView tvContent = (TextView) holder.getView(R.id.tvContent);
                            // The label is the localized version prefix followed by the version
                            // string from the server.
                            tvVersion.setText(getString(R.string.version) + historyVersion.getVersion());
                            tvContent.setText(historyVersion.getVersion_desc());
                            btnDownload.setOnClickListener(v -> {
                                API.getDownFilePath(get(), gameId, historyVersion.getVersion_id(),
                                        new HttpResponseCallback<DownFilePath>() {
                                            @Override
                                            public void onSuccessful(DownFilePath data) {
                                                // Builds the path
                                                // workpath/Roms/ANDROID/gameId/filename, which lies
                                                // inside the directory startDownload creates. For
                                                // example, gameId "42" and filename "a.apk" give
                                                // workpath/Roms/ANDROID/42/a.apk.
                                                String filePath = DldDataConfig.getWorkpath(context) + File.separator
                                                        + "Roms" + File.separator
                                                        + "ANDROID" + File.separator
                                                        + gameId + File.separator
                                                        + data.getFilename();
                                                File file = new File(filePath);
                                                if (file.exists()) {
                                                    // Verify the existing file before installing it
                                                    new AsyncTask<Object, Object, String>() {
                                                        @Override
                                                        protected String doInBackground(Object... params) {
                                                            return FileUtils.md5sum(file);
                                                        }

                                                        @Override
                                                        protected void onPostExecute(String s) {
                                                            // The comparison ignores case, so an upper-case
                                                            // server digest still matches a lower-case local
                                                            // one. On a mismatch the user is told the file
                                                            // changed, and the version is downloaded again.
                                                            if (data.getFilemd5().equalsIgnoreCase(s)) {
                                                                // In every branch where the MD5 matches, installGame
                                                                // is called. The branches differ only in one case:
                                                                // the app is installed and the passed versionCode is
                                                                // not greater than this version's code. Then a long
                                                                // toast showing the file path appears first.
                                                                if (appOperator.isAppInstalled(packgeName) != null) {
                                                                    if (versionCode > historyVersion.getVersion_code()) {
                                                                        installGame(filePath);
                                                                    } else {
                                                                        Toast.makeText(HistoryVersionFragment.this.get(), getString(R.string.his_intall_hint, filePath), Toast.LENGTH_LONG).show();
                                                                        installGame(filePath);
                                                                    }
                                                                } else {
                                                                    installGame(filePath);
                                                                }
                                                            } else {
                                                                MyToast.showToast(context, R.string.toast_hasfile_ischange, 0);
                                                                startDownload(data, historyVersion);
                                                            }
                                                        }
                                                    }.execute();
                                                } else {
                                                    startDownload(data, historyVersion);
                                                }
                                            }

                                            @Override
                                            public void onFailed(Exception exception, int code) {
                                                // Only a toast is shown here, and nothing is
                                                // downloaded or installed.
                                                Toast.makeText(get(), getString(R.string.his_data_error), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            });
                            return convertView;
                        }
                    };
                    mListView.setAdapter(commonViewAdapter);
                }
                cancelBusyStatus();
            }

            @Override
            public void onFailed(Exception exception,
                                 int code) {
                // The busy indicator is cleared on failure as well, so the screen does not stay
                // blocked.
                cancelBusyStatus();
                Toast.makeText(get(), getString(R.string.his_data_list_error), Toast.LENGTH_SHORT).show();
            }
        });
        // Closes this screen through the base class's finish.
        btnBack.setOnClickListener(v -> finish(true));
    }

    IAppOperator appOperator;

    final void installGame(String filePath) {
        Toast.makeText(get(), R.string.toast_hasfile_needzip, 0).show();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("flag", "1");
        get().startActivity(intent);
    }

    /**
     * The destination is the game's directory, not the file itself. The file name reaches the
     * download manager only as the request title.
     */
    final void startDownload(DownFilePath data, HistoryVersion historyVersion) {
        String filePath = DldDataConfig.getWorkpath(get()) + File.separator
                + "Roms" + File.separator
                + "ANDROID" + File.separator
                + gameId;
        File file = new File(filePath);
        // The directory is created if it is missing. The result of mkdirs is not checked.
        if (!file.exists()) {
            file.mkdirs();
        }
        Uri srcUri = Uri.parse(data.getFileurl());
        DownloadManager.Request request = new DownloadManager.Request(
                srcUri);
        // The version is appended to the ids, so each past version gets its own entry. For
        // example, gameId "42" and version "1.2" give the game id "42_1.2". The package name and
        // download_choose both become "hs_42_1.2".
        request.setGameid(gameId + "_" + historyVersion.getVersion());
        request.setGamename( gameName + "_" + historyVersion.getVersion());
        request.setIcon(icon);
        request.setTitle(data.getFilename());
        request.setPackagename("hs_" + gameId + "_" + historyVersion.getVersion());
        request.setEmulatorType("ANDROID");
        // Passes the directory's URI string from File.toURI as the download destination.
        request.setDestinationUri(Uri.parse("" + file.toURI()));
        // The size and file list come straight from the server's file info for this version.
        request.setOnZipSize(data.getFilesize());
        request.setFilelist(data.getFilelist());
        request.setDownload_choose("hs_" + gameId + "_" + historyVersion.getVersion());
        downloadManager.enqueue(request);
    }

    @Override
    public int getContentViewResID() {
        // Layout inflated for this fragment. It must contain mListView and btnBack for the
        // injected fields.
        return R.layout.fragment_history;
    }
}
