/*
 * Converts dp to pixels, rounding half away from zero.
 */
package com.zenverex.util;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // At density 1.5, 3 dp gives 4.5+0.5, so 5 px, and -3 dp gives -5 px.
        return (int) (dpValue * scale + (dpValue < 0 ? -0.5f : 0.5f));
    }
}
