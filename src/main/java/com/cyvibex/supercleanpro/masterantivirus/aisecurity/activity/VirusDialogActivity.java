/*
 * Fills a titleless alert from the record database rather than from intent extras. loadThreat
 * reads every record of the black safe type and fills the dialog for either one result or many.
 * The action button gets one of two listeners depending on the count, and both close the dialog
 * after starting their target. loadThreat runs on creation and again on each new intent. At
 * creation, a false result closes the dialog at once.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;
import com.cyvibex.supercleanpro.masterantivirus.scan.activity.DangerActivity;

import java.util.List;

/**
 * Alert for apps stored with type "black" in the record table. A single result offers to uninstall
 * that package; several results lead to the danger list instead.
 */
public class VirusDialogActivity extends BaseActivity {
    /**
     * This is set only in the single-result branch and read when the uninstall button is clicked.
     */
    private String packageName = null;
    private TextView labelText = null;
    private TextView virusNameText = null;
    private TextView cancelText = null;
    private TextView uninstallText = null;
    private ImageView iconView = null;

    /**
     * The outcome depends on the stored records. False means there is nothing to show: either
     * there are no records, or there is one record with a null or empty package name.
     */
    private boolean loadThreat(Intent intent) {
        List<AppScanResult> results = DatabaseManager.getInstance().recordDatabase.getRecordsBySafeType(AppScanResult.SAFE_TYPE_BLACK);

        if (results.size() <= 0) {
            return false;
        }

        if (results.size() == 1) {
            AppScanResult result = results.get(0);

            if (result == null || result.packageName == null || result.packageName.equals(""))
                return false;

            labelText.setText(result.label);
            virusNameText.setVisibility(View.VISIBLE);
            virusNameText.setText(result.virusName);
            iconView.setBackground(result.icon);
            packageName = result.packageName;

            uninstallText.setOnClickListener(uninstallClickListener);
        } else {
            // The count fills the format string, so three stored records give the threats message
            // with 3. It is shown with the generic danger icon and with the virus name hidden.
            String notice = String.format(getResources().getString(R.string.antivirus_dialog_threats), results.size());
            labelText.setText(notice);
            virusNameText.setVisibility(View.GONE);
            iconView.setBackgroundResource(R.drawable.icon_danger);

            // Rebinding on every call replaces the listener set by a previous call, so after
            // onNewIntent the button matches the latest count.
            uninstallText.setOnClickListener(detailClickListener);
        }
        return true;
    }

    private View.OnClickListener uninstallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A "package:" URI with ACTION_DELETE asks the system to uninstall that package. The
            // dialog finishes right after handing off the request.
            Uri uri = Uri.parse("package:" + packageName);
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(uri);
            startActivity(intent);
            finish();
        }
    };

    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Intent intent = new Intent(VirusDialogActivity.this, DangerActivity.class);
                // With SINGLE_TOP, an existing DangerActivity at the top of the task is reused
                // instead of creating another. A failure to start is printed, and the dialog
                // closes either way.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_virus_dialog);

        labelText = findViewById(R.id.text_label);
        virusNameText = findViewById(R.id.text_virus_name);
        cancelText = findViewById(R.id.text_cancel);
        uninstallText = findViewById(R.id.text_uninstall);
        iconView = findViewById(R.id.image_icon);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (!loadThreat(getIntent())) {
            finish();
            return;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes the dialog from the database each time a new intent arrives.
        loadThreat(intent);
    }
}
