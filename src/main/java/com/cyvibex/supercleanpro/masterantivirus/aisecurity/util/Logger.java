/*
 * Static wrappers over android.util.Log at debug, verbose and error levels.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.util;

import android.util.Log;

/**
 * The app's log, over android.util.Log. A null message is logged as "null" instead of throwing.
 */
public class Logger {

    /**
     * Only the one-argument e() uses this default tag; every other method takes the caller's tag.
     */
    private static final String TAG = "antivirus";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
