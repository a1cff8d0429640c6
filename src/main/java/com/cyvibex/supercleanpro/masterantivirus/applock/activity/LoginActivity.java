/*
 * Guards entry to the app-lock management screen: the user enters the saved pattern or digital
 * password and, on success, is sent to AppLockActivity while this screen finishes. onCreate builds
 * everything once. It picks the input and hint text to show from the stored lock type and styles
 * both views with refreshTheme(true). Wrong attempts from either input share one counter that
 * opens the forgot-password menu on the third miss; the menu leads to ConfirmQuestionActivity.
 */
package com.cyvibex.supercleanpro.masterantivirus.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelterel.library.applock.view.DigitalPasswordView;
import com.pelterel.library.applock.view.LoginView;
import com.pelterel.library.applock.view.PasswordView;
import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;

public class LoginActivity extends BaseActivity implements DigitalPasswordView.DigitalCheckListener, PasswordView.PatternListener {

    /**
     * Built in onCreate before any input can arrive, so the failure callbacks can show it.
     */
    private PopupMenu moreMenu;
    /**
     * Counts failures from both inputs; at value 2 before the increment, the third failure, the
     * menu opens once.
     */
    private int failureCount = 0;

    @Override
    public void onPatternStart() {

    }

    /**
     * Called by the pattern view on a wrong pattern; the code argument is ignored.
     */
    @Override
    public void onFailure(int code) {
        if (failureCount == 2) {
            moreMenu.show();
        }
        failureCount++;
    }

    @Override
    public void onSuccess(String pattern) {
        // Starting AppLockActivity and then finishing keeps this screen off the back stack, so
        // back from the management screen does not return here.
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, AppLockActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPatternComplete(String pattern, int length) {

    }

    @Override
    public void onCorrect() {
        // Same path as onSuccess for a correct digital password.
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, AppLockActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    public void onWrong() {
        if (failureCount == 2) {
            moreMenu.show();
        }
        failureCount++;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_applock_login);
        LoginView view = (LoginView) this.findViewById(R.id.pattern_view);
        // Both inputs are themed with refreshTheme(true) here, while the lock screen passes false.
        view.refreshTheme(true);
        view.setOnPatternListener(this);

        final DigitalPasswordView digitalView = (DigitalPasswordView) findViewById(R.id.digital_view_login);
        digitalView.refreshTheme(true);
        TextView delete = (TextView) findViewById(R.id.digital_view_login_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                digitalView.backspace();
            }
        });
        TextView hintView = (TextView) findViewById(R.id.login_hint);
        LinearLayout digitalParent = (LinearLayout) findViewById(R.id.digital_view_login_parent);
        digitalView.setOnDigitalCheckListener(this);

        // LOCK_TYPE defaults to LOCK_IMG, so the pattern view and pattern hint show unless another
        // type is saved.
        if (AppUtils.getPreferences(this, AppConstants.LOCK_TYPE, CreatePasswordActivity.LOCK_IMG).equals(CreatePasswordActivity.LOCK_IMG)) {
            digitalParent.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            hintView.setText(getResources().getString(R.string.applock_password_pattern));
            view.reset();
        } else {
            view.setVisibility(View.GONE);
            digitalParent.setVisibility(View.VISIBLE);
            hintView.setText(getResources().getString(R.string.applock_password_digital));
            digitalView.reset();
        }
        final ImageView more = (ImageView) findViewById(R.id.applock_more);
        moreMenu = new PopupMenu(this, more);
        moreMenu.getMenu().add(0, 0, 0, LoginActivity.this.getString(R.string.applock_forgot_password));
        moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        Intent forgotIntent = new Intent();
                        forgotIntent.setClass(LoginActivity.this, ConfirmQuestionActivity.class);
                        startActivity(forgotIntent);
                        break;
                }
                // Returning false leaves the click unconsumed after starting the question screen.
                return false;
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenu.show();
            }
        });
    }
}
