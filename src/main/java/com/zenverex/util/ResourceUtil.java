package com.zenverex.util;

import android.content.Context;

public class ResourceUtil {
    /**
     * The id of the string resource with that name, or 0 when there is none.
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
