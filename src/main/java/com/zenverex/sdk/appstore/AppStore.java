/*
 * Lazily creates a single AppStore, and with it a single AppOperator, and hands that operator out
 * as an IAppOperator.
 */
package com.zenverex.sdk.appstore;

import android.content.Context;

import com.zenverex.sdk.appstore.impl.AppOperator;

public class AppStore {

    private Context mContext;

    private IAppOperator appOperator;

    private volatile static AppStore sAppStore;

    private AppStore(Context context) {
        mContext = context;
        appOperator = new AppOperator(context);
    }

    /**
     * Double-checked locking on the volatile field. Only the first caller's context is used, and
     * contexts passed in later calls are ignored.
     */
    public static AppStore instance(Context context) {

        if (sAppStore == null) {
            synchronized (AppStore.class) {
                if (sAppStore == null) {
                    sAppStore = new AppStore(context);
                }
            }
        }
        return sAppStore;
    }

    public IAppOperator appOperator(){
        return appOperator;
    }
}
