/*
 * Stand-in for the Tencent Beacon analytics SDK, which is not rebuilt here. It keeps nothing: each
 * call is accepted and dropped.
 */
package com.tencent.beacon.event;

import android.content.Context;

import java.util.Map;

public class a {
    public static void a(Context context) {
    }

    public static boolean a(String event, boolean success, long elapse, long size,
                            Map<String, String> params, boolean realTime) {
        return true;
    }

    public static boolean a(String event, boolean success, long elapse, long size,
                            Map<String, String> params, boolean realTime, boolean immediately) {
        return true;
    }
}
