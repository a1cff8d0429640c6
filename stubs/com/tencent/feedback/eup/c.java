/*
 * Stand-in for the Tencent crash reporter (EUP), which is not rebuilt here. It keeps nothing: each
 * call is accepted and dropped.
 */
package com.tencent.feedback.eup;

import android.content.Context;

public class c {
    public static void a(Context context) {
    }

    public static void a(Context context, String tombDir, boolean nativeCrash) {
    }
}
