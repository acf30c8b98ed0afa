/*
 * Shows the settings screen: the stored game count, the download count, the save location, the
 * glass name and the channel and version label, with buttons that open other screens.
 * onActivityCreated creates the DAO and AppOperator and registers three listeners: EventBus, a
 * download-complete broadcast receiver and a content observer on the downloads provider. onDestroy
 * unregisters all three. The game count is re-read from the DAO after delete events and completed
 * downloads. The download count is recomputed off the UI thread whenever the provider reports a
 * change.
 */
package com.zenverex.bigeyes.ui.fragments;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.BaseFragment;
import com.zenverex.bigeyes.app.ViewInject;
import com.zenverex.bigeyes.dao.MyGameDao;
import com.zenverex.bigeyes.evnets.GameDeleteEvent;
import com.zenverex.bigeyes.evnets.SdcardChangeEvent;
import com.zenverex.bigeyes.providers.downloads.Downloads;
import com.zenverex.bigeyes.ui.activitys.GameDownloadsActivity;
import com.zenverex.sdk.appstore.impl.AppOperator;
import com.zenverex.sdk.utils.ChannelUtil;
import com.zenverex.sdk.utils.DldDataConfig;
import com.zenverex.util.ClientParamsUtils;
import com.zenverex.util.GlassUtils;
import com.zenverex.util.UpdateApkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingFragment extends BaseFragment {
    @ViewInject(id = R.id.tvNum)
    private TextView tvNum;
    @ViewInject(id = R.id.btnDownloadingGame)
    private View btnDownloadingGame;
    @ViewInject(id = R.id.btnGlassSetting)
    private View btnGlassSetting;
    @ViewInject(id = R.id.btnMineGame)
    private View btnMineGame;
    @ViewInject(id = R.id.btnUpdateChecking)
    private View btnUpdateChecking;
    @ViewInject(id = R.id.tvGlassName)
    private TextView tvGlassName;
    @ViewInject(id = R.id.tvDownloadNum)
    private TextView tvDownloadNum;
    @ViewInject(id = R.id.tvVersion)
    private TextView tvVersion;
    @ViewInject(id = R.id.btnSavaLocation)
    View         btnSavaLocation;
    @ViewInject(id = R.id.tvSaveLocation)
    TextView     tvSaveLocation;

    private MyGameDao      myGameDao;
    /**
     * Kept in fields so onDestroy can unregister the same instances that onActivityCreated
     * registered.
     */
    private ContentObserver contentObserver;
    private BroadcastReceiver gameDownloadReceiver;
    /**
     * Shared by the download-count task and the save-location chooser, so it must exist before
     * either runs.
     */
    private AppOperator appOperator;

    @Override
    public int getContentViewResID() {
        return R.layout.fragment_main_setting;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState, View rootView, BaseActivity currentActivity) {
        // Must be registered before GameDeleteEvent or SdcardChangeEvent is posted, or the labels
        // miss that update; onDestroy undoes it.
        EventBus.getDefault().register(this);
        myGameDao = new MyGameDao(get());
        appOperator = new AppOperator(get());
        gameDownloadReceiver = new GameDownloadReceiver();
        get().registerReceiver(gameDownloadReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The Handler is bound to the looper of the thread running onActivityCreated, so onChange
        // is delivered there and may touch the views.
        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                updateDownloadNum();
            }
        };
        Uri uri = Uri.parse("" + Downloads.CONTENT_URI);
        // notifyForDescendants is true, so a change to any row URI under the downloads content URI
        // also triggers a recount.
        getCurrentActivity().getApplicationContext().getContentResolver()
                .registerContentObserver(uri, true, contentObserver);
        // Both helpers must already exist here, because init reads myGameDao and starts a task
        // that uses appOperator.
        initButtonAction();
        init();
    }


    private void updateDownloadNum() {
        // getDownloadNum runs in doInBackground off the UI thread, and only onPostExecute, on the
        // UI thread, writes the label. Each provider change starts a new task, so tasks can
        // overlap and the one that finishes last sets the text.
        new AsyncTask<Void, Void, Integer>(){
            @Override
            protected Integer doInBackground(Void... params) {
                int num = appOperator.getDownloadNum();
                return  num;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                tvDownloadNum.setText("" + integer);
            }
        }.execute();
    }

    @Subscribe
    public void onEvent(GameDeleteEvent event) {
        // Recounts from the DAO instead of decrementing, so the label matches stored data even
        // when several games go at once.
        tvNum.setText("" + myGameDao.getMyGameVR().size());
    }

    @Subscribe
    public void onEvent(SdcardChangeEvent event) {
        // The event carries the new path, so DldDataConfig is not read again here.
        tvSaveLocation.setText(event.getPath());
    }

    private void init() {
        tvNum.setText("" + myGameDao.getMyGameVR().size());
        tvSaveLocation.setText(DldDataConfig.getWorkpath(get()));
        updateDownloadNum();
        try {
            // The label is the channel, two spaces, then the version name; if the package lookup
            // throws NameNotFoundException, the label is left blank.
            tvVersion.setText(ChannelUtil.getChannel(get()) + "  " + ClientParamsUtils.getLocalVersionName(get()));
        } catch (PackageManager.NameNotFoundException e) {
            tvVersion.setText("");
        }
    }

    private void initButtonAction() {
        btnMineGame.setOnClickListener(v -> MineGameFragment.start((BaseActivity) get()));
        btnDownloadingGame.setOnClickListener(v -> GameDownloadsActivity.start((BaseActivity) get()));
        btnGlassSetting.setOnClickListener(v -> GlassSettingFragment.start((BaseActivity) get()));
        btnUpdateChecking.setOnClickListener(v -> {
            UpdateApkUtils mUtils = new UpdateApkUtils(get());
            mUtils.CheckUpdate(true);
        });
        btnSavaLocation.setOnClickListener(v -> appOperator.showChooseSave(btnSavaLocation));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume rather than once in init, so a value changed while this screen was
        // hidden shows on return; element 1 of the returned array is the text displayed.
        tvGlassName.setText(GlassUtils.getGlassKey(get())[1]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three registrations from onActivityCreated are removed here, so no callbacks reach
        // this fragment's views after it is destroyed.
        EventBus.getDefault().unregister(this);
        get().unregisterReceiver(gameDownloadReceiver);
        get().getContentResolver().unregisterContentObserver(
                contentObserver);
    }

    /**
     * Inner, non-static class so it can reach tvNum and myGameDao; it is registered only for
     * ACTION_DOWNLOAD_COMPLETE.
     */
    public class GameDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again before the stored games are recounted after a finished
            // download.
            if (intent.getAction().equals(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
                tvNum.setText("" + myGameDao.getMyGameVR().size());
            }
        }
    }

}
