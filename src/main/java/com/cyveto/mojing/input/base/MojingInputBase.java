/*
 * Abstract base for an input device that holds its identity, connection state and key and axis
 * mappings. Call Init first, because it stores the device name and connection that getConfig later
 * uses, and it fetches the manager. Connect loads the config, delegates to the subclass's _Connect
 * and records the outcome in mState. Disconnect does the same through _Disconnect. Subclasses
 * supply event dispatch, axis setup, device-data handling and mDeviceNameArray.
 */
package com.cyveto.mojing.input.base;

import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.MojingInputManagerBaseClass;
import com.cyveto.mojing.input.controller.MjControllerEvent;

import java.util.ArrayList;

abstract public class MojingInputBase {
    //连接状态 正在维护的发现的设备和驱动接口连接状态
    public static final int STATE_UNCONNECTED = 0x00;//没有连接
    public static final int STATE_CONNECTED = 0x01;//连接成功
    public static final int STATE_ERROR = 0x02;//连接出现错误
    //设备类型
    public static final int TYPE_HID = 0x00;//HID设备
    public static final int TYPE_HID_FIRST = 0x01;//暴风OW
    public static final int TYPE_PRIVATE = 0x02;//私有设备
    //设备连接状态
    public int mState = STATE_UNCONNECTED;
    public static int MOJING_PROTOCOL_NOW = 0x00;
    public int mDeviceType = 0;
    //设备信息
    public String mUniqueName = null;
    public String mDeviceName = null;
    public String mConnection = null;
    public int HidID = -1;
    //设备类别
    protected int mType = TYPE_HID;
    /**
     * isConnected reports this flag, not mState. Nothing in this class sets it.
     */
    protected boolean mbIsDeviceConnect = false;
    //设备驱动接口
    protected MojingInputManagerBaseClass mManager = null;
    //设备 配置信息和映射表
    protected MojingInputConfig.InputDeviceConfig mInputDeviceConfig = null;
    protected SparseIntArray mKeyMap = null;
    protected ArrayList<AxisTranslation> mAxisTranslationList = null;
    //设备名称
    protected String[] mDeviceNameArray;//支持的设备名称

    //获取设备类别
    public int getType()
    {
        return mType;
    }
    //设置设备类别
    public void setType(int Type)
    {
        mType = Type;
    }
    //设备初始化
    public void Init(String deviceName, String UniqueName, String connection, Object infoObject)
    {
        mUniqueName = UniqueName;
        mDeviceName = deviceName;
        mConnection = connection;

        mManager = MojingInputManager.getCurrentMojingInputManagerSlave();
    }
    //设备连接
    public boolean Connect()
    {
        boolean ret = false;
        // Locking on the instance serializes Connect and Disconnect, so config loading and state
        // updates never interleave across threads.
        synchronized (this)
        {
            getConfig();

            if( _Connect() )
            {
                mState = STATE_CONNECTED;
                ret = true;
            }
            else
            {
                // A failed connect falls back to unconnected, while a failed disconnect in
                // Disconnect marks STATE_ERROR instead.
                mState = STATE_UNCONNECTED;
            }
        }
        return ret;
    }
    //设备断开连接
    public boolean Disconnect()
    {
        boolean ret = false;
        synchronized (this)
        {
            if(_Disconnect())
            {
                mState = STATE_UNCONNECTED;
                ret = true;
            }
            else
            {
                mState = STATE_ERROR;
            }
        }
        return ret;
    }
    //设备连接子类实现 发现设备 打开设备，接收设备数据
    abstract protected boolean _Connect();
    //设备断开子类实现 停止接收数据 释放设备
    abstract protected boolean _Disconnect();

    abstract protected void _initAxes();



    abstract public boolean dispatchKeyEvent(KeyEvent event);
    abstract public boolean dispatchGenericMotionEvent(MotionEvent event);
    /**
     * 设备数据处理
     * 逻辑在真实的设备类中实现
     */
    public void onDeviceData(byte[] buff)
    {
    }
    public void onDeviceData(MjControllerEvent event)
    {
    }

    /**
     * 公用的返回映射表的方法
     */
    protected void getConfig()
    {
        MojingInputConfig inputConfig = MojingInputConfig.getMojingInputConfig();
        // Known mDeviceType values pick a fixed config name. For example, 4 loads "Mojing4-A" for
        // both the config and the key map. Any other value looks up the device's own name.
        if( mDeviceType == 2 )
        {
            mInputDeviceConfig = inputConfig.getConfig("Mojing", mConnection);
            mKeyMap =  inputConfig.getKeyMap("Mojing");
        }
        else if( mDeviceType == 3 )
        {
            mInputDeviceConfig = inputConfig.getConfig("Mojing3", mConnection);
            mKeyMap = inputConfig.getKeyMap("Mojing3");
        }
        else if(mDeviceType == 4)
        {
            mInputDeviceConfig = inputConfig.getConfig("Mojing4-A", mConnection);
            mKeyMap = inputConfig.getKeyMap("Mojing4-A");
        }
        else if( mDeviceType == 6)
        {
            mInputDeviceConfig = inputConfig.getConfig("mojing5_BL", mConnection);
            mKeyMap = inputConfig.getKeyMap("mojing5_BL");
        }
        else if( mDeviceType == 99)
        {
            mInputDeviceConfig = inputConfig.getConfig("VR-BOX", mConnection);
            mKeyMap = inputConfig.getKeyMap("VR-BOX");
        }
        else
        {
            mInputDeviceConfig = inputConfig.getConfig(mDeviceName, mConnection);
            mKeyMap = inputConfig.getKeyMap(mDeviceName);
        }
        // Only HID-type devices fall back to the "*" entry, and the fallback replaces the key map
        // as well. Other types keep a null config.
        if( mInputDeviceConfig == null && mType == TYPE_HID )
        {
            mInputDeviceConfig = inputConfig.getConfig("*", mConnection);
            mKeyMap = inputConfig.getKeyMap("*");
        }
        // When no config is found, mAxisTranslationList keeps its earlier value, which is null on
        // the first call.
        if( mInputDeviceConfig != null )
        {
            mAxisTranslationList = mInputDeviceConfig.getAxisTranslaotionList();
        }
    }

    /**
     * The default returns false, meaning the event was not handled, unless a subclass overrides
     * it.
     */
    public boolean dispatchGenericMotionEvent(int axisID, float xpos, float xmax, float density ){
        return false;
    }

    public boolean IsSupported(String deviceName)
    {
        boolean Result = false;
        // A subclass must fill mDeviceNameArray before this runs, or the loop throws. Matching is
        // exact and case-sensitive.
        for( String supportDevice : mDeviceNameArray)
        {
            if( supportDevice.equals(deviceName) )
            {
                Result = true;
                break;
            }
        }
        return Result;
    }

    public boolean isConnected(){return mbIsDeviceConnect;}
}
