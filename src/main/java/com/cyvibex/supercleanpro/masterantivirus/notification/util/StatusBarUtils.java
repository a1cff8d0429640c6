/*
 * Looks up a no-argument method on the service object by name and calls it by reflection, so a
 * missing service or method ends in the catch.
 */
package com.cyvibex.supercleanpro.masterantivirus.notification.util;

import android.content.Context;
import android.os.Build;

/**
 * Collapses the notification shade through the hidden "statusbar" service (needs EXPAND_STATUS_BAR).
 */
public class StatusBarUtils {

    /**
     * Swallows every failure: the shade simply stays open.
     */
    public static void closeStatusBar(Context context) {
        try {
            Object statusBar = context.getSystemService("statusbar");
            // From API 17 the method is collapsePanels; before that it is collapse.
            String method = Build.VERSION.SDK_INT >= 17 ? "collapsePanels" : "collapse";
            statusBar.getClass().getMethod(method).invoke(statusBar);
        } catch (Throwable t) {
            // nothing to do: the shade stays open
        }
    }
}
