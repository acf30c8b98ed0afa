/*
 * Drives a gamepad test screen that lights up on-screen buttons, swaps a D-pad image and moves two
 * stick views as input arrives. Input comes by three routes: Android key events, matched against a
 * per-device code table loaded on the first key event; generic motion events for the sticks; and
 * callbacks from a CodeReceiverHelper that onCreate registers and onDestroy unregisters. All
 * routes write to the same views, and both stick routes share a static half-size of the left
 * stick, measured by whichever stick event comes first. onCreate must bind the views before any
 * handler runs, since every handler dereferences them.
 */
package com.zenverex.bigeyes.ui.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.ViewInject;
import com.zenverex.bigeyes.ui.views.JoyStick;
import com.zenverex.emu.utils.HandleKeyUtils;
import com.zenverex.prirofen.service.CodeReceiverHelper;
import com.zenverex.sdk.utils.LogUtil;

/**
 * Implements the receiver's listener so CodeReceiverHelper can deliver key and stick reports
 * straight to this activity, alongside the normal key and motion callbacks.
 */
public class BlueTestActivity extends BaseActivity implements CodeReceiverHelper.OnPrirofenKeyListener {

    /**
     * Static, so once any instance has measured the stick it stays true for the life of the
     * process, and later instances reuse the stored half-size instead of measuring their own
     * stick.
     */
    private static boolean get = false;

    @ViewInject(id = R.id.btnBack)
    private View btnBack;

    @ViewInject(id = R.id.btnSet)
    private View btnSet;

    /**
     * Static, and reassigned by every initView, so these point at the views of the most recently
     * created instance until that instance is destroyed.
     */
    public static TextView L2, L1, L3, R1, R2, R3, X, A, Y, B, Select, Start;
    private TextView buttonStatus;

    private ImageView mLtrb;
    private JoyStick l3dJoy;
    private JoyStick r3dJoy;
    /**
     * Half the left stick's width and height, truncated by integer division before widening to
     * float. A stick value v in [-1, 1] maps to half + half * v, so -1 lands at 0, 0 at the centre
     * and 1 at the full size.
     */
    public static float parent_width;
    public static float parent_height;
    /**
     * Boxed flags passed to setSelected by the receiver callbacks, where they unbox, so press
     * selects a view and unpress deselects it.
     */
    private Boolean press = (Boolean) true;
    private Boolean unpress = (Boolean) false;
    /**
     * Created in onCreate and unregistered in onDestroy.
     */
    private CodeReceiverHelper code = null;
    /**
     * Key codes for the current device, indexed by role: 0-3 D-pad up, down, left, right; 4-7 X,
     * A, Y, B; 8 R1; 9 R2; 10 Select; 11 Start; 12 L1; 13 L2; 14 and 15 the left and right stick
     * presses. It is loaded once from the first key event's device and then kept, so events from
     * another device are matched against that first table, and a table with fewer than 16 entries
     * throws on lookup.
     */
    private int[] keys;

    /**
     * Launches the screen through the base activity's navigation helper with no extras.
     */
    public static void start(BaseActivity context) {
        context.gotoActivity(BlueTestActivity.class, null);
    }

    @Override
    public int getContentViewResID() {
        return R.layout.blue_test_activity;
    }

    /**
     * Views must be bound before the receiver is registered, because its callbacks touch the
     * buttons and sticks and may arrive as soon as registration is done.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent, View rootView) {
        initView();
        init3DJoy();

        code = new CodeReceiverHelper(this, this);
        code.registerAction();// 注册广播接收器
    }

    /**
     * Binds the shared static button views, overwriting any left by an earlier instance, plus the
     * instance-only D-pad image and status text.
     */
    private void initView() {

        btnBack.setOnClickListener(v -> finish(true));
        btnSet.setOnClickListener(v -> SetKeyActivity.start(get()));

        L2 = (TextView) findViewById(R.id.L2);
        L1 = (TextView) findViewById(R.id.L1);
        L3 = (TextView) findViewById(R.id.L3);
        R1 = (TextView) findViewById(R.id.R1);
        R2 = (TextView) findViewById(R.id.R2);
        R3 = (TextView) findViewById(R.id.R3);
        X = (TextView) findViewById(R.id.X);
        Y = (TextView) findViewById(R.id.Y);
        A = (TextView) findViewById(R.id.A);
        B = (TextView) findViewById(R.id.B);
        mLtrb = (ImageView) findViewById(R.id.ltrb);
        Select = (TextView) findViewById(R.id.select);
        Start = (TextView) findViewById(R.id.start);
        buttonStatus = (TextView) findViewById(R.id.buttonstatus);
    }

