/*
 * Full-screen popup that lets each gamepad claim one of four player slots, p1 to p4. One slot at a
 * time is waiting for a device: its index is held in mPosSeting and its image pulses with a
 * repeating alpha animation. Tapping a slot makes it the waiting one, or cancels it if tapped
 * again. A key-down from an ordinary gamepad (by input device id) or from a Prirofen pad (by MAC)
 * goes through turn2Next, which writes the device id into the slot's tag, saves the player index
 * through HandleKeyUtils and moves on to the next free slot. showWindow(true) shows the window and
 * registers for Prirofen keys, and dismissing it unregisters them.
 */
package com.zenverex.emu.ui;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenverex.emu.emuutils.R;
import com.zenverex.emu.utils.EmuKeyUtils;
import com.zenverex.emu.utils.HandleKeyUtils;
import com.zenverex.prirofen.service.CodeReceiverHelper;

import java.util.ArrayList;
import java.util.List;

/*
 * 分配手柄的popwnd，需要监听手柄按键
 */
public class HandAssignWindow extends PopupWindow implements View.OnClickListener,
        CodeReceiverHelper.OnPrirofenKeyListener {

    /**
     * Tag value of a slot with no device; any other tag is a device id string, either an input
     * device id such as "5" or a MAC.
     */
    private static final String NOT_SET = "-1";
    /**
     * Created with no Looper argument, so it uses the looper of the thread that first loads the
     * class; all instances share it.
     */
    private static Handler sHandler = new Handler();
    private ImageView mDimessImage;
    private Button mConfirmBtn;
    /**
     * Slot images for players 1 to 4 by index; a slot is selected while it is waiting for a device
     * or holds one.
     */
    private ImageView[] rolesImage = new ImageView[4];
    private TextView mTipText;
    /**
     * Index of the slot waiting for a device, or -1 when none is; turn2Next ignores keys while it
     * is -1.
     */
    private int mPosSeting = -1;
    private AnimationSet mInOutAlpha;
    View parentView;
    Context mContext;
    CodeReceiverHelper prirofenHelper;
    /**
     * Set when the user taps a slot, so the next turn2Next may move a device that already holds
     * another slot instead of rejecting it with a toast; cleared only when that device is found in
     * some slot.
     */
    private boolean isClickEvent;

    /**
     * 延时关闭窗口
     */
    private Runnable delayHideRun = new Runnable() {
        public void run() {
            dismiss();
        }
    };

    /**
     * 15秒后关闭窗口
     */
    private void delayHide() {
        // Removing first keeps a single pending close, so each call restarts the full 15-second
        // countdown.
        sHandler.removeCallbacks(delayHideRun);
        sHandler.postDelayed(delayHideRun, 15 * 1000);
    }

    public HandAssignWindow(Context context, View view) {
        super(context);
        mContext = context;
        parentView = view;
        View win = LayoutInflater.from(context).inflate(
                R.layout.choose_role_popwind, null);
        setContentView(win);
        setFocusable(true);
        setAnimationStyle(android.R.style.Animation_Dialog);
        setBackgroundDrawable(mContext.getResources().getDrawable(
                R.drawable.game_popwnd_bg));
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        initAnima();
        initView(win);

        // The root view must be focusable in touch mode to get key events; the listener consumes
        // only gamepad key-downs and returns false for everything else so those keys keep their
        // normal handling.
        View keyView = win.findViewById(R.id.root_realative);
        keyView.setFocusableInTouchMode(true);
        keyView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean used = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (EmuKeyUtils.isGamepadKeyCode(keyCode)) {
                        turn2Next(event.getDeviceId(), null);
                        used = true;
                    }
                }
                return used;
            }
        });
        // The helper reports Prirofen pad keys to this window's onPrirofen callbacks once
        // showWindow registers it.
        prirofenHelper = new CodeReceiverHelper(mContext, this);
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes registerAction from showWindow, so Prirofen keys stop reaching this window
                // after it closes.
                prirofenHelper.cleanRegister();
            }
        });
    }

    /**
     * Same setup as the first constructor, plus resuming the game through
     * listener.pauseGame(false) when the window closes; a null listener is allowed.
     */
    public HandAssignWindow(Context context, View view,
            GamePopupMenu.PopupMenuListener listener) {
        super(context);
        mContext = context;
        parentView = view;
        View win = LayoutInflater.from(context).inflate(
                R.layout.choose_role_popwind, null);
        setContentView(win);
        setFocusable(true);
        setAnimationStyle(android.R.style.Animation_Dialog);
        setBackgroundDrawable(mContext.getResources().getDrawable(
                R.drawable.game_popwnd_bg));
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        initAnima();
        initView(win);

        View keyView = win.findViewById(R.id.root_realative);
        keyView.setFocusableInTouchMode(true);
        keyView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean used = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (EmuKeyUtils.isGamepadKeyCode(keyCode)) {
                        turn2Next(event.getDeviceId(), null);
                        used = true;
                    }
                }
                return used;
            }
        });
        prirofenHelper = new CodeReceiverHelper(mContext, this);
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                prirofenHelper.cleanRegister();
                if (listener != null) {
                    listener.pauseGame(false);
                }
            }
        });
    }

    /**
     * Sets the anchor showWindow uses; with null the window is not shown but slot state is still
     * updated.
     */
    public void setParent(View v) {
        parentView = v;
    }

    /**
     * Every slot starts with the NOT_SET tag, so the later getTag().equals calls never run on a
     * null tag.
     */
    private void initView(View win) {
        mDimessImage = (ImageView) win.findViewById(R.id.dimess_image);
        mConfirmBtn = (Button) win.findViewById(R.id.confirm_btn);
        mTipText = (TextView) win.findViewById(R.id.tip_text);
        rolesImage[0] = (ImageView) win.findViewById(R.id.role1_image);
        rolesImage[1] = (ImageView) win.findViewById(R.id.role2_image);
        rolesImage[2] = (ImageView) win.findViewById(R.id.role3_image);
        rolesImage[3] = (ImageView) win.findViewById(R.id.role4_image);
        rolesImage[0].setOnClickListener(this);
        rolesImage[1].setOnClickListener(this);
        rolesImage[2].setOnClickListener(this);
        rolesImage[3].setOnClickListener(this);
        mDimessImage.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        rolesImage[0].setTag(NOT_SET);
        rolesImage[1].setTag(NOT_SET);
        rolesImage[2].setTag(NOT_SET);
        rolesImage[3].setTag(NOT_SET);
    }

    /**
     * Does nothing at all unless isFull is true.
     */
    public void showWindow(boolean isFull) {

        if (isFull) {
            if (parentView != null) {
                showAtLocation(parentView, Gravity.CENTER, 0, 0);
            }

            // With no slot waiting, the first unselected slot starts pulsing; if all four are
            // selected none does. Otherwise the waiting slot's animation is restarted.
            if (mPosSeting == -1) {
                int posSeting = -1;
                for (int i = 0; i < rolesImage.length; i++) {
                    if (!rolesImage[i].isSelected()) {
                        posSeting = i;
                        break;
                    }
                }
                if (posSeting != -1) {
                    startPosAnim(posSeting);
                }
            } else {
                rolesImage[mPosSeting].startAnimation(mInOutAlpha);
            }
            // Only the full mode shows the window and listens for Prirofen keys.
            prirofenHelper.registerAction();
        }
    }

    /**
     * Tapping a slot starts or toggles its assignment and sets isClickEvent; the dismiss image and
     * the confirm button both just close the window, because turn2Next already saves each
     * assignment as it happens.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.role1_image) {
            startPosAnim(0);
            isClickEvent = true;
        } else if (v.getId() == R.id.role2_image) {
            startPosAnim(1);
            isClickEvent = true;
        } else if (v.getId() == R.id.role3_image) {
            startPosAnim(2);
            isClickEvent = true;
        } else if (v.getId() == R.id.role4_image) {
            startPosAnim(3);
            isClickEvent = true;
        } else if (v.getId() == R.id.dimess_image) {
            dismiss();
        } else if (v.getId() == R.id.confirm_btn) {
            dismiss();
        }

    }

    /**
     * Makes slot pos the waiting one, or cancels it if it already is. The slot being left stays
     * selected only if its tag holds a device, so an empty slot goes back to unselected. The new
     * slot is selected, pulses and is named in the tip, e.g. pos 2 gives "p3".
     */
    private void startPosAnim(int pos) {
        if (pos == mPosSeting) {// 选择同样的，则停止动画，用于无Handle的时候用
            if (!((String) rolesImage[mPosSeting].getTag()).equals(NOT_SET))
                rolesImage[mPosSeting].setSelected(true);
            else
                rolesImage[mPosSeting].setSelected(false);
            rolesImage[mPosSeting].clearAnimation();
            mPosSeting = -1;
            mTipText.setText("");
        } else {
            if (mPosSeting != -1) {
                if (!((String) rolesImage[mPosSeting].getTag()).equals(NOT_SET))
                    rolesImage[mPosSeting].setSelected(true);
                else
                    rolesImage[mPosSeting].setSelected(false);
                rolesImage[mPosSeting].clearAnimation();
            }

            rolesImage[pos].setSelected(true);
            rolesImage[pos].startAnimation(mInOutAlpha);
            mTipText.setText(mContext.getString(R.string.role_choose_set, "p"
                    + (pos + 1)));
            mPosSeting = pos;
        }
    }

    /**
     * 
     * @return 手柄列表
     */
    public List getSelectRoles() {
        // Only slots that are both selected and tagged with a device count, so the slot still
        // waiting is left out; e.g. devices in slots 0 and 2 give [0, 2].
        List<Integer> roles = new ArrayList<Integer>();
        for (int i = 0; i < rolesImage.length; i++) {
            if (rolesImage[i].isSelected()) {
                if (!((String) rolesImage[i].getTag()).equals(NOT_SET))
                    roles.add(i);
            }
        }
        return roles;
    }

    /**
     * Assigns the device to the waiting slot and moves on to the next free one.
     */
    public void turn2Next(int deviceId, String mac) {
        int posSeting = -1;

        String newId;
        // Prirofen pads are keyed by MAC, others by input device id, e.g. 5 becomes "5".
        // findDevicePos compares against this same string.
        if (mac == null) {
            newId = deviceId + "";
        } else {
            newId = mac;
        }

        // With no slot waiting the key is ignored.
        if (mPosSeting != -1) {// 选择手柄
            int findPos = findDevicePos(newId);
            if (findPos == -1) {// 位置没有设置手柄
            } else {
                // The device already holds a different slot: without a preceding tap this is
                // rejected with a toast, and after a tap the old slot is freed (tag NOT_SET,
                // unselected) so the device can move.
                if (mPosSeting != findPos) {
                    if (!isClickEvent) {
                        ToastUtil.po(mContext, R.string.same_handle);
                        return;
                    }

                    isClickEvent = false;
                    rolesImage[findPos].setTag(NOT_SET);// 更改已经设置了P的TAG
                    rolesImage[findPos].setSelected(false);

                } else {
                    // The same device pressed again for its own slot simply stays there.
                    isClickEvent = false;
                }
            }
            // The next slot is searched forward from the waiting one, then from the start; e.g.
            // with mPosSeting 2 and slot 3 taken, slot 0 or 1 is chosen if free. The waiting slot
            // is selected, so it is never picked, but a slot freed just above can be.
            for (int i = mPosSeting + 1; i < rolesImage.length; i++) {
                if (!rolesImage[i].isSelected()) {
                    posSeting = i;
                    break;
                }
            }
            if (posSeting == -1) {// 正向查找没有更进一步的
                for (int i = 0; i < mPosSeting; i++) {
                    if (!rolesImage[i].isSelected()) {
                        posSeting = i;
                        break;
                    }
                }
            }

            // 保存手柄对应的玩家位置
            if (mac == null) {
                // The saved index is the zero-based slot, e.g. p2 stores 1.
                HandleKeyUtils.savePlayerIndex(mContext, deviceId, mPosSeting);
            } else {
                HandleKeyUtils.savePlayerIndex(mContext, mac, mPosSeting);
            }

            rolesImage[mPosSeting].clearAnimation();
            // The tag lets findDevicePos and isContainDevice find this device later; the slot
            // stays selected.
            rolesImage[mPosSeting].setTag(newId);
            if (posSeting != -1) {
                rolesImage[posSeting].setSelected(true);
                rolesImage[posSeting].startAnimation(mInOutAlpha);
                mTipText.setText(mContext
                        .getString(R.string.role_choose_set, "p"
                                + (posSeting + 1)));
                mPosSeting = posSeting;
            } else {// 没有更进一步的了
                // Every slot is taken, so assignment stops and the tip is cleared.
                mPosSeting = -1;
                mTipText.setText("");
            }
        }
    }

    /**
     * 
     * @param newId
     *            设备标识
     * @return 是否属于已设置过的设备
     */
    public boolean isContainDevice(String newId) {
        // Linear scan of the four slot tags; true if the id is in any slot.
        for (int i = 0; i < rolesImage.length; i++) {
            if (rolesImage[i].getTag().equals(newId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 
     * @param newId
     *            设备标识
     * @return 找到已设置的设备位置, 返回-1则没有找到
     */
    private int findDevicePos(String newId) {
        // Returns the first slot whose tag equals the id; ids are compared as strings, so device
        // id 5 matches tag "5".
        for (int i = 0; i < rolesImage.length; i++) {
            if (rolesImage[i].getTag().equals(newId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The alpha_in_out resource is cast to AnimationSet, so its root must be a set; repeating it
     * without end keeps the waiting slot pulsing until clearAnimation.
     */
    private void initAnima() {
        mInOutAlpha = (AnimationSet) AnimationUtils.loadAnimation(mContext,
                R.anim.alpha_in_out);
        mInOutAlpha.setRepeatMode(Animation.RESTART);
        mInOutAlpha.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public void onPrirofenKeyDown(String mac, int keyNum) {
        // Prirofen pads have no input device id here, so -1 is passed and the MAC becomes the
        // slot's id.
        turn2Next(-1, mac);
        Log.d("myf", "spp mac:" + mac);
    }

    /**
     * Only key-downs assign slots; key-ups and 3D values are ignored.
     */
    @Override
    public void onPrirofenKeyUp(String mac, int keyNum) {
    }

    @Override
    public void onPrirofen3D(String mac, float[] value) {

    }
}
