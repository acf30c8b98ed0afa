/*
 * Lets the user remap a game controller's buttons. Clicking one of fourteen on-screen buttons arms
 * it, and the next key pressed on a joystick-class device is written into that button's slot in
 * the per-device key table kept by HandleKeyUtils. A parallel 0/1 array, setsuccess, records which
 * buttons have been bound and drives each button's background and text color; it is saved as a
 * comma-separated string in the "input_device" preferences under the device id. onCreate must run
 * initView before handleIntent, because loading the last device's status repaints the views that
 * initView looks up. Switching controllers mid-session saves the old device's status and loads the
 * new one's, onPause persists the last device id, name and uid, and the reset button writes
 * sDefaultKeys back and clears every status.
 */
package com.zenverex.bigeyes.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.ViewInject;
import com.zenverex.emu.utils.EmuKeyUtils;
import com.zenverex.emu.utils.HandleKeyUtils;
import com.zenverex.emu.utils.HandleSetUtil;
import com.zenverex.prirofen.service.CodeReceiverHelper;
import com.zenverex.sdk.utils.LogUtil;
import com.zenverex.sdk.utils.MyToast;
import com.zenverex.util.StickyJoyUtil;

/**
 * 描述：设置手柄按键
 */
public class SetKeyActivity extends BaseActivity
        implements View.OnClickListener, View.OnFocusChangeListener,
        CodeReceiverHelper.OnPrirofenKeyListener {

    /**
     * Factory key table, indexed the same way as buttons: index i here is the default key code for
     * buttons[i]. Entries 14 and 15, the thumb-stick clicks, have no on-screen button, and the
     * rebinding loop in onKeyDown never swaps them.
     */
    private static final int[] sDefaultKeys = {KeyEvent.KEYCODE_DPAD_UP,//0
            KeyEvent.KEYCODE_DPAD_DOWN,//1
            KeyEvent.KEYCODE_DPAD_LEFT,//2
            KeyEvent.KEYCODE_DPAD_RIGHT,//3
            KeyEvent.KEYCODE_BUTTON_X,//4
            KeyEvent.KEYCODE_BUTTON_A,//5
            KeyEvent.KEYCODE_BUTTON_Y,//6
            KeyEvent.KEYCODE_BUTTON_B,//7
            KeyEvent.KEYCODE_BUTTON_R1,//8
            KeyEvent.KEYCODE_BUTTON_R2,//9
            KeyEvent.KEYCODE_BUTTON_SELECT,//10
            KeyEvent.KEYCODE_BUTTON_START,//11
            KeyEvent.KEYCODE_BUTTON_L1,//12
            KeyEvent.KEYCODE_BUTTON_L2,//13
            KeyEvent.KEYCODE_BUTTON_THUMBL,//14
            KeyEvent.KEYCODE_BUTTON_THUMBR//15
    };

    /**
     * Set through the ViewInject annotation rather than findViewById; initView dereferences it, so
     * it must already be bound when onCreate runs.
     */
    @ViewInject(id = R.id.btnBack)
    private View btnBack;
    @ViewInject(id = R.id.btnReset)
    private View btnReset;
    /**
     * Its text gates the A/B handling in dispatchKeyEvent, which runs only while tip is null or
     * shows the confirm_button_settings string.
     */
    TextView tip;
    /**
     * Fourteen buttons in sDefaultKeys order, so a button's array index is also its slot in the
     * key table and in setsuccess.
     */
    private Button[] buttons;
    /**
     * One entry per button: 1 once a key has been bound to it for the current device, 0 otherwise.
     * restoreDisplayStatus reads it by button index, so it needs at least fourteen entries.
     */
    private int[] setsuccess;
    /**
     * Slot in the key table that the next joystick key press overwrites; set by onClick.
     */
    int num = 0;
    /**
     * Slot in setsuccess marked as bound after the next key press; onClick always sets it to the
     * same value as num.
     */
    int which = -1;
    /**
     * Armed by onClick and cleared after one key is bound, so each click binds exactly one key
     * press.
     */
    boolean isSet = false;
    /**
     * Becomes true after the first binding and is never reset here; while true, a device switch or
     * onPause writes setsuccess to preferences.
     */
    boolean flag = false;
    /**
     * Id of the device whose bindings are being edited, -1 until one is loaded; savesuccess stores
     * status under this id.
     */
    private int mInputDeviceId = -1;
    /**
     * Last joystick device that sent a key; onPause saves its name so the next visit can label the
     * handle before any key is pressed.
     */
    private InputDevice mAdjustInputDevice;
    private TextView mCurDeviceText;
    private int mLastInpDeviceId;
    /**
     * The "input_device" preferences: last device id, name and uid under the three keys below,
     * plus one status string per device keyed by its numeric id.
     */
    private SharedPreferences setting;
    public static final String LAST_USE_INPUTDEVICE = "last_input_device";
    public static final String LAST_USE_INPUTDEVICE_NAME = "last_input_device_name";
    public static final String LAST_USE_INPUTDEVICE_UID = "last_input_device_uid";
    private CodeReceiverHelper prirofenHelper;


    /**
     * Opens this screen through BaseActivity's navigation helper with no extras.
     */
    public static void start(BaseActivity activity) {
        activity.gotoActivity(SetKeyActivity.class, null);
    }

    @Override
    public int getContentViewResID() {
        return R.layout.activity_set_key;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent, View rootView) {
        // initView must come first: handleIntent repaints buttons and sets mCurDeviceText, both of
        // which initView fills in.
        initView();
        handleIntent();
        // The helper reports key events through the OnPrirofenKeyListener callbacks at the bottom
        // of this class.
        prirofenHelper = new CodeReceiverHelper(this, this);
        prirofenHelper.registerAction();
    }

    /**
     * Restores the last edited device: reads its id, loads and paints its bound statuses, and
     * shows its saved name.
     */
    private void handleIntent() {
        setting = getSharedPreferences("input_device", MODE_MULTI_PROCESS);
        // -1 when nothing has been saved yet; that value then becomes mInputDeviceId as well.
        mLastInpDeviceId = setting.getInt(LAST_USE_INPUTDEVICE, -1);

        // Must run before restoreDisplayStatus, which indexes setsuccess for every button.
        loadSetSuccessStatus(mLastInpDeviceId);

        restoreDisplayStatus();

        mInputDeviceId = mLastInpDeviceId;
        // Shows "..." as the handle name when no name was saved on an earlier pause.
        String deviceName = setting.getString(LAST_USE_INPUTDEVICE_NAME, "...");
        mCurDeviceText.setText(getString(R.string.current_handle_text, deviceName));
    }

    private void initView() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // HandleSetUtil gets the back view before the screen closes; finish(true) is
                // BaseActivity's own variant.
                HandleSetUtil.setHandle_A_B(view, true);
                finish(true);
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The success toast is shown before any save is attempted.
                Toast.makeText(get(), getResources().getString(R.string.restore_the_default_success), Toast.LENGTH_SHORT).show();
                // A fresh array of fourteen zeros marks every button as unbound.
                setsuccess = new int[14];
                // InputDevice.getDevice returns null when no device with that id is connected,
                // including the -1 used before any device is known.
                if (InputDevice.getDevice(mInputDeviceId) != null) {
                    HandleKeyUtils.saveKeysByInputdeviceId(get(), sDefaultKeys, mInputDeviceId);//保存所有按键信息到软件本身
                    // Only this branch writes the cleared statuses to preferences; the uid branch
                    // changes them in memory alone.
                    savesuccess();
                } else {
                    // With the device gone, the defaults are stored under the uid recorded at the
                    // last onPause, or under "-1" if none was recorded.
                    saveKeysByUid(get(), sDefaultKeys, setting.getString(LAST_USE_INPUTDEVICE_UID, "-1"));
                }

                // Repaints all fourteen buttons as unbound from the zeroed array.
                restoreDisplayStatus();
            }
        });

        tip = (TextView) findViewById(R.id.tip);
        Button handle_set_btn_x = (Button) findViewById(R.id.handle_set_btn_x);
        Button handle_set_btn_y = (Button) findViewById(R.id.handle_set_btn_y);
        Button handle_set_btn_a = (Button) findViewById(R.id.handle_set_btn_a);
        Button handle_set_btn_b = (Button) findViewById(R.id.handle_set_btn_b);
        Button handle_set_btn_up = (Button) findViewById(R.id.handle_set_btn_up);
        Button handle_set_btn_down = (Button) findViewById(R.id.handle_set_btn_down);
        Button handle_set_btn_left = (Button) findViewById(R.id.handle_set_btn_left);
        Button handle_set_btn_right = (Button) findViewById(R.id.handle_set_btn_right);
        Button handle_set_btn_L1 = (Button) findViewById(R.id.handle_set_btn_L1);
        Button handle_set_btn_L2 = (Button) findViewById(R.id.handle_set_btn_L2);
        Button handle_set_btn_R1 = (Button) findViewById(R.id.handle_set_btn_R1);
        Button handle_set_btn_R2 = (Button) findViewById(R.id.handle_set_btn_R2);
        Button handle_set_btn_select = (Button) findViewById(R.id.handle_set_btn_select);
        Button handle_set_btn_start = (Button) findViewById(R.id.handle_set_btn_start);
        // Label that names the handle being edited; handleIntent and onKeyDown fill it.
        mCurDeviceText = (TextView) findViewById(R.id.current_handle_text);

        // The order must match sDefaultKeys indices 0 to 13: for example, index 5 is the A button
        // and KEYCODE_BUTTON_A.
        buttons = new Button[]{
                handle_set_btn_up, handle_set_btn_down, handle_set_btn_left,
                handle_set_btn_right, handle_set_btn_x, handle_set_btn_a,
                handle_set_btn_y, handle_set_btn_b, handle_set_btn_R1,
                handle_set_btn_R2, handle_set_btn_select, handle_set_btn_start,
                handle_set_btn_L1, handle_set_btn_L2,
        };

        //给buttons的各个按钮添加监听事件
        for (int i = 0; i < buttons.length; i++) {
            // Clicks arm the button for binding; focus changes repaint it.
            buttons[i].setOnClickListener(this);
            buttons[i].setOnFocusChangeListener(this);//添加获取焦点和丢失焦点
        }

    }


    /**
     * Reverses savesuccess: the string stored under the device id is split on commas into
     * setsuccess, or fourteen zeros are used when nothing is stored.
     */
    private void loadSetSuccessStatus(int deviceId) {
        // The preference key is the device id as text, for example "-1" when no device is known.
        String keysuccess = setting.getString(deviceId + "", null);//加载保存的按键信息
        if (keysuccess == null) {
            setsuccess = new int[14];
        } else {
            // For example "1,0,1" gives {1, 0, 1}; the array length follows the stored string
            // rather than being fixed at fourteen.
            String[] setsuccess1 = keysuccess.split(",");
            setsuccess = new int[setsuccess1.length];
            for (int i = 0; i < setsuccess1.length; i++) {
                setsuccess[i] = Integer.parseInt(setsuccess1[i]);
            }
        }
    }


    /**
     * Joystick key presses drive binding: switch to the sending device if needed, then, when a
     * button is armed, store the pressed key code in that button's slot.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true for every key outside the four passed to super, so those keys are consumed
        // whether or not they are bound.
        boolean enable = true;
        LogUtil.i("liushen", keyCode + "");
        // Back, center and the two thumb-stick clicks keep their normal meaning and are never
        // bound here.
        if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL
                || keyCode == KeyEvent.KEYCODE_BUTTON_THUMBR) {
            // Also handled in the same branch as BACK, so the back key still closes the screen
            // while a button is armed.
            enable = super.onKeyDown(keyCode, event);
        } else if (event.getDevice() != null
                && StickyJoyUtil.supportsSource(event.getDevice().getSources(), InputDevice.SOURCE_JOYSTICK)) {
            // A key from a different controller switches the screen to that device's statuses.
            if (this.mInputDeviceId != event.getDeviceId()) {
                // savesuccess writes under mInputDeviceId, which still holds the old device here,
                // so this save must come before the id is updated below.
                if (flag) {
                    savesuccess();
                }

                // Loads the new device's statuses, or fourteen zeros if it has none, and repaints
                // before any binding happens.
                loadSetSuccessStatus(event.getDeviceId());
                restoreDisplayStatus();

                mCurDeviceText.setText(getString(R.string.current_handle_text, event.getDevice().getName()));
            }
            // Recorded on every joystick key, not only on a device switch, so onPause always saves
            // the most recent device.
            this.mAdjustInputDevice = event.getDevice();
            this.mInputDeviceId = event.getDeviceId();

            // Armed only by an earlier click; otherwise the key just selects the device.
            if (isSet) {

                // Key table for this device, indexed like sDefaultKeys.
                int keys[] = HandleKeyUtils.loadKeysByInputdeviceId(this, event.getDeviceId());
                // The bound of keys.length - 2 keeps the two thumb-stick slots out of the swap;
                // with sixteen entries, i runs from 0 to 13.
                for (int i = 0; i < keys.length - 2; i++) {
                    // If the pressed key is already bound elsewhere, that slot takes the armed
                    // slot's old key, so no key stays bound twice. For example, arming A (slot 5,
                    // holding BUTTON_A) and pressing BUTTON_B held by slot 7 sets slot 7 to
                    // BUTTON_A and clears its status.
                    if (keys[i] == keyCode) {
                        keys[i] = keys[num];
                        if (setsuccess[i] == 1) {
                            setsuccess[i] = 0;
                        }
                    }

                }
                // Written after the loop, so when the key was already in the armed slot, that slot
                // ends up with the pressed key and is marked bound again below.
                keys[num] = keyCode;
                setsuccess[which] = 1;
                // The key table is saved at once; setsuccess is only saved later, on a device
                // switch or in onPause.
                HandleKeyUtils.saveKeysByInputdeviceId(this, keys, event.getDeviceId()); // 保存按键信息

                // Disarms the button and marks the session as changed so onPause persists the
                // statuses.
                isSet = false;
                flag = true;
                // Repaints to show the bound button and any slot that lost its key.
                restoreDisplayStatus();
            }
        }

        return enable;
    }


    @Override
    protected void onPause() {

        // Statuses and the device uid are saved only when a binding was made this session; commit
        // writes them before continuing.
        if (flag) {
            savesuccess();
            // This uid is what the reset button falls back to when the device is no longer
            // connected.
            this.setting.edit().putString(LAST_USE_INPUTDEVICE_UID, HandleKeyUtils.getUidByInputdeviceId(mInputDeviceId)).commit();
        }
        // Saved on every pause, even without changes, so the next visit reopens the same device;
        // apply writes it asynchronously.
        setting.edit().putInt(LAST_USE_INPUTDEVICE, this.mInputDeviceId).apply();
        if (this.mAdjustInputDevice != null)
            setting.edit().putString(LAST_USE_INPUTDEVICE_NAME, this.mAdjustInputDevice.getName()).apply();
        // Listening for prirofen keys stops while paused. onResume registers it again.
        super.onPause();
        // Unregistered after super.onPause; onResume registers it again.
        prirofenHelper.cleanRegister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here comes in addition to the one in onCreate.
        prirofenHelper.registerAction();
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Trackball events that EmuKeyUtils identifies as coming from a virtual joystick are
        // consumed here; the rest go to the default handling.
        return EmuKeyUtils.isVirtualJoyStickEvent(event) ? true : super.onTrackballEvent(event);
    }

    /**
     * 保存设定是否成功的状态
     */
    private void savesuccess() {
        // Builds a comma-separated string from setsuccess, for example {1, 0, 1} becomes "1,0,1",
        // the format loadSetSuccessStatus parses.
        String keysuccess = "";
        for (int i = 0; i < setsuccess.length; i++) {
            // The last entry gets no trailing comma, so splitting gives back exactly
            // setsuccess.length parts.
            if (i == setsuccess.length - 1) {
                keysuccess = keysuccess + setsuccess[i];
            } else {
                keysuccess = keysuccess + setsuccess[i] + ",";
            }
        }

        SharedPreferences.Editor editor = setting.edit();
        // Keyed by the current device id as text, matching the key that loadSetSuccessStatus
        // reads; commit writes synchronously.
        editor.putString(mInputDeviceId + "", keysuccess);
        editor.commit();
    }

    /**
     * 恢复显示状态
     */
    private void restoreDisplayStatus() {
        for (int i = 0; i < buttons.length; i++) {
            // Direction, shoulder, select and start buttons share one pair of backgrounds; A, B, X
            // and Y share another.
            switch (buttons[i].getId()) {
                case R.id.handle_set_btn_L2:
                    if (setsuccess[i] == 0) {
                        buttons[i].setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    } else {
                        buttons[i].setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                    }
                    break;
                case R.id.handle_set_btn_L1:
                    if (setsuccess[i] == 0) {
                        buttons[i].setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    } else {
                        buttons[i].setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                    }
                    break;
                case R.id.handle_set_btn_select:
                    if (setsuccess[i] == 0) {
                        buttons[i].setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    } else {
                        buttons[i].setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                    }
                    break;
                case R.id.handle_set_btn_start:
                    if (setsuccess[i] == 0) {
                        buttons[i].setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    } else {
                        buttons[i].setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                    }
                    break;
                case R.id.handle_set_btn_R2:
                    if (setsuccess[i] == 0) {
                        buttons[i].setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    } else {
                        buttons[i].setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                    }
                    break;
                case R.id.handle_set_btn_R1:
                    if (setsuccess[i] == 0) {
                        buttons[i].setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    } else {
                        buttons[i].setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                    }
                    break;
                case R.id.handle_set_btn_up:
                    if (setsuccess[i] == 0) {
                        buttons[i].setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    } else {
                        buttons[i].setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                    }
                    break;
                case R.id.handle_set_btn_down:
                    if (setsuccess[i] == 0) {
                        buttons[i].setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    } else {
                        buttons[i].setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                    }
                    break;
                case R.id.handle_set_btn_left:
                    if (setsuccess[i] == 0) {
                        buttons[i].setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    } else {
                        buttons[i].setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                    }
                    break;
                case R.id.handle_set_btn_right:
                    if (setsuccess[i] == 0) {
                        buttons[i].setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    } else {
                        buttons[i].setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                    }
                    break;
                case R.id.handle_set_btn_y:
                    if (setsuccess[i] == 0) {
                        buttons[i].setBackgroundResource(R.drawable.handle_abxy_btn_bg);
                    } else {
                        buttons[i].setBackgroundResource(R.mipmap.handshank_set_abxy_selected);
                    }
                    break;
                case R.id.handle_set_btn_x:
                    if (setsuccess[i] == 0) {
                        buttons[i].setBackgroundResource(R.drawable.handle_abxy_btn_bg);
                    } else {
                        buttons[i].setBackgroundResource(R.mipmap.handshank_set_abxy_selected);
                    }
                    break;
                case R.id.handle_set_btn_a:
                    if (setsuccess[i] == 0) {
                        buttons[i].setBackgroundResource(R.drawable.handle_abxy_btn_bg);
                    } else {
                        buttons[i].setBackgroundResource(R.mipmap.handshank_set_abxy_selected);
                    }
                    break;
                case R.id.handle_set_btn_b:
                    if (setsuccess[i] == 0) {
                        buttons[i].setBackgroundResource(R.drawable.handle_abxy_btn_bg);
                    } else {
                        buttons[i].setBackgroundResource(R.mipmap.handshank_set_abxy_selected);
                    }
                    break;
                default:
                    break;
            }

            // Text color follows the same status for every button, independent of its group.
            if (setsuccess[i] == 0) {
                setNormalTextColor(buttons[i]);
            } else {
                setSelectedTextColor(buttons[i]);
            }
        }
    }

    /**
     * Linear search for a button's index by view id; an id not in buttons yields 0, the index of
     * the up button.
     */
    private int getKeyOrBtnIndex(int resId) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].getId() == resId) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.handle_set_btn_L2:
                // Repainting first means only one button shows the pressed look, even when another
                // was armed and never bound.
                restoreDisplayStatus();
                // Direction, shoulder, select and start buttons use the direction pressed image;
                // the A, B, X and Y cases below use the abxy one.
                view.setBackgroundResource(R.mipmap.handshank_set_direction_pressed);
                setPressTextColor(view);
                isSet = true;
                // num and which share this index because a button's position in buttons is also
                // its slot in the key table and in setsuccess.
                num = getKeyOrBtnIndex(view.getId());
                which = num;
                break;
            case R.id.handle_set_btn_L1:
                restoreDisplayStatus();
                view.setBackgroundResource(R.mipmap.handshank_set_direction_pressed);
                setPressTextColor(view);
                isSet = true;
                num = getKeyOrBtnIndex(view.getId());//获取点击按钮的索引
                which = num;
                break;
            case R.id.handle_set_btn_select:
                restoreDisplayStatus();
                view.setBackgroundResource(R.mipmap.handshank_set_direction_pressed);
                setPressTextColor(view);
                isSet = true;
                num = getKeyOrBtnIndex(view.getId());
                which = num;
                break;
            case R.id.handle_set_btn_start:
                restoreDisplayStatus();
                view.setBackgroundResource(R.mipmap.handshank_set_direction_pressed);
                setPressTextColor(view);
                isSet = true;
                num = getKeyOrBtnIndex(view.getId());
                which = num;
                break;
            case R.id.handle_set_btn_R2:
                restoreDisplayStatus();
                view.setBackgroundResource(R.mipmap.handshank_set_direction_pressed);
                setPressTextColor(view);
                isSet = true;
                num = getKeyOrBtnIndex(view.getId());
                which = num;
                break;
            case R.id.handle_set_btn_R1:
                restoreDisplayStatus();
                view.setBackgroundResource(R.mipmap.handshank_set_direction_pressed);
                setPressTextColor(view);
                isSet = true;
                num = getKeyOrBtnIndex(view.getId());
                which = num;
                break;
            case R.id.handle_set_btn_up:
                restoreDisplayStatus();
                view.setBackgroundResource(R.mipmap.handshank_set_direction_pressed);
                setPressTextColor(view);
                isSet = true;
                num = getKeyOrBtnIndex(view.getId());
                which = num;
                break;
            case R.id.handle_set_btn_down:
                restoreDisplayStatus();
                view.setBackgroundResource(R.mipmap.handshank_set_direction_pressed);
                setPressTextColor(view);
                isSet = true;
                num = getKeyOrBtnIndex(view.getId());
                which = num;
                break;
            case R.id.handle_set_btn_left:
                restoreDisplayStatus();
                view.setBackgroundResource(R.mipmap.handshank_set_direction_pressed);
                setPressTextColor(view);
                isSet = true;
                num = getKeyOrBtnIndex(view.getId());
                which = num;
                break;
            case R.id.handle_set_btn_right:
                restoreDisplayStatus();
                view.setBackgroundResource(R.mipmap.handshank_set_direction_pressed);
                setPressTextColor(view);
                isSet = true;
                num = getKeyOrBtnIndex(view.getId());
                which = num;
                break;
            case R.id.handle_set_btn_y:
                restoreDisplayStatus();
                view.setBackgroundResource(R.mipmap.handshank_set_abxy_pressed);
                setPressTextColor(view);
                isSet = true;
                num = getKeyOrBtnIndex(view.getId());
                which = num;
                break;
            case R.id.handle_set_btn_x:
                restoreDisplayStatus();
                view.setBackgroundResource(R.mipmap.handshank_set_abxy_pressed);
                setPressTextColor(view);
                isSet = true;
                num = getKeyOrBtnIndex(view.getId());
                which = num;
                break;
            case R.id.handle_set_btn_a:
                restoreDisplayStatus();
                view.setBackgroundResource(R.mipmap.handshank_set_abxy_pressed);
                setPressTextColor(view);
                isSet = true;
                num = getKeyOrBtnIndex(view.getId());
                which = num;
                break;
            case R.id.handle_set_btn_b:
                restoreDisplayStatus();
                view.setBackgroundResource(R.mipmap.handshank_set_abxy_pressed);
                setPressTextColor(view);
                isSet = true;
                num = getKeyOrBtnIndex(view.getId());
                which = num;
                break;
            default:
                break;
        }
    }

    /**
     * Cast to TextView, so it works for the Button views here and would throw for any other view
     * type.
     */
    private void setPressTextColor(View view) {
        ((TextView) view).setTextColor(getResources().getColor(R.color.color_4c9be5_pressed));
    }

    private void setSelectedTextColor(View view) {
        ((TextView) view).setTextColor(getResources().getColor(R.color.white));
    }

    private void setNormalTextColor(View view) {
        ((TextView) view).setTextColor(getResources().getColor(R.color.color_8e8e93_normal));
    }

    /**
     * Writes a key table to the "handlekeys" preferences under a uid string, as text produced by
     * HandleKeyUtils.intstoString; used by the reset button when the device is not connected.
     */
    public static void saveKeysByUid(Context context, int[] keys, String uid) {
        SharedPreferences sp = context.getSharedPreferences("handlekeys", MODE_MULTI_PROCESS);
        sp.edit().putString(uid, HandleKeyUtils.intstoString(keys)).commit();
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus ignores setsuccess, so a bound button looks unbound while focused.
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.handle_set_btn_L2:
                    v.setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    setNormalTextColor(v);
                    break;
                case R.id.handle_set_btn_L1:
                    v.setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    setNormalTextColor(v);
                    break;
                case R.id.handle_set_btn_select:
                    v.setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    setNormalTextColor(v);
                    break;
                case R.id.handle_set_btn_start:
                    v.setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    setNormalTextColor(v);
                    break;
                case R.id.handle_set_btn_R2:
                    v.setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    setNormalTextColor(v);
                    break;
                case R.id.handle_set_btn_R1:
                    v.setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    setNormalTextColor(v);
                    break;
                case R.id.handle_set_btn_up:
                    v.setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    setNormalTextColor(v);
                    break;
                case R.id.handle_set_btn_down:
                    v.setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    setNormalTextColor(v);
                    break;
                case R.id.handle_set_btn_left:
                    v.setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    setNormalTextColor(v);
                    break;
                case R.id.handle_set_btn_right:
                    v.setBackgroundResource(R.drawable.handle_ltrb_btn_bg);
                    setNormalTextColor(v);
                    break;
                case R.id.handle_set_btn_y:
                    v.setBackgroundResource(R.drawable.handle_abxy_btn_bg);
                    setNormalTextColor(v);
                    break;
                case R.id.handle_set_btn_x:
                    v.setBackgroundResource(R.drawable.handle_abxy_btn_bg);
                    setNormalTextColor(v);
                    break;
                case R.id.handle_set_btn_a:
                    v.setBackgroundResource(R.drawable.handle_abxy_btn_bg);
                    setNormalTextColor(v);
                    break;
                case R.id.handle_set_btn_b:
                    v.setBackgroundResource(R.drawable.handle_abxy_btn_bg);
                    setNormalTextColor(v);
                    break;
                default:
                    break;
            }
        } else {
            // Losing focus looks up the button's index to read its status; a bound button regains
            // the selected image and white text.
            switch (v.getId()) {
                case R.id.handle_set_btn_L2:
                    if (setsuccess[getKeyOrBtnIndex(v.getId())] == 0) {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_normal);
                        setNormalTextColor(v);
                    } else {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                        setSelectedTextColor(v);
                    }
                    break;
                case R.id.handle_set_btn_L1:
                    if (setsuccess[getKeyOrBtnIndex(v.getId())] == 0) {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_normal);
                        setNormalTextColor(v);
                    } else {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                        setSelectedTextColor(v);
                    }
                    break;
                case R.id.handle_set_btn_select:
                    if (setsuccess[getKeyOrBtnIndex(v.getId())] == 0) {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_normal);
                        setNormalTextColor(v);
                    } else {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                        setSelectedTextColor(v);
                    }
                    break;
                case R.id.handle_set_btn_start:
                    if (setsuccess[getKeyOrBtnIndex(v.getId())] == 0) {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_normal);
                        setNormalTextColor(v);
                    } else {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                        setSelectedTextColor(v);
                    }
                    break;
                case R.id.handle_set_btn_R2:
                    if (setsuccess[getKeyOrBtnIndex(v.getId())] == 0) {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_normal);
                        setNormalTextColor(v);
                    } else {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                        setSelectedTextColor(v);
                    }
                    break;
                case R.id.handle_set_btn_R1:
                    if (setsuccess[getKeyOrBtnIndex(v.getId())] == 0) {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_normal);
                        setNormalTextColor(v);
                    } else {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                        setSelectedTextColor(v);
                    }
                    break;
                case R.id.handle_set_btn_up:
                    if (setsuccess[getKeyOrBtnIndex(v.getId())] == 0) {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_normal);
                        setNormalTextColor(v);
                    } else {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                        setSelectedTextColor(v);
                    }
                    break;
                case R.id.handle_set_btn_down:
                    if (setsuccess[getKeyOrBtnIndex(v.getId())] == 0) {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_normal);
                        setNormalTextColor(v);
                    } else {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                        setSelectedTextColor(v);
                    }
                    break;
                case R.id.handle_set_btn_left:
                    if (setsuccess[getKeyOrBtnIndex(v.getId())] == 0) {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_normal);
                        setNormalTextColor(v);
                    } else {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                        setSelectedTextColor(v);
                    }
                    break;
                case R.id.handle_set_btn_right:
                    if (setsuccess[getKeyOrBtnIndex(v.getId())] == 0) {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_normal);
                        setNormalTextColor(v);
                    } else {
                        v.setBackgroundResource(R.mipmap.handshank_set_direction_selected);
                        setSelectedTextColor(v);
                    }
                    break;
                case R.id.handle_set_btn_y:
                    if (setsuccess[getKeyOrBtnIndex(v.getId())] == 0) {
                        v.setBackgroundResource(R.mipmap.handshank_set_abxy_normal);
                        setNormalTextColor(v);
                    } else {
                        v.setBackgroundResource(R.mipmap.handshank_set_abxy_selected);
                        setSelectedTextColor(v);
                    }
                    break;
                case R.id.handle_set_btn_x:
                    if (setsuccess[getKeyOrBtnIndex(v.getId())] == 0) {
                        v.setBackgroundResource(R.mipmap.handshank_set_abxy_normal);
                        setNormalTextColor(v);
                    } else {
                        v.setBackgroundResource(R.mipmap.handshank_set_abxy_selected);
                        setSelectedTextColor(v);
                    }
                    break;
                case R.id.handle_set_btn_a:
                    if (setsuccess[getKeyOrBtnIndex(v.getId())] == 0) {
                        v.setBackgroundResource(R.mipmap.handshank_set_abxy_normal);
                        setNormalTextColor(v);
                    } else {
                        v.setBackgroundResource(R.mipmap.handshank_set_abxy_selected);
                        setSelectedTextColor(v);
                    }
                    break;
                case R.id.handle_set_btn_b:
                    if (setsuccess[getKeyOrBtnIndex(v.getId())] == 0) {
                        v.setBackgroundResource(R.mipmap.handshank_set_abxy_normal);
                        setNormalTextColor(v);
                    } else {
                        v.setBackgroundResource(R.mipmap.handshank_set_abxy_selected);
                        setSelectedTextColor(v);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent ev) {
        // Reports every generic motion event as unhandled and skips the superclass handler.
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The A/B handling applies only while tip is null or shows the confirm_button_settings
        // text; every other case goes through normal dispatch.
        if (tip == null || getResources().getString(R.string.confirm_button_settings).equals(tip.getText().toString())) {
            // If HandleSetUtil consumes the key, it never reaches onKeyDown; otherwise normal
            // dispatch delivers it there.
            if (HandleSetUtil.setHandle_A_B(event.getKeyCode(), event, this)) {
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onPrirofenKeyDown(String mac, int keyNum) {
        // Prirofen keys are not bound on this screen. Each press only shows a not-supported toast.
        MyToast.showToast(this,getString(R.string.gcm_not_support_tip));
    }

    /**
     * Key releases need no action because presses only show a toast.
     */
    @Override
    public void onPrirofenKeyUp(String mac, int keyNum) {

    }

    /**
     * Motion values from the device are ignored on this screen.
     */
    @Override
    public void onPrirofen3D(String mac, float[] value) {

    }
}