    /**
     * Both sticks start with the normal knob and frame; the key handlers later swap only the knob
     * between the pressed and normal images.
     */
    private void init3DJoy() {
        l3dJoy = (JoyStick) findViewById(R.id.left_3d_joy);
        r3dJoy = (JoyStick) findViewById(R.id.right_3d_joy);
        l3dJoy.setButtonDrawable(R.mipmap.handshank_check_stick_normal);
        l3dJoy.setPadBackground(R.mipmap.handshank_frame_stick_normal);
        r3dJoy.setButtonDrawable(R.mipmap.handshank_check_stick_normal);
        r3dJoy.setPadBackground(R.mipmap.handshank_frame_stick_normal);
    }

    /**
     * False while a mapped D-pad key is held: each mapped D-pad key-down clears it and each mapped
     * D-pad key-up sets it back.
     */
    boolean flag = true;

    /**
     * Each table slot is tested on its own rather than as an else chain, so a code that appears in
     * two slots updates both views. Returning true without calling super consumes every key,
     * including ones with no slot, so the Activity's default key handling never runs here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The status line always shows the raw code, even for keys from the skipped source or with
        // no slot; for example, code 96 shows "Hid KeyCode: 96" followed by a tab.
        String hiddisplay = "Hid KeyCode: " + keyCode + "\t";
        // events from source 2015 are ignored here
        if (event.getSource() != 2015) {

            // The table is loaded on the first key-down that passes the source check, using that
            // event's device id.
            if(keys == null){
                keys = HandleKeyUtils.loadKeysByInputdeviceId(this,event.getDeviceId());
            }

            // Each D-pad press swaps in its arrow image, so when two are held the last one pressed
            // is shown.
            if (keyCode == keys[0]) {
                mLtrb.setImageResource(R.mipmap.handshank_check_cross_top);
                flag = false;
            }
            if (keyCode == keys[1]) {
                mLtrb.setImageResource(R.mipmap.handshank_check_cross_down);
                flag = false;
            }
            if (keyCode == keys[2]) {
                mLtrb.setImageResource(R.mipmap.handshank_check_cross_left);
                flag = false;
            }
            if (keyCode == keys[3]) {
                mLtrb.setImageResource(R.mipmap.handshank_check_cross_right);
                flag = false;
            }
            if (keyCode == keys[4]) {
                X.setSelected(true);
            }
            if (keyCode == keys[5]) {
                A.setSelected(true);
            }
            if (keyCode == keys[6]) {
                Y.setSelected(true);
            }
            if (keyCode == keys[7]) {
                B.setSelected(true);
            }
            if (keyCode == keys[8]) {
                R1.setSelected(true);
            }
            if (keyCode == keys[9]) {
                R2.setSelected(true);
            }
            if (keyCode == keys[10]) {
                Select.setSelected(true);
            }
            if (keyCode == keys[11]) {
                Start.setSelected(true);
            }
            if (keyCode == keys[12]) {
                L1.setSelected(true);
            }
            if (keyCode == keys[13]) {
                L2.setSelected(true);
            }
            if (keyCode == keys[14]) {
                l3dJoy.setButtonDrawableInvalid(R.mipmap.handshank_check_stick_pressed);
            }
            if (keyCode == keys[15]) {
                r3dJoy.setButtonDrawableInvalid(R.mipmap.handshank_check_stick_pressed);
            }
        }

        if (hiddisplay != null) {
            buttonStatus.setText(hiddisplay);
        }
        return true;
    }
    /**
     * Unlike onKeyDown this has no source check, so releases from the skipped source still clear
     * highlights, and it loads the table itself if a release is the first key event seen. Every
     * mapped D-pad release resets the image to the plain background, even while another D-pad key
     * is still held.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if(keys == null){
            keys = HandleKeyUtils.loadKeysByInputdeviceId(this,event.getDeviceId());
        }
        LogUtil.i("tester", keyCode + "onKeyUp" + HandleKeyUtils.intstoString(keys));
        if (keyCode == keys[0]) {
            mLtrb.setImageResource(R.mipmap.handshank_check_cross_bg);
            flag = true;
        }
        if (keyCode == keys[1]) {
            mLtrb.setImageResource(R.mipmap.handshank_check_cross_bg);
            flag = true;
        }
        if (keyCode == keys[2]) {
            mLtrb.setImageResource(R.mipmap.handshank_check_cross_bg);
            flag = true;
        }
        if (keyCode == keys[3]) {
            mLtrb.setImageResource(R.mipmap.handshank_check_cross_bg);
            flag = true;
        }
        if (keyCode == keys[4]) {
            X.setSelected(false);
        }
        if (keyCode ==  keys[5]) {
            A.setSelected(false);
        }
        if (keyCode == keys[6]) {
            Y.setSelected(false);
        }
        if (keyCode ==  keys[7]) {
            B.setSelected(false);
        }
        if (keyCode == keys[8]) {
            R1.setSelected(false);
        }
        if (keyCode == keys[9] ) {
            R2.setSelected(false);
        }
        if (keyCode ==  keys[10]) {
            Select.setSelected(false);
        }
        if (keyCode ==  keys[11]) {
            Start.setSelected(false);
        }
        if (keyCode ==  keys[12]) {
            L1.setSelected(false);
        }
        if (keyCode ==  keys[13]) {
            L2.setSelected(false);
        }

        if (keyCode ==  keys[14]) {
            l3dJoy.setButtonDrawableInvalid(R.mipmap.handshank_check_stick_normal);
        }
        if (keyCode ==  keys[15]) {
            r3dJoy.setButtonDrawableInvalid(R.mipmap.handshank_check_stick_normal);
        }

        return true;
    }

    /**
     * Hover and scroll actions return false before any stick work, leaving them to other handlers.
     * Otherwise each stick view gets a synthetic ACTION_MOVE built from two axes, the original
     * times and meta state. For example, with a 300-pixel stick the half is 150, and an axis at
     * 0.5 gives 150 + 75 = 225.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        float i_leftStickX;
        float i_leftStickY;
        float i_rightStickX;
        float i_rightStickY;
        float lz;
        float rz;

        LogUtil.i("tester", "" + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE || event.getAction() == MotionEvent.ACTION_HOVER_ENTER
                || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_SCROLL
                ) {
            return false;
        }
        // Measured only once per process, on the first stick event from either this handler or
        // onPrirofen3D.
        if (!get) {

            parent_width = l3dJoy.getWidth()/2;
            parent_height = l3dJoy.getHeight()/2;

            get = true;
        }

        i_leftStickX = event.getAxisValue(0);
        i_leftStickY = event.getAxisValue(1);
        i_rightStickX = event.getAxisValue(11);
        i_rightStickY = event.getAxisValue(14);

        // Each trigger value falls back to another axis only when the first one reads exactly 0:
        // lz tries two axes and rz three, in the order shown.
        lz= event.getAxisValue(23);
        if(lz==0)lz=event.getAxisValue(17);
        rz= event.getAxisValue(22);
        if(rz==0) rz= event.getAxisValue(19);
        if(rz==0) rz= event.getAxisValue(18);

        float dpadx = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        float dpady = event.getAxisValue(MotionEvent.AXIS_HAT_Y);


        // Both branches move the sticks identically; the hat axes decide only the return value.
        // With the hat at rest the event is consumed, while any hat deflection returns false and
        // leaves the event unconsumed for further handling.
        if (dpadx == 0&&dpady == 0) {

            l3dJoy.onTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                    MotionEvent.ACTION_MOVE, parent_width + (parent_width * i_leftStickX), parent_height + (parent_height * i_leftStickY),
                    event.getMetaState()));
            r3dJoy.onTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                    MotionEvent.ACTION_MOVE, parent_width + (parent_width * i_rightStickX), parent_height + (parent_height * i_rightStickY),
                    event.getMetaState()));
            return  true;

        } else {

            l3dJoy.onTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                    MotionEvent.ACTION_MOVE, parent_width + (parent_width * i_leftStickX), parent_height + (parent_height * i_leftStickY),
                    event.getMetaState()));
            r3dJoy.onTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                    MotionEvent.ACTION_MOVE, parent_width + (parent_width * i_rightStickX), parent_height + (parent_height * i_rightStickY),
                    event.getMetaState()));
            return  false;

        }

    }

    /**
     * Matches the receiver's own key numbers directly rather than the per-device table, so
     * remapping the table does not affect this path, and numbers with no case are ignored. Each
     * case highlights one button, sets a D-pad arrow or presses a stick knob, then logs the
     * number.
     */
    @Override
    public void onPrirofenKeyDown(String mac, int keyNum) {
        LogUtil.i("tester", "onPrirofenKeyDown");
        switch (keyNum) {
            case 191:
                X.setSelected(press);
                LogUtil.e("key", keyNum + "down");
                break;
            case 190:
                A.setSelected(press);
                LogUtil.e("key", keyNum + "down");
                break;
            case 188:
                Y.setSelected(press);
                LogUtil.e("key", keyNum + "down");
                break;
            case 189:
                B.setSelected(press);
                LogUtil.e("key", keyNum + "down");
                break;
            case 193:
                R1.setSelected(press);
                LogUtil.e("key", keyNum + "down");
                break;
            case 192:
                L1.setSelected(press);
                LogUtil.e("key", keyNum + "down");
                break;
            case 195:
                R2.setSelected(press);
                LogUtil.e("key", keyNum + "down");
                break;
            case 194:
                L2.setSelected(press);
                LogUtil.e("key", keyNum + "down");
                break;
            case 196:
                Select.setSelected(press);
                LogUtil.e("key", keyNum + "down");
                break;
            case 197:
                Start.setSelected(press);
                LogUtil.e("key", keyNum + "down");
                break;
            case 19:
                mLtrb.setImageResource(R.mipmap.handshank_check_cross_top);
                LogUtil.e("key", keyNum + "down");
                break;
            case 20:
                mLtrb.setImageResource(R.mipmap.handshank_check_cross_down);
                LogUtil.e("key", keyNum + "down");
                break;
            case 21:
                mLtrb.setImageResource(R.mipmap.handshank_check_cross_left);
                LogUtil.e("key", keyNum + "down");
                break;
            case 22:
                mLtrb.setImageResource(R.mipmap.handshank_check_cross_right);
                LogUtil.e("key", keyNum + "down");
                break;
            case 186:
                l3dJoy.setButtonDrawableInvalid(R.mipmap.handshank_check_stick_pressed);
                LogUtil.e("key", keyNum + "down");
                break;
            case 187:
                r3dJoy.setButtonDrawableInvalid(R.mipmap.handshank_check_stick_pressed);
                LogUtil.e("key", keyNum + "down");
                break;
        }
    }

