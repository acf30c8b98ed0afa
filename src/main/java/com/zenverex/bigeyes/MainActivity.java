/*
 * Builds the main screen: a tab strip tied to a pager of two fragments, plus search and VR
 * buttons. The VR button opens the headset activity only when getIsLandscape() is true; otherwise
 * it calls showGlassWranFragmentDialog(null). Quitting needs two back presses within two seconds,
 * and onDestroy stops U3dService.
 */
package com.zenverex.bigeyes;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.ViewInject;
import com.zenverex.bigeyes.providers.NotifyManager;
import com.zenverex.bigeyes.ui.adapters.CommonFragmentAdapter;
import com.zenverex.bigeyes.ui.fragments.MainGameFragment;
import com.zenverex.bigeyes.ui.fragments.SearchFragment;
import com.zenverex.bigeyes.ui.fragments.SettingFragment;
import com.zenverex.bigeyes.unity.MojingUnityActivity;
import com.zenverex.bigeyes.unity.U3dService;
import com.zenverex.util.UpdateApkUtils;

public class MainActivity extends BaseActivity {

    @ViewInject(id = R.id.mSearch)
    private View mSearch;
    @ViewInject(id = R.id.mVR)
    private View mVR;
    @ViewInject(id = R.id.mViewPager)
    private ViewPager contentViewPager;
    @ViewInject(id = R.id.mTabLayout)
    private TabLayout tabLayout;

    @Override
    public int getContentViewResID() {
        return R.layout.activity_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent, View rootView) {
        // Titles and fragments are paired by index, so both arrays must keep the same length and
        // order, and index 0 becomes the first tab.
        CommonFragmentAdapter commonFragmentAdapter = new CommonFragmentAdapter(
                getSupportFragmentManager(),
                new String[]{getString(R.string.game), getString(R.string.setting)},
                new Fragment[]{new MainGameFragment(), new SettingFragment()});
        contentViewPager.setAdapter(commonFragmentAdapter);
        // The adapter is set first so the tab strip can take its titles from it.
        tabLayout.setupWithViewPager(contentViewPager);


        mSearch.setOnClickListener(view -> SearchFragment.start(get()));

        mVR.setOnClickListener(view -> {
            if (getIsLandscape()) {
                Intent i = new Intent(MainActivity.this.get(), MojingUnityActivity.class);
                MainActivity.this.get().startActivity(i);
            } else {
                showGlassWranFragmentDialog(null);
            }
        });
        new UpdateApkUtils(this).CheckUpdate(false);
    }

    /**
     * It starts at 0, so on the first back press the elapsed time is far over 2000 and the toast
     * is shown.
     */
    private long mExitTime;

    @Override
    protected void onDestroy() {
        NotifyManager.recycle();

        stopService(new Intent(this, U3dService.class));

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {//如果2秒之内连续点击两次,退出
            // Example: a press at 10000 ms stores 10000; a second press at 11500 gives 1500, which
            // is not over 2000, so the app exits; a press at 12500 instead gives 2500 and restarts
            // the window.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, R.string.exit_prompt, Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                BaseActivity.finishAll();

                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            // Returning true consumes the back press, so the default handling that would finish
            // the activity never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
