/*
 * Builds ACTION_SEND intents for plain text or an APK file, and always sends them through a
 * chooser titled with the app name.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyvibex.supercleanpro.masterantivirus.R;

import java.io.File;

public class ShareUtil {

    /**
     * Shares the app's text through the system chooser, the same text ShareSelectDialog sends.
     */
    public static void systemShare(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_view_content));
        startChooser(context, intent);
    }

    /**
     * Shares a file, such as a saved APK, through the system chooser.
     */
    public static void systemShareFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // This MIME type limits the chooser to apps that accept Android package archives.
        intent.setType("application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startChooser(context, intent);
    }

    private static void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.app_name));
        // NEW_TASK is needed because the context may not be an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
