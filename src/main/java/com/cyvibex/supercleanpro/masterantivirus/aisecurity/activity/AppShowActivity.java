/*
 * Reads a parcelable AppShowRecord from the launching intent and fills in the app's label, icon
 * and formatted size. It does this on first creation and again on every onNewIntent, so a reused
 * instance shows the latest record.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppShowRecord;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;

/**
 * Opened from ScanService's "safe" notification: shows the freshly installed, scanned app that the
 * "AppShowRecord" extra names, with its size.
 */
public class AppShowActivity extends BaseActivity {

    /**
     * The "AppShowRecord" extra key must match the key the sender uses; with any other key the
     * screen stays blank.
     */
    private void showRecord(Intent intent) {
        AppShowRecord record = intent.getParcelableExtra("AppShowRecord");
        // With no record the views keep their layout defaults and no size is shown.
        if (record == null) {
            return;
        }
        TextView nameText = findViewById(R.id.app_show_name);
        ImageView iconView = findViewById(R.id.app_show_icon);
        try {
            PackageManager packageManager = getPackageManager();
            // Flags 0 ask only for the basic ApplicationInfo, which is all the label and icon
            // lookups need.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(record.packageName, 0);
            nameText.setText(String.format(getResources().getString(R.string.notification_is_safe), packageManager.getApplicationLabel(applicationInfo)));
            iconView.setImageDrawable(packageManager.getApplicationIcon(applicationInfo));
        } catch (PackageManager.NameNotFoundException e) {
            // The package may have been removed since the notification was posted, so the raw
            // package name stands in for the label and the icon is left unset.
            nameText.setText(String.format(getResources().getString(R.string.notification_is_safe), record.packageName));
        }
        TextView sizeText = findViewById(R.id.app_show_size);
        // The size is in bytes and is turned into readable text by ConvertUtils before it goes
        // into the usage string.
        sizeText.setText(String.format(getResources().getString(R.string.notification_use_detail), ConvertUtils.makeSizeToString(record.size)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_show);
        showRecord(getIntent());
    }

    /**
     * This runs when an existing instance is brought forward instead of a new one being created.
     * The new intent is rendered, but getIntent() still returns the first one because setIntent is
     * not called.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showRecord(intent);
    }
}