    /**
     * Key-up mirrors onPrirofenKeyDown case for case, so a number added there needs its release
     * here.
     */
    @Override
    public void onPrirofenKeyUp(String mac, int keyNum) {
        LogUtil.e("mac", mac);
        switch (keyNum) {
            case 191:
                X.setSelected(unpress);
                LogUtil.e("key", keyNum + "up");
                break;
            case 190:
                A.setSelected(unpress);
                LogUtil.e("key", keyNum + "up");
                break;
            case 188:
                Y.setSelected(unpress);
                LogUtil.e("key", keyNum + "up");
                break;
            case 189:
                B.setSelected(unpress);
                LogUtil.e("key", keyNum + "up");
                break;
            case 193:
                R1.setSelected(unpress);
                LogUtil.e("key", keyNum + "up");
                break;
            case 192:
                L1.setSelected(unpress);
                LogUtil.e("key", keyNum + "up");
                break;
            case 195:
                R2.setSelected(unpress);
                LogUtil.e("key", keyNum + "up");
                break;
            case 194:
                L2.setSelected(unpress);
                LogUtil.e("key", keyNum + "up");
                break;
            case 196:
                Select.setSelected(unpress);
                LogUtil.e("key", keyNum + "up");
                break;
            case 197:
                Start.setSelected(unpress);
                LogUtil.e("key", keyNum + "up");
                break;
            // unpress is false, so this ternary always picks the plain background, and a release
            // clears the arrow just as onKeyUp does.
            case 19:
                mLtrb.setImageResource(
                        unpress == true ? R.mipmap.handshank_check_cross_top : R.mipmap.handshank_check_cross_bg);
                LogUtil.e("key", keyNum + "up");
                break;
            case 20:
                mLtrb.setImageResource(
                        unpress == true ? R.mipmap.handshank_check_cross_down : R.mipmap.handshank_check_cross_bg);
                LogUtil.e("key", keyNum + "up");
                break;
            case 21:
                mLtrb.setImageResource(
                        unpress == true ? R.mipmap.handshank_check_cross_left : R.mipmap.handshank_check_cross_bg);
                LogUtil.e("key", keyNum + "up");
                break;
            case 22:
                mLtrb.setImageResource(
                        unpress == true ? R.mipmap.handshank_check_cross_right : R.mipmap.handshank_check_cross_bg);
                LogUtil.e("key", keyNum + "up");
                break;
            case 186:
                l3dJoy.setButtonDrawableInvalid(R.mipmap.handshank_check_stick_normal);
                LogUtil.e("key", keyNum + "up");
                break;
            case 187:
                r3dJoy.setButtonDrawableInvalid(R.mipmap.handshank_check_stick_normal);
                LogUtil.e("key", keyNum + "up");
                break;
        }
    }

