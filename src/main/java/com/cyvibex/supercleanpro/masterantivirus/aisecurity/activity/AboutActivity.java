/*
 * Shows the about screen: a title bar with a back button that finishes the activity, plus the
 * version text.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;

/**
 * About screen: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain text_title, button_back and about_version. The version comes
        // from AppUtils.getApkVersion and is formatted into the about_version string, which must
        // therefore hold one format placeholder.
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.menu_about));
        ((LinearLayout) findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.about_version)).setText(String.format(
                getResources().getString(R.string.about_version), AppUtils.getApkVersion(this)));
    }
}
