/*
 * Entry screen for the app lock feature, rebuilt on every onResume rather than in onCreate. With
 * no stored password it shows a start layout whose button launches password creation. With a
 * password but no login it forwards to LoginActivity and finishes. Otherwise it shows the lock
 * list with theme and settings buttons. onPause calls logout each time, which pairs with the
 * isLoggedIn check on the next resume.
 */
package com.cyvibex.supercleanpro.masterantivirus.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelterel.library.applock.config.SettingShare;
import com.pelterel.library.applock.helper.SettingUtil;
import com.pelterel.library.applock.service.AppLockService;
import com.pelterel.library.applock.view.AppListView;
import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.applock.view.AIAppListView;

public class AppLockActivity extends BaseActivity {
    /**
     * Set only in the first-run branch of onResume; the lock-list branch uses a same-named local
     * of type AppListView instead.
     */
    private AIAppListView appListView;
    private ImageView lockButton;

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when ThemeActivity or SettingActivity is opened from
        // here, so the return trip goes through the isLoggedIn check in onResume.
        SettingShare settingShare = new SettingShare(this);
        settingShare.logout();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        final SettingShare settingShare = new SettingShare(this);
        String password = settingShare.getString(SettingShare.PASSWORD_KEY);

        // An empty stored password selects the first-run layout; any other value goes on to the
        // login check.
        if (password.equals("")) {
            setContentView(R.layout.activity_applock_start);

            appListView = (AIAppListView) findViewById(R.id.applock_applistview);
            lockButton = (ImageView) findViewById(R.id.applock_button);

            lockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appListView.launchCreatePassword();
                }
            });
        }
        else {
            // finish() drops this screen, and return skips the shared title and back-button setup
            // below, which would otherwise run with no layout set.
            if (settingShare.isLoggedIn() == false) {
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
                return;
            }

            setContentView(R.layout.activity_applock);

            LinearLayout theme = (LinearLayout) findViewById(R.id.app_theme_lock);
            theme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(AppLockActivity.this, ThemeActivity.class);
                    startActivity(intent);
                }
            });

            AppListView appListView = (AppListView) findViewById(R.id.app_list_view);
            // Only onPermissionRequested and onItemSelected do work; the password-not-set and
            // verify callbacks are empty here.
            appListView.setOnAppListListener(new AppListView.OnAppListListener() {
                @Override
                public void onPasswordNotSet() {

                }

                @Override
                public void onVerifyRequired() {

                }

                @Override
                public void onPermissionRequested() {
                    SettingUtil settingUtil = new SettingUtil(AppLockActivity.this);
                    // Hands AppLockActivity.class to waitForUsagePermission when the list reports
                    // that it needs usage-access permission.
                    settingUtil.waitForUsagePermission(AppLockActivity.class);
                }

                @Override
                public void onItemSelected(View view, int position, long id) {
                    AppLockService.setServiceClass(LockActivity.class);
                }
            });

            ImageView setting = (ImageView) findViewById(R.id.applock_setting);
            setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(AppLockActivity.this, SettingActivity.class);
                    startActivity(intent);
                }
            });
        }

        // Runs for both layouts, so activity_applock_start and activity_applock must each contain
        // text_title and button_back, or findViewById returns null here.
        TextView tvTitle = findViewById(R.id.text_title);
        tvTitle.setText(getResources().getString(R.string.menu_app_lock));

        LinearLayout layoutBack = findViewById(R.id.button_back);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
