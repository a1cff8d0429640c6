/*
 * Keeps the Context passed at construction in a private field.
 */
package com.cyvibex.supercleanpro.masterantivirus.gameboost.util;

import android.content.Context;

public class HotGameUtil {

    private Context context;

    public HotGameUtil(Context context) {
        this.context = context;
    }
}
