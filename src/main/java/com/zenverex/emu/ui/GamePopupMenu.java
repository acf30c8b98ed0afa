/*
 * Builds and runs an in-game popup menu for an emulator activity, inflating a layout chosen by the
 * emulator type string and mapping each row's view id to an integer command that is passed to a
 * PopupMenuListener. Opening the menu either launches an external menu activity, when an
 * EmuOperation has been set and that activity resolves, or shows this popup at the bottom of the
 * parent view after refreshing icons and labels from the listener's state. Refreshing that state
 * pauses the game, and dismissal resumes it, except that on ARCADE and WSC the virtual pad command
 * keeps it paused. An optional floating button added to the activity opens the menu, and layouts
 * with a recording panel get extra buttons plus a one-second timer that updates an elapsed-time
 * label through a Handler until release is called.
 */
package com.zenverex.emu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverex.emu.emuutils.R;
import com.zenverex.emu.interfaces.EmuOperation;
import com.zenverex.emu.utils.aipaiDiy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GamePopupMenu extends PopupWindow
{
    private Activity mContext = null;
    private View parentView = null;
    private PopupMenuListener menuListener = null;
    /**
     * Last command number chosen from a row; doShowMenu resets it to 0, and the dismiss listener
     * reads it to decide whether the game stays paused.
     */
    private int cmdSelected = 0;
    /**
     * When non-null, every request to show the menu goes through startMenuActivity instead of this
     * popup; set only through setEmuOperation.
     */
    private EmuOperation emuOpera = null;
    /**
     * Same string that picked the layout in setupMenuView; later compared against "ARCADE", "N64",
     * "DC" and "PS" to choose behaviour.
     */
    private String emuType = null;

    private View menuView = null;
    /**
     * Floating button added to the activity only when showFloatBtn is true; doShowMenu hides it
     * and the dismiss listener shows it again.
     */
    private View virtualMenu = null;
    private View restart = null;
    private View saveState = null;
    private View loadState = null;
    private View sound = null;
    private View orientation = null;
    private View stretch = null;
    private View screenshot = null;
    private View extrakey = null;
    private View virtualpad = null;
    private View cheat = null;
    private View advance = null;
    private View close = null;
    private View close2 = null;
    private View changedisc = null;
    private View speedup = null;
    private View netplay = null;
    // aipai
    private View aipaiView = null;
    private View or_rec = null;
    private View stop_rec = null;
    private View videostore = null;
    private View playerclub = null;

    private ImageView imvSound = null;
    private ImageView imvOrient = null;
    private ImageView imvFullscreen = null;
    private ImageView imvSpeedup = null;
    private ImageView imvScreenshot = null;

    private TextView txtvOrient = null;
    private TextView txtvSpeedup = null;
    private TextView txtvStretch = null;

    private ImageView imvOrRec = null;
    private TextView txtvOrRec = null;

    private Chronometer cmTime;

    private Timer timer = null;

    /**
     * Read from the configuration each time the popup opens, then flipped on every orientation
     * click so the icons and labels offer the opposite orientation.
     */
    private boolean isLandscape = false;
    private boolean showFloatBtn = false;

    /**
     * Maps row view ids to command numbers; an id with no entry gives command 0.
     */
    private final SparseIntArray cmdMap = new SparseIntArray();

    /**
     * Sends the row's command to the listener, then decides from the command number whether the
     * popup closes or stays open with refreshed labels.
     */
    private OnClickListener itemsOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            cmdSelected = cmdMap.get(id, 0);
            if (menuListener != null) {
                menuListener.onMenuSelected(cmdSelected);

                // The sound (14), speed-up (18), orientation (15) and display (5) rows stay open
                // and only refresh, so the user sees the new state right away.
                if (cmdSelected == 14 ||
                        cmdSelected == 18 ||
                        cmdSelected == 15 ||
                        cmdSelected == 5) {

                    if (cmdSelected == 15) {
                        isLandscape = !isLandscape;
                    }
                    // On ARCADE the display row is the exception and closes the popup instead of
                    // refreshing it.
                    if (("ARCADE".equals(emuType) && cmdSelected == 5)) {

                        showMenu(false);
                    } else {
                        updateMenuState();
                    }
                } else if (cmdSelected != 9 && cmdSelected != 8) {
                    // save and load state keep the menu open
                    showMenu(false);
                }
            } else {
                // With no listener, any row click just closes the popup.
                showMenu(false);
            }
        }
    };

    /**
     * Created on the constructing thread, so the timer's background ticks are turned into
     * UI-thread updates of cmTime here; only message what 1 is handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // While the recording state is 2 the elapsed-time label is not updated and keeps
                // its last text.
                if (aipaiDiy.isAipaiRecording() != 2) {
                    cmTime.setText(aipaiDiy.getVideoTimes());
                }
            }
        }
    };

    /**
     * Posts a what=1 message each tick instead of touching cmTime directly, because TimerTask runs
     * on the Timer's own thread and views must be changed on the UI thread.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    /**
     * Handles the recording panel rows; these go to aipaiDiy directly and never reach the
     * PopupMenuListener.
     */
    private OnClickListener aipaiitemsOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();

            if (id == R.id.ll_or_rec) {

                // Recording state 0 starts a recording, 1 pauses it and 2 resumes it; a non-zero
                // result from startRecord shows the not-supported toast.
                if (aipaiDiy.isAipaiRecording() == 0) {
                    int start = aipaiDiy.startRecord();
                    if(start != 0){
                        Toast.makeText(mContext, R.string.recordNotSupport, Toast.LENGTH_SHORT).show();
                    }
                } else if (aipaiDiy.isAipaiRecording() == 1) {
                    aipaiDiy.pauseRecord();
                }  else if (aipaiDiy.isAipaiRecording() == 2) {
                    aipaiDiy.resumeRecord();
                }

                // updateMenuState pauses the game as a side effect, but the dismiss that follows
                // resumes it, because cmdSelected is left unchanged by these rows.
                updateMenuState();
                showMenu(false);

            } else if (id == R.id.ll_stop) {

                aipaiDiy.stopRecord();
                showMenu(false);

            } else if (id == R.id.ll_videostore) {

                // In state 1 the video store is refused with a toast and the popup stays open;
                // otherwise it opens and the popup closes.
                if (aipaiDiy.isAipaiRecording() == 1) {
                    Toast.makeText(mContext, "\u8bf7\u5148\u6682\u505c\u5f55\u50cf\u540e\u518d\u6253\u5f00", Toast.LENGTH_SHORT).show();
                } else {
                    aipaiDiy.showVideoStore(mContext);
                    showMenu(false);
                }
            } else if (id == R.id.ll_playerclub) {
                // Same rule as the video store row: refused in state 1, otherwise opened with the
                // popup closed.
                if (aipaiDiy.isAipaiRecording() == 1) {
                    Toast.makeText(mContext, "\u8bf7\u5148\u6682\u505c\u5f55\u50cf\u540e\u518d\u6253\u5f00", Toast.LENGTH_SHORT).show();
                } else {
                    aipaiDiy.showPlayerClub(mContext);
                    showMenu(false);
                }
            }
        }
    };

    /**
     * Order matters here: the layout is inflated before setContentView, and the float button is
     * added last, only if the saved preference allows it.
     */
    public GamePopupMenu(Activity context, View parent, String gametype, PopupMenuListener menuLsnr) {
        super(context);
        mContext = context;
        parentView = parent;
        menuListener = menuLsnr;
        emuType = gametype;

        SharedPreferences sp = context.getSharedPreferences("emu_menu_setting", Context.MODE_PRIVATE);
        // The floating button is shown unless the "is_show_emu_menu" preference has been saved as
        // false.
        showFloatBtn = sp.getBoolean("is_show_emu_menu", true);

        setupMenuView(gametype);
        setContentView(menuView);

        //set Map
        initCmdMap();


        // Focusable so the rows can take key focus, and outside-touchable so a touch outside the
        // popup dismisses it.
        setFocusable(true);
        setAnimationStyle(android.R.style.Animation_Dialog);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.game_popwnd_bg));
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);


        // Every dismissal, from a row, an outside touch or a recording button, passes through here
        // to restore the float button and tell the listener whether to resume.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (virtualMenu != null) {
                    virtualMenu.setVisibility(View.VISIBLE);
                }
                if (menuListener != null) {
                    // for arcade and wsc the game stays paused after the virtual pad command
                    if ("ARCADE".equals(gametype) || "WSC".equals(gametype)) {
                        // Command 20 is the virtual pad row, so on ARCADE and WSC choosing it
                        // leaves the game paused after the popup closes.
                        if (cmdSelected == 20) {
                            menuListener.pauseGame(true);
                        }else{
                            menuListener.pauseGame(false);
                        }
                    } else {
                        menuListener.pauseGame(false);
                    }
                }
            }

        });

        if (showFloatBtn) {
            addFloatMenu(parent);
        }
    }

    /**
     * Inflates the floating button and adds it to the activity's own content, centred at the
     * bottom; tapping it takes the same path as showMenu(true).
     */
    private void addFloatMenu(View parent) {
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        virtualMenu = mInflater.inflate(R.layout.emu_float_menu, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mContext.addContentView(virtualMenu, lp);
        virtualMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emuOpera != null) {
                    startMenuActivity();
                } else {
                    doShowMenu();

                }
            }
        });
    }

    /**
     * Both close rows map to command 3; the save (9) and load (8) rows keep the popup open after a
     * click.
     */
    private void initCmdMap() {
        cmdMap.put(R.id.ll_restart, 2);
        cmdMap.put(R.id.ll_save_game, 9);
        cmdMap.put(R.id.ll_load_game, 8);
        cmdMap.put(R.id.ll_set_sound_state, 14);
        cmdMap.put(R.id.ll_set_orientation, 15);
        cmdMap.put(R.id.ll_set_display, 5);
        cmdMap.put(R.id.ll_screenshot, 21);
        cmdMap.put(R.id.ll_netplay, 24);
        cmdMap.put(R.id.ll_virtualpad, 20);
        cmdMap.put(R.id.ll_cheat, 17);
        cmdMap.put(R.id.ll_advance, 11);
        cmdMap.put(R.id.ll_close_game, 3);
        cmdMap.put(R.id.ll_change_disc, 16);
        cmdMap.put(R.id.ll_speedup, 18);
        cmdMap.put(R.id.ll_close_game2, 3);
    }

    /**
     * Reads the live configuration; used only to seed the isLandscape field when the popup opens.
     */
    private boolean isLandscape() {
        Resources res = mContext.getResources();
        return res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The class name is resolved in this context's package; getActivityInfo throws
     * NameNotFoundException when no such activity exists there, and the popup is shown instead.
     */
    private void startMenuActivity() {
        Intent it = new Intent();
        it.setClassName(mContext,
                "com.zenverex.emulator.ui.activity.PhoneEmuMenuActivity");
        it.setAction("android.intent.action.VIEW");
        // The menu activity lives in the emulator centre app; without it this popup is the menu.
        try {
            mContext.getPackageManager().getActivityInfo(it.getComponent(), 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            doShowMenu();
            return;
        }

        // send game id to pass menu actitvities
        String gameId = emuOpera.getGameID();
        it.putExtra("gameId", gameId);

        HashMap<String, Integer> commonMenu = emuOpera.getCommonMenu();
        it.putExtra("ints", emuOpera.getTabMenus());
        it.putExtra("EMU_COMMON", commonMenu);

        // send cheat list to pass menu activity
        it.putExtra("cheatList", (ArrayList) emuOpera.getLocalCheats());

        // if it is advanced emulator(mame4droid and ePSXe), then cheat activity will display a delete button
        String tmpClassName = mContext.getClass().getName();
        // Matched by substring of the hosting activity's runtime class name.
        if (tmpClassName.contains("com.epsxe.ePSXe") || tmpClassName.contains("com.seleuco.mame4")) {
            it.putExtra("cheat_delete_show", true);
        }

        // pass the game file path and name
        if (mContext instanceof EmuBaseActivity) {
            EmuBaseActivity act = (EmuBaseActivity) mContext;
            it.putExtra("filePath", act.getGamePath());
            it.putExtra("fileName", act.getGameName());
        }

        mContext.startActivity(it);
    }

    /**
     * true opens the menu through the activity or popup path; false dismisses the popup, which
     * runs the dismiss listener.
     */
    public void showMenu(boolean show) {
        if (show) {
            if (emuOpera != null) {
                startMenuActivity();
            } else {
                doShowMenu();

            }
        } else {
            dismiss();
        }
    }

    /**
     * Runs each time the popup opens and after each refreshing row click, so it pauses the game
     * every time as well as redrawing icons and labels.
     */
    private void updateMenuState() {

        // For these four types the recording panel replaces the close row, but only when aipaiDiy
        // reports support; otherwise the close row shows and the panel hides.
        if (("ARCADE".equals(emuType)
                || "N64".equals(emuType)
                || "DC".equals(emuType)
                || "PS".equals(emuType)
        )
                && aipaiDiy.isSupport()) {

            if (close != null) {
                close.setVisibility(View.GONE);
            }

            if (aipaiView != null) {
                aipaiView.setVisibility(View.VISIBLE);
            }

        } else {
            if (close != null) {
                close.setVisibility(View.VISIBLE);
            }

            if (aipaiView != null) {
                aipaiView.setVisibility(View.GONE);
            }
        }

        if (menuListener != null) {
            menuListener.pauseGame(true);

            if (imvSound != null) {
                if (menuListener.isSoundOn()) {
                    imvSound.setImageResource(R.drawable.slt_game_soundon);
                } else {
                    imvSound.setImageResource(R.drawable.slt_game_soundoff);
                }
            }

            if (imvSpeedup != null) {
                // Icons and labels describe the action the next tap performs: when already sped
                // up, they offer normal speed.
                if (menuListener.isSpeedUp()) {
                    imvSpeedup.setImageResource(R.drawable.slt_game_speednormal);
                } else {
                    imvSpeedup.setImageResource(R.drawable.slt_game_speedup);
                }

            }
            if (imvFullscreen != null) {
                if (menuListener.isFullScreen()) {
                    imvFullscreen.setImageResource(R.drawable.game_fullscreen);
                } else {
                    imvFullscreen.setImageResource(R.drawable.game_normalscreen);
                }
            }
            if (txtvSpeedup != null) {
                if (menuListener.isSpeedUp()) {
                    txtvSpeedup.setText(mContext.getText(R.string.gameNormalSpeed));
                } else {
                    txtvSpeedup.setText(mContext.getText(R.string.gamespeedup));
                }
            }
            if (txtvStretch != null) {
                if (menuListener.isFullScreen()) {
                    txtvStretch.setText(mContext.getText(R.string.gameFullscreen));
                } else {
                    txtvStretch.setText(mContext.getText(R.string.gameStretchNormal));
                }
            }
        }

        if (imvOrient != null) {
            // Landscape shows the portrait choice and the other way round; txtvOrient is assumed
            // present whenever imvOrient is.
            if (isLandscape) {
                imvOrient.setImageResource(R.drawable.slt_game_portrait);
                txtvOrient.setText(R.string.gamePortrait);
            } else {
                setWidth(LayoutParams.WRAP_CONTENT);
                imvOrient.setImageResource(R.drawable.slt_game_landscape);
                txtvOrient.setText(R.string.gameLandscape);
            }

        }
        if (imvScreenshot != null) {
            if (isLandscape) {
                imvScreenshot.setImageResource(R.drawable.slt_game_screenshot);
            } else {
                imvScreenshot.setImageResource(R.drawable.slt_game_screenshot_port);
            }
        }
        if (txtvOrRec != null) {
            // Recording states other than 0, 1 and 2 leave the label unchanged.
            if (aipaiDiy.isAipaiRecording() == 1) {
                txtvOrRec.setText(R.string.recordPause);
            } else if (aipaiDiy.isAipaiRecording() == 0) {
                txtvOrRec.setText(R.string.recordStart);
            } else if (aipaiDiy.isAipaiRecording() == 2) {
                txtvOrRec.setText(R.string.recordResume);
            }
        }

        if (imvOrRec != null) {
            // Only state 1 shows the pause icon; states 0 and 2 both show the start icon.
            if (aipaiDiy.isAipaiRecording() == 1) {
                imvOrRec.setImageResource(R.drawable.slt_record_pause);
            } else {
                imvOrRec.setImageResource(R.drawable.slt_record_start);
            }
        }

    }

    public void showMenu() {
        showMenu(true);
    }

    /**
     * If the popup is already showing, this only hides the float button and resets cmdSelected
     * without refreshing or re-showing.
     */
    public void doShowMenu() {
        if (virtualMenu != null) {
            virtualMenu.setVisibility(View.GONE);
        }
        cmdSelected = 0;

        if (!isShowing()) {
            isLandscape = isLandscape();
            updateMenuState();
            // Placed at the bottom centre of the parent view with no offset.
            showAtLocation(parentView, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * A null type throws NullPointerException at the first equals; unknown types fall back to the
     * same layout as "MAMEPlus".
     */
    void setupMenuView(String emutypeName) {
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (emutypeName.equals("PS")) {
            menuView = mInflater.inflate(R.layout.psx_popwind, null);
        } else if (emutypeName.equals("ARCADE")) {
            menuView = mInflater.inflate(R.layout.fba_popwind, null);
        } else if (emutypeName.equals("MAME")) {
            menuView = mInflater.inflate(R.layout.mame_popwind, null);
        } else if (emutypeName.equals("MAMEPlus")) {
            menuView = mInflater.inflate(R.layout.mameadv_popwind, null);
        } else if (emutypeName.equals("WSC")) {
            menuView = mInflater.inflate(R.layout.wsc_popwind, null);
        } else if (emutypeName.equals("DC")) {
            menuView = mInflater.inflate(R.layout.dc_popwind, null);
        } else if (emutypeName.equals("FC")) {
            menuView = mInflater.inflate(R.layout.fc_popwind, null);
        } else if (emutypeName.equals("N64")) {
            menuView = mInflater.inflate(R.layout.n64_popwind, null);
        } else {
            menuView = mInflater.inflate(R.layout.mameadv_popwind,
                    null);
        }
        menuView.findViewById(R.id.layout_popwind);
        restart = menuView.findViewById(R.id.ll_restart);
        saveState = menuView.findViewById(R.id.ll_save_game);
        loadState = menuView.findViewById(R.id.ll_load_game);
        sound = menuView.findViewById(R.id.ll_set_sound_state);
        orientation = menuView.findViewById(R.id.ll_set_orientation);
        stretch = menuView.findViewById(R.id.ll_set_display);
        // MAMEPlus forces the save and load rows visible whatever the layout sets.
        if (emutypeName.equals("MAMEPlus")) {
            saveState.setVisibility(View.VISIBLE);
            loadState.setVisibility(View.VISIBLE);
        }
        screenshot = menuView.findViewById(R.id.ll_screenshot);
        virtualpad = menuView.findViewById(R.id.ll_virtualpad);
        cheat = menuView.findViewById(R.id.ll_cheat);
        advance = menuView.findViewById(R.id.ll_advance);
        close = menuView.findViewById(R.id.ll_close_game);
        close2 = menuView.findViewById(R.id.ll_close_game2);
        changedisc = menuView.findViewById(R.id.ll_change_disc);
        speedup = menuView.findViewById(R.id.ll_speedup);
        netplay = menuView.findViewById(R.id.ll_netplay);

        imvOrient = (ImageView) menuView.findViewById(R.id.iv_set_orient);
        imvSound = (ImageView) menuView.findViewById(R.id.iv_set_sound_state);
        imvSpeedup = (ImageView) menuView.findViewById(R.id.iv_speedup);
        imvScreenshot = (ImageView) menuView.findViewById(R.id.iv_screenshot);
        imvFullscreen = (ImageView) menuView.findViewById(R.id.iv_set_display);

        txtvOrient = (TextView) menuView.findViewById(R.id.tv_set_orient);
        txtvSpeedup = (TextView) menuView.findViewById(R.id.tv_speedup);
        txtvStretch = (TextView) menuView.findViewById(R.id.tv_stretch);

        // Rows missing from the chosen layout come back null from findViewById and are skipped.
        setListenerIfExists(restart);
        setListenerIfExists(saveState);
        setListenerIfExists(loadState);
        setListenerIfExists(sound);
        setListenerIfExists(orientation);
        setListenerIfExists(stretch);
        setListenerIfExists(screenshot);
        setListenerIfExists(extrakey);
        setListenerIfExists(virtualpad);
        setListenerIfExists(cheat);
        setListenerIfExists(advance);
        setListenerIfExists(close);
        setListenerIfExists(close2);
        setListenerIfExists(changedisc);
        setListenerIfExists(speedup);
        setListenerIfExists(netplay);

        aipaiView = menuView.findViewById(R.id.aipai_layout);

        // The recording views and timer exist only when the layout contains aipai_layout;
        // otherwise cmTime stays null and no timer runs.
        if (aipaiView != null) {

            or_rec = menuView.findViewById(R.id.ll_or_rec);
            stop_rec = menuView.findViewById(R.id.ll_stop);
            videostore = menuView.findViewById(R.id.ll_videostore);
            playerclub = menuView.findViewById(R.id.ll_playerclub);

            imvOrRec = (ImageView) menuView.findViewById(R.id.iv_or_rec);
            txtvOrRec = (TextView) menuView.findViewById(R.id.tv_or_rec);

            cmTime = (Chronometer) menuView.findViewById(R.id.cm_time);

            setaipaiListenerIfExists(or_rec);
            setaipaiListenerIfExists(stop_rec);
            setaipaiListenerIfExists(videostore);
            setaipaiListenerIfExists(playerclub);

            // refresh the recording time every second
            timer = new Timer(true);
            // A daemon timer, so it does not keep the process alive; the first tick comes after
            // one second, then one every second.
            timer.schedule(task, 1000, 1000);

        }
    }

    /**
     * Stops the one-second recording timer; the owning activity calls this from onDestroy.
     */
    public void release() {
        // Also removes any tick already queued, so no label update runs after release.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeMessages(1);
    }

    /**
     * Gives a row the focus background, key focus and the shared command click handler.
     */
    private void setListenerIfExists(View view) {
        if (view != null) {
            view.setBackgroundResource(R.drawable.slt_layout_focus);
            view.setOnClickListener(itemsOnClick);
            view.setFocusable(true);
            view.setClickable(true);
        }
    }

    /**
     * Same setup as setListenerIfExists, but wires the recording click handler.
     */
    private void setaipaiListenerIfExists(View view) {
        if (view != null) {
            view.setBackgroundResource(R.drawable.slt_layout_focus);
            view.setOnClickListener(aipaiitemsOnClick);
            view.setFocusable(true);
            view.setClickable(true);
        }
    }

    /**
     * Has no effect when the float button was never added because the preference turned it off.
     */
    public void showFloatButton(boolean isShow) {
        if (virtualMenu != null) {
            if (isShow) {
                virtualMenu.setVisibility(View.VISIBLE);
            } else {
                virtualMenu.setVisibility(View.GONE);
            }
        }
    }

    public void setEmuOperation(EmuOperation ops) {
        emuOpera = ops;
    }

    /**
     * Implemented by the host to receive command numbers, pause or resume the game and report the
     * states shown in the menu icons.
     */
    public static interface PopupMenuListener {
        void onMenuSelected(int cmdId);

        void pauseGame(boolean paused);

        boolean isSoundOn();

        boolean isSpeedUp();

        boolean isFullScreen();
    }

}