    /**
     * value must hold at least six entries: indices 0-1 move the left stick, 2-3 the right stick,
     * and 4-5 are read into trigger locals. The report carries no event times, so both synthetic
     * events use the current uptime for down and event time and meta state 0, with the same half +
     * half * v mapping as onGenericMotionEvent.
     */
    @Override
    public void onPrirofen3D(String mac, float[] value) {
        float i_leftStickX;
        float i_leftStickY;
        float i_rightStickX;
        float i_rightStickY;
        float i_lt;
        float i_rt;

        if (!get) {
            parent_width = l3dJoy.getWidth()/2;
            parent_height = l3dJoy.getHeight()/2;
            get = true;
        }

        i_leftStickX = value[0];
        i_leftStickY = value[1];

        i_rightStickX = value[2];
        i_rightStickY = value[3];

        i_lt = value[4];
        i_rt = value[5];

        l3dJoy.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_MOVE, parent_width + (parent_width * i_leftStickX), parent_height + (parent_height * i_leftStickY), 0));
        r3dJoy.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_MOVE, parent_width + (parent_width * i_rightStickX), parent_height + (parent_height * i_rightStickY), 0));

    }

    /**
     * Unregisters the receiver set up in onCreate. The statics are cleared only if L2 still holds
     * this instance's view; if a newer instance has already rebound them, the comparison fails and
     * its references are left in place.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        code.cleanRegister();
        if (L2 == findViewById(R.id.L2)) {
            L2 = L1 = L3 = R1 = R2 = R3 = X = A = Y = B = Select = Start = null;
        }
    }

}
