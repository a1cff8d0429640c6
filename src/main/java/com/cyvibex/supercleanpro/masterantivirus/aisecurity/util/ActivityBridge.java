/*
 * Holds no state: the constructor ignores its activity, and lookup returns null for every key.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.util;

import android.app.Activity;

public class ActivityBridge {
    public ActivityBridge(Activity activity) {
        //intentionally empty
    }

    public String lookup(String key) {
        return null;
    }
}
