package com.cyveto.mojing.input.base;

import android.app.Activity;

/**
 * Base of the factories that find input devices over one kind of connection (mConnection) and
 * hand them to the input manager.
 */
abstract public class MojingInputDeviceFactory {
    protected String mConnection = null;

    public MojingInputDeviceFactory() {
    }

    abstract public void Scan();

    abstract public void StartScan(Activity activity);

    abstract public void StopScan(Activity activity);

    abstract public void ReconnectSpp(Activity activity);
}
