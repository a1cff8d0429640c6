/*
 * Gates the call-blocking screens behind a share step. While the IS_CALL_BLOCKING preference is
 * false, the screen shows an enable button; once it is true, onResume opens CallListActivity and
 * finishes. Pressing enable shows ShareSelectDialog when it has share targets and the activity is
 * not finishing. Otherwise, and whenever an exception is thrown, it opens the system share and
 * sets the flag directly. On the dialog path this class does not set the flag itself.
 */
package com.cyvibex.supercleanpro.masterantivirus.callblocking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.dialog.ShareSelectDialog;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.ShareSelectType;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ShareUtil;

public class CallBlockingEnableActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_blocking_enable);

        TextView titleView = (TextView) findViewById(R.id.text_title);
        titleView.setText(getResources().getString(R.string.title_call_blocking));
        LinearLayout backButton = (LinearLayout) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout enableButton = (LinearLayout) findViewById(R.id.call_blocking_enable_share);
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final ShareSelectDialog dialog = new ShareSelectDialog(CallBlockingEnableActivity.this, ShareSelectType.TYPE_ENABLE);

                    // Three cases fall back to the system share and set the flag at once: no share
                    // targets, a finishing activity, or any exception.
                    if (dialog.hasNoShareTargets()) {
                        ShareUtil.systemShare(CallBlockingEnableActivity.this);
                        AppUtils.setPreferences(CallBlockingEnableActivity.this, "IS_CALL_BLOCKING", true);
                    } else {
                        // A dialog cannot be shown on a finishing activity, so that case takes the
                        // same fallback.
                        if (!isFinishing()) {
                            dialog.show();
                        } else {
                            ShareUtil.systemShare(CallBlockingEnableActivity.this);
                            AppUtils.setPreferences(CallBlockingEnableActivity.this, "IS_CALL_BLOCKING", true);
                        }
                    }
                } catch (Exception e) {
                    ShareUtil.systemShare(CallBlockingEnableActivity.this);
                    AppUtils.setPreferences(CallBlockingEnableActivity.this, "IS_CALL_BLOCKING", true);
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is checked in onResume rather than onCreate, so a user coming back from the
        // share sheet with the flag now true is sent straight on.
        if (AppUtils.getPreferences(this, "IS_CALL_BLOCKING", false)) {
            startActivity(new Intent(this, CallListActivity.class));
            // Finishing means back from CallListActivity does not return to this gate screen.
            finish();
        }
    }

}
