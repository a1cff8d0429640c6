/*
 * Explains the usage-access permission and offers two exits. Back simply finishes. The grant
 * button has SettingUtil wait for usage permission with AppLockActivity as the given class, then
 * finishes, so this screen does not remain on the back stack after the hand-off.
 */
package com.cyvibex.supercleanpro.masterantivirus.applock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelterel.library.applock.helper.SettingUtil;
import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;

public class PermitActivity extends BaseActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_permit);
        LinearLayout backButton = (LinearLayout) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView button = (ImageView) findViewById(R.id.permin_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SettingUtil(PermitActivity.this).waitForUsagePermission(AppLockActivity.class);
                finish();
            }
        });
    }
}
