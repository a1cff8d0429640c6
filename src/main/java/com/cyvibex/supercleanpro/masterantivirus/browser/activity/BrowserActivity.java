/*
 * Shows the safe-browsing settings screen: a back button, an icon that opens WhiteListActivity,
 * and a switch whose state lives in the boolean preference SAFE_BROWSING (default false). onCreate
 * wires the fixed controls once. onResume repaints the switch from the stored preference and
 * attaches its click listener, so the screen reflects changes made while it was paused. Toggling
 * writes the flipped value back and starts or stops MonitorService to match.
 */
package com.cyvibex.supercleanpro.masterantivirus.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.browser.MonitorService;
import com.zig.AppHelper;

public class BrowserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.init(this);
        setContentView(R.layout.activity_browser);

        TextView title = (TextView) findViewById(R.id.text_title);
        title.setText(getResources().getString(R.string.menu_safe_browsing));

        LinearLayout backButton = (LinearLayout) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView whiteList = (ImageView) findViewById(R.id.browser_white);
        whiteList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stacks WhiteListActivity above this screen; its back button finishes it and
                // returns here.
                Intent intent = new Intent(BrowserActivity.this, WhiteListActivity.class);
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        final ImageView switchImage = (ImageView) findViewById(R.id.safe_browsing_switch_img);
        // Read on every resume rather than cached, because the value may change elsewhere while
        // this screen is hidden.
        boolean safeBrowsingOn = AppUtils.getPreferences(BrowserActivity.this, "SAFE_BROWSING",
                false);
        if (safeBrowsingOn) {
            switchImage.setImageResource(R.drawable.settings_btn_on);
        } else {
            switchImage.setImageResource(R.drawable.settings_btn_off);
        }

        RelativeLayout switchBtn = (RelativeLayout) findViewById(R.id.safe_browsing_switch);
        // Assigning the listener on each resume replaces the previous one, so one click toggles
        // only once.
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads the stored value again instead of using safeBrowsingOn, so
                // repeated taps alternate correctly: false becomes true on the first tap and false
                // again on the second.
                boolean enabled = AppUtils.getPreferences(BrowserActivity.this, "SAFE_BROWSING",
                        false);
                enabled = !enabled;
                AppUtils.setPreferences(BrowserActivity.this, "SAFE_BROWSING", enabled);

                // Turning the switch on starts MonitorService; turning it off stops it.
                if (enabled) {
                    switchImage.setImageResource(R.drawable.settings_btn_on);
                    Intent intent = new Intent(BrowserActivity.this, MonitorService.class);
                    startService(intent);
                } else {
                    switchImage.setImageResource(R.drawable.settings_btn_off);
                    stopService(new Intent(BrowserActivity.this, MonitorService.class));
                }
            }
        });
    }
}
