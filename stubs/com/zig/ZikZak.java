/*
 * Stand-in for the outside com.zig library, which can't be had. Its screens call it before
 * setContentView; nothing reads anything it sets, so it does nothing.
 */
package com.zig;

import android.app.Activity;

public class ZikZak {
    public static void init(Activity activity) {
    }
}
