package com.zenverex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenverex.bigeyes.GlassType;

public class GlassUtils {
    private static final String PREFS = "glass";
    private static final String KEY_VALUE = "glass_value";
    private static final String KEY_NAME = "glass_key";
    private static final String DEFAULT_VENDOR = "mojing";
    private static final String DEFAULT_NAME = "暴风魔镜IV";

    /**
     * [0] the model's description (sent to the VR scene), [1] its display name. Without a saved
     * choice it is the default model of the glass table.
     */
    public static String[] getGlassKey(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String name = sp.getString(KEY_NAME, DEFAULT_NAME);
        String value = sp.getString(KEY_VALUE, GlassType.GLASS.get(DEFAULT_VENDOR).get(DEFAULT_NAME));
        return new String[]{value, name};
    }

    public static void saveGlassKey(Context context, String value, String key) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_VALUE, value)
                .putString(KEY_NAME, key)
                .apply();
    }
}
