/*
 * Builds the INSTALL_SHORTCUT broadcast carrying the target intent, a label and an icon resource,
 * and sends it; whether a shortcut appears depends on the launcher that receives it.
 */
package com.cyvibex.supercleanpro.masterantivirus.setting.language;

import android.content.Context;
import android.content.Intent;

public class ShortcutHelper {

    /**
     * Asks the launcher for a home-screen shortcut that opens the target.
     */
    public void createShortcut(Context context, Intent target, String label, int iconResId) {
        // Changes the caller's intent in place, so its action becomes ACTION_MAIN.
        target.setAction(Intent.ACTION_MAIN);
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconResId));
        shortcut.putExtra("duplicate", false);
        context.sendBroadcast(shortcut);
    }
}
