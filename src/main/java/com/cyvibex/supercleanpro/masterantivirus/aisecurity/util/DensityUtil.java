/*
 * Converts dp to pixels using the display density.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.util;

import android.content.Context;

public class DensityUtil {

    /**
     * Converts density-independent pixels to pixels, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example 3dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, so 5px.
        return (int) (dpValue * scale + 0.5f);
    }
}
