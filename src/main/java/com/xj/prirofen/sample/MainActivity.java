/*
 * Mirrors gamepad input from an InputInterceptor onto on-screen widgets and manages a BLE gamepad
 * link through BluetoothLeService. The search button opens a scan screen. onActivityResult stores
 * the chosen address, passes its MAC bytes to Prirofen, then binds the service or connects
 * directly. GATT broadcasts update mConnected and the button labels. Service discovery writes
 * vibration data to the matching characteristic. The listener turns button events into pressed
 * states via handlerButtonEvent, and axis events into joystick and trigger positions. onResume and
 * onPause register and unregister the receiver and forward those calls to the interceptor.
 */
package com.xj.prirofen.sample;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bluetooth.le.BluetoothLeService;
import com.example.bluetooth.le.DeviceScanActivity;
import com.example.bluetooth.le.Prirofen;
import com.example.bluetooth.le.SampleGattAttributes;
import com.prirofen.sample.R;
import com.xj.prirofen.sdk.AxisEvent;
import com.xj.prirofen.sdk.ButtonEvent;
import com.xj.prirofen.sdk.CompositeButtonEvent;
import com.xj.prirofen.sdk.IPriroFenEventListener;
import com.xj.prirofen.sdk.InputInterceptor;
import com.xj.prirofen.sdk.bluetooth.Constants;
import com.xj.prirofen.sdk.bluetooth.LogUtil;
import com.xj.prirofen.sdk.model.GamePadIndex;
import com.xj.prirofen.sdk.model.PrirofenButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity {

    private TextView compositebuttons;
    private TextView singlebutton;

    private Button btnA;
    private Button btnB;
    private Button btnX;
    private Button btnY;
    private Button btnSelect;
    private Button btnStart;
    private Trigger btnUp;
    private Trigger btnDown;
    private Trigger btnLeft;
    private Trigger btnRight;
    private Button btnL1;
    private Button btnR1;
    private Trigger btnL2;
    private Trigger btnR2;

    private JoyStick joystick1;
    private JoyStick joystick2;

    private BluetoothLeService mBluetoothLeService;

    private Button search;
    private Button connect;
    private String mDeviceName;
    private String mDeviceAddress;
    /**
     * Formats event times as minutes:seconds_milliseconds for the composite-button text.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss_SSS");
    IPriroFenEventListener priroFenEventListener = new IPriroFenEventListener() {
        @Override
        public void onPrirofenCompositeButtonEvent(CompositeButtonEvent compositeButtonEvent) {
            compositebuttons.setText("CompositeButton index = " + compositeButtonEvent.getGamepadIndex() + "  "
                    + simpleDateFormat.format(new Date(System.currentTimeMillis())) + " " + compositeButtonEvent.getCompositeName() + " " + getActionStr(compositeButtonEvent.getAction()));
        }

        @Override
        public void onPrirofenButtonEvent(ButtonEvent buttonEvent) {
            singlebutton.setText("SingleButton index = " + buttonEvent.getGamepadIndex()
                    + " " + buttonEvent.getKeyCodeStr(buttonEvent.getKeyCode()) + " " + getActionStr(buttonEvent.getAction()));
            // After the text is shown, the same event drives the pressed state of the matching
            // on-screen control.
            handlerButtonEvent(buttonEvent);
            LogUtil.d("PrirofenListener", buttonEvent.getAction() + "  " + buttonEvent.getKeyCodeStr(buttonEvent.getKeyCode()));
        }

        @Override
        public void onPrirofenAxisEvent(AxisEvent axisEvent) {
            // The left stick uses the 3D X/Y axes and the right stick uses Z/RZ. setPos scales
            // each value by the base radius.
            joystick1.setPos(axisEvent.getLeft3DX(), axisEvent.getLeft3DY());
            joystick2.setPos(axisEvent.getRight3DZ(), axisEvent.getRight3DRZ());
            btnL2.setTriggerValue(axisEvent.getL2());
            btnR2.setTriggerValue(axisEvent.getR2());

            // All four d-pad triggers are cleared first, so only the side matching the current hat
            // sign keeps a value. For example, hatX=-1 sets left to -1 and leaves right at 0. A
            // hat value of 0 takes the right/down branch and stays zero.
            btnLeft.setTriggerValue(0f);
            btnRight.setTriggerValue(0f);
            btnUp.setTriggerValue(0f);
            btnDown.setTriggerValue(0f);
            if (axisEvent.getHatX() < 0) {
                btnLeft.setTriggerValue(axisEvent.getHatX());
            } else {
                btnRight.setTriggerValue(axisEvent.getHatX());
            }
            if (axisEvent.getHatY() < 0) {
                btnUp.setTriggerValue(axisEvent.getHatY());
            } else {
                btnDown.setTriggerValue(axisEvent.getHatY());
            }
        }

        @Override
        public void onPrirofenStateEvent(String payload) {
            compositebuttons.setText(payload);
        }
    };
    /**
     * Set only by GATT broadcasts. It decides whether the connect button connects or disconnects,
     * and which labels are shown.
     */
    private boolean mConnected = false;
    private boolean mBound = false;
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // mBound is set when bindService is called, and onDestroy reads it to decide whether to unbind.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                finish();
            }
            mBluetoothLeService.connect(mDeviceAddress);
            // A connect attempt for mDeviceAddress is made as soon as the service is bound. This
            // is how the first scan result gets connected.
            mBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };
    /**
     * Registered only between onResume and onPause, so broadcasts sent while paused are not seen
     * here.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                // mConnected must be set before updateConnectionState, because that method picks
                // the labels by reading the flag.
                mConnected = true;
                updateConnectionState(R.string.disconnected);
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                mConnected = false;
                updateConnectionState(R.string.connected);
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                displayGattServices(mBluetoothLeService.getSupportedGattServices());
            } else if ("KEY_CODE_FROM_SERVICE_SDK".equals(action)) {

            }
        }
    };
    /**
     * Set by displayGattServices when a matching characteristic is found.
     */
    private BluetoothGattCharacteristic vibrationCharacteristic = null; // 用来写震动参数的特征
    InputInterceptor inputInterceptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zenverex.bigeyes.R.layout.prirofen_sample_main); // the app's activity_main is the main screen's
        initViews();
        // Composite buttons are registered on the interceptor that reports to
        // priroFenEventListener. The first and third calls pin a gamepad index; the second passes
        // none.
        inputInterceptor = new InputInterceptor(this, priroFenEventListener);
        inputInterceptor.disableRockerWithDpad();
        inputInterceptor.registerCompositeButtons(GamePadIndex.FIRST, "A&X", PrirofenButton.BUTTON_A, PrirofenButton.BUTTON_X);
        inputInterceptor.registerCompositeButtons("A&B&X", PrirofenButton.BUTTON_A, PrirofenButton.BUTTON_B, PrirofenButton.BUTTON_X);
        inputInterceptor.registerCompositeButtons(GamePadIndex.SECOND, "A&B", PrirofenButton.BUTTON_A, PrirofenButton.BUTTON_B);
    }

    private void initViews() {
        compositebuttons = (TextView) findViewById(R.id.compositebuttons);
        singlebutton = (TextView) findViewById(R.id.singlebutton);

        btnUp = findViewById(R.id.up);
        btnDown = findViewById(R.id.down);
        btnLeft = findViewById(R.id.left);
        btnRight = findViewById(R.id.right);
        btnA = findViewById(R.id.A);
        btnB = findViewById(R.id.B);
        btnX = findViewById(R.id.X);
        btnY = findViewById(R.id.Y);

        search = (Button) findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentble = new Intent(MainActivity.this, DeviceScanActivity.class);
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intentble, 1);
            }
        });
        connect = (Button) findViewById(R.id.connect);
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection, it connects to the last scanned address, or asks the user to
                // scan first if none is known. With a connection, it disconnects.
                if (!mConnected) {
                    if (mDeviceAddress != null) {
                        mBluetoothLeService.connect(mDeviceAddress);
                    } else {
                        Toast.makeText(MainActivity.this, "先搜索手柄", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mBluetoothLeService.disconnect();
                }
            }
        });

        btnSelect = findViewById(R.id.select);
        btnStart = findViewById(R.id.start);
        btnL1 = findViewById(R.id.L1);
        btnR1 = findViewById(R.id.R1);
        btnL2 = findViewById(R.id.L2);
        btnR2 = findViewById(R.id.R2);

        joystick1 = findViewById(R.id.joystick1);
        joystick2 = findViewById(R.id.joystick2);


    }

    // Key codes are the SDK's bit flags, one per button
    private void handlerButtonEvent(ButtonEvent buttonEvent) {
        int keycode = buttonEvent.getKeyCode();
        int action = buttonEvent.getAction();
        boolean isPressDown = false;
        // Action 0 counts as pressed and any other value as released, the same as getActionStr's
        // down-arrow case.
        if (action == 0) {
            isPressDown = true;
        }
        // Codes not listed here leave every view unchanged. The last two codes press the
        // joysticks, which turns their knobs blue.
        switch (keycode) {
            case 1:
                btnUp.setPressed(isPressDown);
                break;
            case 2:
                btnDown.setPressed(isPressDown);
                break;
            case 8:
                btnRight.setPressed(isPressDown);
                break;
            case 4:
                btnLeft.setPressed(isPressDown);
                break;
            case 64:
                btnA.setPressed(isPressDown);
                break;
            case 128:
                btnB.setPressed(isPressDown);
                break;
            case 256:
                btnX.setPressed(isPressDown);
                break;
            case 512:
                btnY.setPressed(isPressDown);
                break;
            case 1024:
                btnL1.setPressed(isPressDown);
                break;
            case 2048:
                btnR1.setPressed(isPressDown);
                break;
            case 4096:
                btnL2.setPressed(isPressDown);
                break;
            case 8192:
                btnR2.setPressed(isPressDown);
                break;
            case 16:
                btnSelect.setPressed(isPressDown);
                break;
            case 32:
                btnStart.setPressed(isPressDown);
                break;
            case 16384:
                joystick1.setPressed(isPressDown);
                break;
            case 32768:
                joystick2.setPressed(isPressDown);
                break;

        }
    }

    private void updateConnectionState(final int resourceId) {
        // The labels are set inside a Runnable posted with runOnUiThread, so the view updates run
        // on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mConnected) {
                    search.setText("震动");
                    connect.setText(R.string.disconnected);
                } else {
                    search.setText("搜索手柄");
                    connect.setText(R.string.connected);
                }

            }
        });
    }

    @SuppressLint("NewApi")
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        // A null list means nothing is scanned and no vibration data is written.
        if (gattServices == null) return;
        String uuid = null;
        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            uuid = gattService.getUuid().toString();
            // Only services whose UUID string matches the Prirofen service are scanned. Vibration
            // data is written once for each matching characteristic found.
            if (SampleGattAttributes.PRIROFEN_BLE_SERVICE_UUID_STR.equals(uuid)) {

                List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();
                // Loops through available Characteristics.
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    uuid = gattCharacteristic.getUuid().toString();
                    if (uuid.equals(SampleGattAttributes.PRIROFEN_BLE_CHARACTERISTICS_HANDLE_UUID_STR)) {
                        vibrationCharacteristic = gattCharacteristic;
                        mBluetoothLeService.writeLlsAlertLevel(vibrationCharacteristic, Constants.VIBRATION_DATA);
                    }

                }
            }
        }
    }

    /**
     * Reads two hex digits at every third character, the layout of a colon-separated MAC such as
     * "12:34:56:78:9A:BC", and fills up to 6 bytes. For example, "9A" is 154, which the byte cast
     * stores as -102. Bytes past the end of a shorter string stay zero.
     */
    public byte[] BtaddrToHex(String btaddr) {
        byte[] local_bt_addr = new byte[6];
        int i, j;
        int len = btaddr.length();
        for (i = 0, j = 0; j < len && i < 6; j += 3, i++) {
            local_bt_addr[i] = (byte) Integer.parseInt(btaddr.substring(j, j + 1) + btaddr.substring(j + 1, j + 2), 16);
        }
        return local_bt_addr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == requestCode) {
            // -1 is Activity.RESULT_OK, so a cancelled scan leaves the stored address unchanged.
            if (-1 == resultCode) {
                mDeviceName = data.getStringExtra("DEVICE_NAME");
                mDeviceAddress = data.getStringExtra("DEVICE_ADDRESS");
                Log.i("BleSample", "mDeviceAddress" + mDeviceAddress);
                // The MAC bytes are passed to Prirofen before any connect attempt on this address.
                byte[] btaddr = BtaddrToHex(mDeviceAddress);
                Prirofen.setBTMac(btaddr);
                // With no service yet, it binds, and onServiceConnected then connects to
                // mDeviceAddress. An already bound service connects at once.
                if (mBluetoothLeService == null) {
                    Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
                    // The OR keeps mBound true if an earlier bind had already succeeded.
                    mBound = bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE) || mBound;
                } else {
                    if (mDeviceAddress != null) {
                        Log.i("BleSample", "mDeviceAddress" + mDeviceAddress);
                        mBluetoothLeService.connect(mDeviceAddress);
                    }
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interceptor is torn down before the service is unbound.
        inputInterceptor.OnDestory();
        if (mBound) {

            unbindService(mServiceConnection);

        }
        mBluetoothLeService = null;
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inputInterceptor.onResume();
        // The filter lists the same four actions that the receiver checks.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        inputInterceptor.onPause();
        unregisterReceiver(mGattUpdateReceiver);
    }

    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("KEY_CODE_FROM_SERVICE_SDK");
        return intentFilter;
    }

    public String getActionStr(int action) {
        // Action 1 shows an up arrow, 0 shows a down arrow, and any other value stays "no action".
        String str = "no action";
        switch (action) {
            case 1:
                str = " ↑ ";
                break;
            case 0:
                str = " ↓ ";
                break;
        }
        return str;
    }

}
