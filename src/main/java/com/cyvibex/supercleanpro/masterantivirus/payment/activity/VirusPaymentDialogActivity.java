/*
 * Warns about an infected app and offers to uninstall it. bindVirusInfo reads the package and
 * virus names from the intent, looks up the app's label and icon, fills the views, and arms the
 * uninstall button. Uninstall opens the system delete screen for the stored package and closes;
 * cancel just closes. A failed bind in onCreate closes the dialog, but a failed bind from
 * onNewIntent keeps the dialog open with whatever it showed before.
 */
package com.cyvibex.supercleanpro.masterantivirus.payment.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;

public class VirusPaymentDialogActivity extends BaseActivity {
    /**
     * Set only after a successful bind. The uninstall listener reads it when clicked, so it
     * targets the most recently bound app.
     */
    private String packageName = null;

    private TextView labelView = null;
    private TextView virusNameView = null;
    private TextView cancelView = null;
    private TextView uninstallView = null;
    private ImageView iconView = null;

    private View.OnClickListener uninstallListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ACTION_DELETE takes the target app as a "package:" URI.
            Uri uri = Uri.parse("package:" + packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
            uninstallIntent.setData(uri);
            startActivity(uninstallIntent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_payment_virus_dialog);

        labelView = (TextView) findViewById(R.id.text_label);
        virusNameView = (TextView) findViewById(R.id.text_virus_name);
        cancelView = (TextView) findViewById(R.id.text_cancel);
        uninstallView = (TextView) findViewById(R.id.text_uninstall);
        iconView = (ImageView) findViewById(R.id.image_icon);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        // bindVirusInfo returns false if the package is not installed, has no dataDir, or any step
        // throws. In those cases the dialog closes right away.
        if (!bindVirusInfo(intent)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The result is ignored here. On failure the earlier label, icon and package stay in
        // place.
        bindVirusInfo(intent);
    }

    private boolean bindVirusInfo(Intent intent) {
        boolean result = false;
        try {
            String packageName = intent.getStringExtra("INTENT_RECORD_PACKAGENAME");
            String virusName = intent.getStringExtra("INTENT_RECORD_VIRUS_NAME");

            ApplicationInfo appInfo = null;
            PackageManager pm = getPackageManager();
            try {
                appInfo = pm.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return result;
            }

            // Apps without a data directory are treated as not found, and nothing is bound.
            if (appInfo == null || appInfo.dataDir == null) {
                return result;
            }

            AppScanResult appScanResult = new AppScanResult();
            appScanResult.label = pm.getApplicationLabel(appInfo).toString();
            try {
                appScanResult.icon = pm.getApplicationIcon(appInfo);
            } catch (OutOfMemoryError | Exception e) {
                appScanResult.icon = getResources().getDrawable(R.drawable.ic_default);
            }
            labelView.setText(appScanResult.label);

            virusNameView.setVisibility(View.VISIBLE);
            virusNameView.setText(virusName);
            iconView.setBackground(appScanResult.icon);

            // The package is stored and the uninstall button is wired only after all views are
            // filled. Before the first successful bind, this class gives that button no click
            // action.
            this.packageName = packageName;
            uninstallView.setOnClickListener(uninstallListener);
            result = true;
        } catch (Exception e) {
            // Leave the dialog unbound and report failure
        }
        return result;
    }
}
