/*
 * Base Activity for emulator screens: it turns broadcast commands from the game menus into calls
 * on the EmuOperation that a subclass supplies, and it manages the gamepad-assignment window, the
 * virtual-pad editor window and a recording status bar. onCreate registers four receivers, and
 * onDestroy unregisters them. cmdReceiver ignores commands until setEmuOpearation has run. The
 * static pendingMsg lets a newly created instance reopen the window that was open before. The
 * recording bar shares sHandler with a one-second timer that keeps posting itself until one of
 * three removeCallbacks sites stops it.
 */
package com.zenverex.emu.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenverex.bigeyes.Manifest;
import com.zenverex.emu.emuutils.R;
import com.zenverex.emu.interfaces.EmuOperation;
import com.zenverex.emu.utils.DensityUtil;
import com.zenverex.emu.utils.EmuCmds;
import com.zenverex.emu.utils.GameStatus;
import com.zenverex.emu.utils.HandleKeyUtils;
import com.zenverex.emu.utils.LogUtil;
import com.zenverex.emu.utils.PopupWindowsHelper;
import com.zenverex.emu.utils.aipaiDiy;
import com.zenverex.entity.CheatItem;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 模拟器基类，所有模拟器的Activity需要继承该类
 *
 */
public abstract class EmuBaseActivity extends Activity implements
        EmuUtils.AddEmuView {
    EmuUtils emuUtils;
    /**
     * Static, so it outlives this instance. cmdReceiver clears it on every command and then sets
     * it to MSG_SHOW_HAND_WND or MSG_EDIT_CONTROL when it opens one of those windows. A later
     * onCreate replays it after 100 ms.
     */
    static int pendingMsg = 0;
    static final int MSG_SHOW_HAND_WND = 1;
    static final int MSG_EDIT_CONTROL = 2;

    protected EmuOperation emuOpera;

    protected HandAssignWindow handWindow;
    protected VirtualWindow virtualWindow;
    private ViewGroup mDecorView;
    /**
     * Runs the replayed pendingMsg and the recording timer and delays. Both window cases skip
     * activities whose runtime class name contains "mame". pendingMsg is reset to 0 after any
     * message, so a replay happens at most once.
     */
    private Handler sHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_HAND_WND:
                    if(!EmuBaseActivity.this.getClass().getName().contains("mame")){
                        if(popmenuListener != null)
                            popmenuListener.pauseGame(true);
                        handWindow.showWindow(true);
                    }
                    break;
                case MSG_EDIT_CONTROL:
                    if(! EmuBaseActivity.this.getClass().getName().contains("mame")){
                        virtualWindow.showWindow(true);
                        // Reopens the editor and puts the core back into control-editing mode, the
                        // same pair of steps the VIRTUAL_PAD command takes.
                        emuOpera.editVirtualControl();
                    }
                    break;
            }
            pendingMsg = 0;
        }
    };
    private HashSet<String> devSet = new HashSet<String>();

    protected GameStatus gameStatus;
    protected String gameId = "";
    protected GamePopupMenu.PopupMenuListener popmenuListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs again in onResume, so key handling is set up on both first creation and every
        // return to the foreground.
        HandleKeyUtils.init();
        mDecorView = (ViewGroup) getWindow().getDecorView();
        // The windows must exist before any receiver can deliver S_GAMEPAD or VIRTUAL_PAD.
        // popmenuListener is passed as it is at this moment.
        initPop();
        emuUtils = new EmuUtils(this, this);

        emuUtils.initMenu();
        // These overwrite the "" defaults. If an extra is absent, the field becomes null rather
        // than "".
        gameId = this.getIntent().getStringExtra("gameId");
        mGamePath = this.getIntent().getStringExtra("filePath");
        mGameName = this.getIntent().getStringExtra("fileName");
        if(gameId != null && gameId.length() > 0){
            Log.d("fff", "gameId:"+gameId);
        }

        // Each of these four receivers is unregistered in onDestroy, so adding a receiver here
        // needs a matching unregisterReceiver there.
        registerLocalReceiver(cmdReceiver, cmdFilter);
        registerLocalReceiver(cheatReceiver, cheatIntent);
        registerLocalReceiver(stateReceiver, stateIntent);
        registerLocalReceiver(loadStateReceiver, loadStateIntent);

        // A nonzero value means a previous instance had a window open; the 100 ms delay posts the
        // replay after creation finishes.
        if (pendingMsg != 0) {
            sHandler.sendEmptyMessageDelayed(pendingMsg, 100);

        }

    }

    /**
     * 初始化选择手柄角色悬浮窗
     */
    private void addRoleView() {
        // Inflates the small role popup once and reuses it afterwards. A tap removes it, cancels
        // its pending auto-hide and opens the full gamepad window instead.
        if (mSmallWindow == null) {
            mSmallWindow = LayoutInflater.from(this).inflate(
                    R.layout.choose_role_small_popwind, null);
            mSmallWindow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    removeRoleView();
                    sHandler.removeCallbacks(delayHideRun);
                    handWindow.showWindow(true);
                }
            });
        }

    }

    protected void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 the receiver is registered as not exported, so only this app's own
        // broadcasts reach it. Older versions instead require senders to hold the
        // INTERNAL_BROADCAST permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Manifest.permission.INTERNAL_BROADCAST, null);
        }
    }

    private void initPop() {
        handWindow = new HandAssignWindow(this, null, popmenuListener);
        virtualWindow = new VirtualWindow(this, null);
    }

    private void removeRoleView() {
        if (mSmallWindow != null) {
            mDecorView.removeView(mSmallWindow);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        HandleKeyUtils.init();
        // Defaults to showing the quick menu when the preference was never written.
        // MODE_MULTI_PROCESS makes the read pick up values written by another process.
        boolean display = getSharedPreferences("quick_menu",
                MODE_MULTI_PROCESS).getBoolean("quick_menu", true);
        emuUtils.menuDisplay(display);
    }

    /**
     * Both windows are created in onCreate, so this must only be called after onCreate has run.
     */
    public void setupParent(View parent) {
        handWindow.setParent(parent);
        virtualWindow.setParent(parent);
    }

    /**
     * Until this runs, cmdReceiver drops every command. initMenuState runs after setEmuOpera so
     * the menu state can be read from the new operation.
     */
    public void setEmuOpearation(EmuOperation op) {
        emuOpera = op;
        emuUtils.setEmuOpera(op);
        emuUtils.initMenuState();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Removing the callback before posting keeps a single pending hide, so each call restarts the
     * 15 s countdown.
     */
    private void showSmallHand() {
        addRoleView();
        sHandler.removeCallbacks(delayHideRun);
        sHandler.postDelayed(delayHideRun, 15000);
    }

    /**
     * Each filter matches one action string, and the receiver paired with it in onCreate reads
     * that broadcast's extras.
     */
    IntentFilter cmdFilter = new IntentFilter(EmuCmds.EMU_COMMON);
    IntentFilter cheatIntent = new IntentFilter("cheat");
    IntentFilter stateIntent = new IntentFilter("state");
    IntentFilter loadStateIntent = new IntentFilter("status");
    /**
     * Reads the command name from EMU_ACTION and an int argument from EMU_ACTION_VALUE, which is 0
     * when absent, then dispatches on the name.
     */
    BroadcastReceiver cmdReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra(EmuCmds.EMU_ACTION);
            int value = intent.getIntExtra(EmuCmds.EMU_ACTION_VALUE, 0);

            if (emuOpera == null)
                return;
            // Cleared on every command, so only the two window-opening cases below leave a value
            // for a recreated activity to replay.
            pendingMsg = 0;

           Log.d("fff", "onReceive:"+action+" " + value);
            switch (action) {
                case EmuCmds.S_ORIENTATION:
                    // Any value other than ORIENTATION_LNAD, including a missing extra, selects
                    // portrait.
                    if (value == EmuCmds.ORIENTATION_LNAD) {
                        emuOpera.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        emuOpera.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                case EmuCmds.S_QUICK_SAVE:
                    emuOpera.quickSave();
                    ToastUtil.poShort(context,getString(R.string.quicksave_ok),Gravity.CENTER);
                    break;
                case EmuCmds.S_RESTART:
                    emuOpera.restartGame();
                    break;
                case EmuCmds.S_EXIT:
                    emuOpera.exitGame();
                    break;
                case EmuCmds.S_ADVANCE_SETTING:
                    emuOpera.showAdvanceSetting();
                    break;
                case EmuCmds.S_SOUND:
                    // The sound, vibrator and speed switches follow one rule: only the exact ON
                    // constant enables, and every other value disables.
                    if (value == EmuCmds.SOUND_ON) {
                        emuOpera.setSound(true);
                    } else {
                        emuOpera.setSound(false);
                    }
                    break;
                case EmuCmds.S_VIBRATOR:
                    if (value == EmuCmds.VIBRATOR_ON) {
                        emuOpera.setVibrator(true);
                    } else {
                        emuOpera.setVibrator(false);
                    }
                    break;
                case EmuCmds.S_SPEED:
                    if (value == EmuCmds.SPEED_ON) {
                        emuOpera.setSpeed(true);
                    } else {
                        emuOpera.setSpeed(false);
                    }
                    break;
                case EmuCmds.S_SCREENSHOT:
                    emuOpera.takeScreenshot();
                    break;
                case EmuCmds.S_VIRTUAL_PAD:
                    switch (value) {
                        case EmuCmds.VIRTUAL_PAD:// 显示编辑
                            // Only the window display is skipped for classes under the wsc
                            // package; edit mode and pendingMsg are still set. The replay handler
                            // checks for "mame" instead.
                            if(! EmuBaseActivity.this.getClass().getName().contains("com.zenverex.emu.wsc")){
                                virtualWindow.showWindow(true);
                            }
                            emuOpera.editVirtualControl();
                            pendingMsg = MSG_EDIT_CONTROL;
                            break;
                        case EmuCmds.SET_EXTRA_KEY://组合键
                            // Reuses the received intent, so its original extras travel along. It
                            // is retargeted to the combination activity, filled with the current
                            // keys for slots 0 to 3 and the button icons, and that activity is
                            // expected to answer with SAVE_EXTRA_KEY.
                            intent.setClassName(EmuBaseActivity.this, "com.zenverex.emulator.ui.activity.PhoneEmuMenuCombinationActivity");
                            intent.setAction(Intent.ACTION_VIEW);
                            if(emuOpera != null){
                                String gameid = emuOpera.getGameID();
                                intent.putExtra("gameId",gameid);
                                intent.putExtra("combination1",emuOpera.getCombineKey(0));
                                intent.putExtra("combination2",emuOpera.getCombineKey(1));
                                intent.putExtra("combination3",emuOpera.getCombineKey(2));
                                intent.putExtra("combination4",emuOpera.getCombineKey(3));
                                intent.putExtra("backgrounds",emuOpera.getButtonIcons());
                            }

                            startActivity(intent);
                            break;
                        case EmuCmds.SAVE_EXTRA_KEY://组合键结束
                            // Reads back the four arrays that SET_EXTRA_KEY sent out, using the
                            // same "combinationN" keys, and stores them in slots 0 to 3.
                            int[] combination1 = intent.getIntArrayExtra("combination1");
                            int[] combination2 = intent.getIntArrayExtra("combination2");
                            int[] combination3 = intent.getIntArrayExtra("combination3");
                            int[] combination4 = intent.getIntArrayExtra("combination4");

                            emuOpera.setCombineKey(0, combination1);
                            emuOpera.setCombineKey(1, combination2);
                            emuOpera.setCombineKey(2, combination3);
                            emuOpera.setCombineKey(3, combination4);
                            break;

                        case EmuCmds.SET_TURBO_KEY:
                            intent.setClassName(EmuBaseActivity.this, "com.zenverex.emulator.ui.activity.PhoneEmuMenuTurboActivity");
                            intent.setAction(Intent.ACTION_VIEW);
                            if(emuOpera != null){
                                String gameid = emuOpera.getGameID();
                                intent.putExtra("gameId",gameid);
                                // The "trubos" key must match the one read in SAVE_TURBO_KEY below
                                // and the one used by the turbo activity.
                                intent.putExtra("trubos",emuOpera.getTurboKey());
                                intent.putExtra("backgrounds",emuOpera.getButtonIcons());
                            }

                            startActivity(intent);
                            break;
                        case EmuCmds.SAVE_TURBO_KEY://连发完成
                            int[] turbos = intent.getIntArrayExtra("trubos");
                            emuOpera.setTurboKey(turbos);
                            break;
                        case EmuCmds.ZOOMIN_CONTROL:// 增加大小
                            emuOpera.zoomControl(true);
                            break;
                        case EmuCmds.ZOOMOUT_CONTROL:// 减小大小
                            emuOpera.zoomControl(false);

                            break;
                        case EmuCmds.INC_TRANSPARENT:// 增加透明度
                            emuOpera.adjustControlAlpha(true);

                            break;
                        case EmuCmds.DEC_TRANSPARENT:// 减小透明度
                            emuOpera.adjustControlAlpha(false);
                            break;
                        case EmuCmds.RESTORE_CONTROL:// 重置大小
                            // Saving right after the reset makes the default layout persist rather
                            // than only show until the next load.
                            emuOpera.resetVirtualControl();
                            emuOpera.saveVirtualControl();
                            break;
                        case EmuCmds.SAVE_CONTROL:// 保存自定义
                            emuOpera.saveVirtualControl();
                            break;
                    }
                    break;
                case EmuCmds.S_GAMEPAD:
                    if(popmenuListener != null)
                        popmenuListener.pauseGame(true);
                    handWindow.showWindow(true);
                    pendingMsg = MSG_SHOW_HAND_WND;
                    break;
                case EmuCmds.S_RECORD_MOV:
                    LogUtil.i("knife", "receive");
                    // Acts only when no recording is running. The result of the first isSupport
                    // call is discarded, and the start decision uses the second call made 2500 ms
                    // later.
                    if (!aipaiDiy.isRecording()) {
                        aipaiDiy.isSupport();
                        sHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!aipaiDiy.isSupport()) {
                                    ToastUtil.poShort(context, getString(R.string.record_not_support),Gravity.CENTER);
                                } else {
                                    // recordVideo checks isSupport once more before starting, and
                                    // showRecordView then adds the bar and starts the timer.
                                    recordVideo(EmuCmds.RECORD_START);
                                    showRecordView();
                                }
                            }
                        }, 2500);

                    }
                    break;
                case EmuCmds.S_SWITCH_CD:
                    emuOpera.switchCD();
                    break;
                case EmuCmds.S_SET_ZOOM:
                    // Maps the menu value to the core's zoom code: FULL gives 1, STRETCH gives 0
                    // and SMALL gives 2. Any other value leaves the zoom unchanged.
                    if (value == EmuCmds.ZOOM_FULL) {
                        emuOpera.setZoom(1);
                    } else if (value == EmuCmds.ZOOM_STRETCH) {
                        emuOpera.setZoom(0);
                    }else if (value == EmuCmds.ZOOM_SMALL) {
                        emuOpera.setZoom(2);
                    }
                    break;
                case EmuCmds.S_MACHINE_SET:
                    // Forwarded to the subclass hook with value 0, since the base class does
                    // nothing for it.
                    onOtherCommand(EmuCmds.MACHINE_SET, 0);
                    break;
            }

        }

    };
    BroadcastReceiver cheatReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender stores the list under "cheatList". It is cast without checks and applied
            // with the flag set to true.
            @SuppressWarnings("unchecked")
            ArrayList<CheatItem> cheats = (ArrayList<CheatItem>) intent
                    .getSerializableExtra("cheatList");
            emuOpera.applyCheats(cheats, true);
        }

    };

    BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Loads the state at "statePath"; isDownload is false when the sender omits it.
            String statePath = intent.getStringExtra("statePath");
            boolean isDownload = intent.getBooleanExtra("isDownload", false);
            emuOpera.loadState(statePath,isDownload);
        }

    };
    BroadcastReceiver loadStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered for the "status" action but forwards to saveState. The slot comes from
            // the extra spelled "solt" and is -1 when missing.
            String statePath = intent.getStringExtra("path");
            int slot = intent.getIntExtra("solt",-1);
            Log.d("fff", "loadState:"+statePath+" " + slot);
            emuOpera.saveState(statePath, slot);
        }

    };

    private Runnable delayHideRun = new Runnable() {

        @Override
        public void run() {
            removeRoleView();
        }
    };
    protected String mGamePath = "";
    protected String mGameName = "";
    private ImageView mStartI;
    private ImageView mStopI;
    protected View mSmallWindow;
    protected View mBatteInfoView;
    protected View mRecordView;
    private TextView mRecordTimeT;
    private Animation mTopSlideInAnim;
    private Animation mTopSlideOutAnim;

    private void showRecordView() {
        // Both animations are loaded once and shared with hideRecordView, which needs them even if
        // only this method created them.
        if (mTopSlideInAnim == null) {
            mTopSlideInAnim = AnimationUtils.loadAnimation(this, R.anim.top_menu_slide_in);
        }
        if (mTopSlideOutAnim == null) {
            mTopSlideOutAnim = AnimationUtils.loadAnimation(this, R.anim.top_menu_slide_out);
        }
        // The battery bar and the recording bar take the same top area, so the battery bar slides
        // out while recording is shown.
        if (mBatteInfoView != null && mBatteInfoView.getVisibility() == View.VISIBLE) {
            mBatteInfoView.startAnimation(mTopSlideOutAnim);
            mBatteInfoView.setVisibility(View.INVISIBLE);
        }
        if (mRecordView == null) {
            mRecordView = LayoutInflater.from(this).inflate(R.layout.title_record_game, null);
            mRecordTimeT = (TextView) mRecordView.findViewById(R.id.time_text);
            mStartI = (ImageView) mRecordView.findViewById(R.id.start);
            // The tag stores the drawable id now shown on the start button, which mRecordListener
            // uses as the paused or running flag. A new inflation starts in the running state.
            mStartI.setTag(R.drawable.menu_video_content_recording_pause);
            mStopI = (ImageView) mRecordView.findViewById(R.id.stop);
            mStartI.setOnClickListener(mRecordListener);
            mStopI.setOnClickListener(mRecordListener);
        }
        mRecordTimeT.setText("00:00");
        // 284 by 41 dp converted to pixels. On a screen with density 2.0, for example, that is 568
        // by 82 px.
        int whidth = (int) DensityUtil.dip2px(this, 284f);
        int height = (int) DensityUtil.dip2px(this, 41f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(whidth,height, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Inserted at child index 1 of the decor view, centred at the top. The post starts the
        // one-second timer at once.
        mDecorView.addView(mRecordView, 1, params);
        mRecordView.startAnimation(mTopSlideInAnim);
        sHandler.post(mRecordRun);
    }

    private void hideRecordView() {
        // Acts only while the bar is visible. It stops the timer, then starts the slide-out and
        // removes the view straight away.
        if (mRecordView != null && mRecordView.getVisibility() == View.VISIBLE) {
            sHandler.removeCallbacks(mRecordRun);
            mRecordView.startAnimation(mTopSlideOutAnim);
            LogUtil.i("knife", "anim");
            mDecorView.removeView(mRecordView);
        }
        // Brings back the battery bar that showRecordView hid.
        if (mBatteInfoView != null && mBatteInfoView.getVisibility() != View.VISIBLE) {
            mBatteInfoView.setVisibility(View.VISIBLE);
            mBatteInfoView.startAnimation(mTopSlideInAnim);
        }
    }

    private Runnable mRecordRun = new Runnable() {

        @Override
        public void run() {
            // Shows the recorder's elapsed time through the record_time format and reposts itself
            // every 1000 ms. Only the removeCallbacks calls in pause, hideRecordView and onDestroy
            // end the loop.
            mRecordTimeT.setText(getString(R.string.record_time, aipaiDiy
                    .getVideoTimes()));
            sHandler.postDelayed(mRecordRun, 1000);
            LogUtil.i("knife", getString(R.string.record_time, aipaiDiy
                    .getVideoTimes()));

        }
    };
    private View.OnClickListener mRecordListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.start) {
                // A pause icon in the tag means recording is running: this pauses the recorder,
                // stops the timer and swaps to the continue icon. The else branch reverses each of
                // those steps.
                if ((Integer) mStartI.getTag() == R.drawable.menu_video_content_recording_pause) {
                    aipaiDiy.pauseRecord();
                    sHandler.removeCallbacks(mRecordRun);
                    mStartI.setBackgroundResource(R.drawable.menu_video_content_recording_continue);
                    mStartI.setTag(R.drawable.menu_video_content_recording_continue);
                } else {
                    aipaiDiy.resumeRecord();
                    sHandler.post(mRecordRun);
                    mStartI.setBackgroundResource(R.drawable.menu_video_content_recording_pause);
                    mStartI.setTag(R.drawable.menu_video_content_recording_pause);
                }
            } else if (id == R.id.stop) {
                // Passes an empty name here, while recordVideo's RECORD_STOP passes mGameName.
                aipaiDiy.stopRecord(gameId, "");
                hideRecordView();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Stops any recording and clears the timer before the receivers and the activity go away.
        recordVideo(EmuCmds.RECORD_STOP);
        PopupWindowsHelper.dismiss();
        // the pad editor's popups (VirtualWindow) come from the ui helper
        com.zenverex.emu.ui.PopupWindowsHelper.dismiss();
        sHandler.removeCallbacks(mRecordRun);

        unregisterReceiver(cmdReceiver);
        unregisterReceiver(cheatReceiver);
        unregisterReceiver(stateReceiver);
        unregisterReceiver(loadStateReceiver);
        super.onDestroy();


    }

    // 录像
    public void recordVideo(int command) {
        // RECORD_START runs only when the recorder reports support. The other three commands go
        // straight to aipaiDiy, and unknown commands are ignored.
        switch (command) {
            case EmuCmds.RECORD_START:
                if (aipaiDiy.isSupport()) {
                    LogUtil.i("knife", "start");
                    aipaiDiy.startRecord();
                }
                break;
            case EmuCmds.RECORD_PAUSE:
                aipaiDiy.pauseRecord();
                break;
            case EmuCmds.RECORD_RESUME:
                aipaiDiy.resumeRecord();
                break;
            case EmuCmds.RECORD_STOP:
                aipaiDiy.stopRecord(gameId, mGameName);
                break;
        }

    }

    public String getGamePath() {
        return mGamePath;
    }

    public String getGameName() {
        Log.d("fff", "mGameName:" + mGameName);
        return mGameName;
    }


    // 忽略悬停和滚轮事件
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // Compares the raw getAction value. Returning false without calling super marks the event
        // as unhandled and keeps it from the window's views.
        int src = ev.getAction();
        if (src == MotionEvent.ACTION_SCROLL
                || src == MotionEvent.ACTION_HOVER_ENTER
                || src == MotionEvent.ACTION_HOVER_EXIT
                || src == MotionEvent.ACTION_HOVER_MOVE) {
            return false;
        }
        return super.dispatchGenericMotionEvent(ev);
    }

    /**
     * Hook for commands the base class does not handle. The default does nothing, and cmdReceiver
     * calls it for S_MACHINE_SET.
     */
    protected void onOtherCommand(int command, int value){}

    @Override
    public void addView(View view) {
        // Places views from EmuUtils at the left, centred vertically. In a FrameLayout, a bottom
        // margin under CENTER_VERTICAL lifts the child by that margin, so the view sits dp_60
        // above centre and dp_30 from the left edge.
        int lmw = getResources().getDimensionPixelOffset(R.dimen.dp_30);
        int bmw = getResources().getDimensionPixelOffset(R.dimen.dp_60);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL);
        lp.leftMargin = lmw;
        lp.bottomMargin = bmw;

        mDecorView.addView(view,lp );
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        LogUtil.i("liushen", "EmuBaseActivity+dispatchTouchEvent");
        // Every touch's window coordinates go to closeEmu first. The event is then dispatched
        // normally, so this never consumes a touch.
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        emuUtils.closeEmu(x, y);
        return super.dispatchTouchEvent(ev);
    }
}
