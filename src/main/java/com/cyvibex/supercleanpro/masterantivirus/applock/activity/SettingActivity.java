/*
 * Settings for the app lock: switches locking on or off and opens screens to change the password
 * type or the security question. LOCK_ENABLED_KEY in SettingShare sets the switch image and
 * whether the password and question rows are clickable; the same styling is applied at startup and
 * on each tap. APPLOCK_LOCK serves as a re-lock flag. It is cleared in onCreate, set in onPause
 * and checked in onResume, so returning to this screen after a pause closes it if the flag is
 * still set. Leaving by the back button or the back key calls SettingShare.login.
 */
package com.cyvibex.supercleanpro.masterantivirus.applock.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelterel.library.applock.config.SettingShare;
import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;

public class SettingActivity extends BaseActivity {
    /**
     * DIGITAL_PASSWORD and PATTERN_PASSWORD are sent as the "TYPE" extra. MODE_CHANGE goes under
     * the target activity's name as key.
     */
    public static final int DIGITAL_PASSWORD = 1001;
    public static final int PATTERN_PASSWORD = 1002;
    public static final int MODE_CHANGE = 23;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_setting);
        // Cleared here so the onResume right after creation does not finish the screen.
        AppUtils.setPreferences(SettingActivity.this, AppConstants.APPLOCK_LOCK, false);

        TextView textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setText(getResources().getString(R.string.title_settings));

        LinearLayout back = (LinearLayout) findViewById(R.id.button_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // login is called on both exits, this button and the back key in onKeyDown.
                new SettingShare(SettingActivity.this).login();
                finish();
            }
        });
        final LinearLayout passwordLayout = (LinearLayout) findViewById(R.id.applock_password_layout);
        final TextView password = (TextView) findViewById(R.id.applock_password);
        final TextView question = (TextView) findViewById(R.id.applock_question);
        final SettingShare share = new SettingShare(this);
        final ImageView onOff = (ImageView) findViewById(R.id.applock_on_off);
        onOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LOCK_ENABLED_KEY defaults to true. A tap flips it, sends action 4 with the new value,
                // and greys out and disables the password and question rows when off.
                if (share.getBoolean(SettingShare.LOCK_ENABLED_KEY, true)) {
                    onOff.setBackgroundResource(R.drawable.settings_btn_off);
                    share.putBoolean(SettingShare.LOCK_ENABLED_KEY, false);
                    share.sendServiceAction(4, false);
                    passwordLayout.setClickable(false);
                    // Grey #949494 marks disabled rows and black #000000 enabled ones, both here
                    // and in the startup block.
                    password.setTextColor(Color.parseColor("#949494"));
                    question.setClickable(false);
                    question.setTextColor(Color.parseColor("#949494"));
                } else {
                    onOff.setBackgroundResource(R.drawable.settings_btn_on);
                    share.putBoolean(SettingShare.LOCK_ENABLED_KEY, true);
                    share.sendServiceAction(4, true);
                    passwordLayout.setClickable(true);
                    password.setTextColor(Color.parseColor("#000000"));
                    question.setClickable(true);
                    question.setTextColor(Color.parseColor("#000000"));
                }
            }
        });
        // The menu is anchored to the password text: item 0 is the pattern type and item 1 the
        // digital type.
        final PopupMenu popupMenu = new PopupMenu(this, password);
        Menu menu = popupMenu.getMenu();
        menu.add(0, 0, 0, SettingActivity.this.getString(R.string.applock_type_img));
        menu.add(0, 1, 1, SettingActivity.this.getString(R.string.applock_type_digital));

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Both choices open CreatePasswordActivity in MODE_CHANGE and differ only in TYPE:
                // item 0 sends PATTERN_PASSWORD (1002), item 1 sends DIGITAL_PASSWORD (1001).
                switch (item.getItemId()) {
                    case 1: {
                        Intent intent = new Intent();
                        intent.setClass(SettingActivity.this, CreatePasswordActivity.class);
                        intent.putExtra(CreatePasswordActivity.TAG, MODE_CHANGE);
                        intent.putExtra("TYPE", DIGITAL_PASSWORD);
                        startActivity(intent);
                    }
                    break;
                    case 0: {
                        Intent intent = new Intent();
                        intent.setClass(SettingActivity.this, CreatePasswordActivity.class);
                        intent.putExtra(CreatePasswordActivity.TAG, MODE_CHANGE);
                        intent.putExtra("TYPE", PATTERN_PASSWORD);
                        startActivity(intent);
                    }
                    break;
                    default:
                        break;
                }
                // Returning false leaves the click unconsumed after starting the password screen.
                return false;
            }
        });

        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
        question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, CreateQuestionActivity.class);
                intent.putExtra("CreateQuestionActivity", MODE_CHANGE);
                startActivity(intent);
            }
        });
        // This startup styling runs after the listeners are attached because setOnClickListener
        // makes a view clickable. Done earlier, disabled rows would end up clickable again.
        if (share.getBoolean(SettingShare.LOCK_ENABLED_KEY, true)) {
            onOff.setBackgroundResource(R.drawable.settings_btn_on);
            passwordLayout.setClickable(true);
            password.setTextColor(Color.parseColor("#000000"));
            question.setClickable(true);
            question.setTextColor(Color.parseColor("#000000"));
        } else {
            onOff.setBackgroundResource(R.drawable.settings_btn_off);
            passwordLayout.setClickable(false);
            password.setTextColor(Color.parseColor("#949494"));
            question.setClickable(false);
            question.setTextColor(Color.parseColor("#949494"));
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, login runs and the default handling then finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new SettingShare(SettingActivity.this).login();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Set before super so the next onResume, after returning, sees the screen was left.
        AppUtils.setPreferences(SettingActivity.this, AppConstants.APPLOCK_LOCK, true);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean locked = AppUtils.getPreferences(SettingActivity.this, AppConstants.APPLOCK_LOCK, false);
        // finish does not stop this method, so the label below is still updated on a screen that
        // is closing.
        if (locked) finish();
        TextView typeLabel = (TextView) findViewById(R.id.applock_type);
        // Shows the current type name, defaulting to the pattern label when LOCK_TYPE was never
        // saved.
        if (AppUtils.getPreferences(this, AppConstants.LOCK_TYPE, CreatePasswordActivity.LOCK_IMG).equals(CreatePasswordActivity.LOCK_IMG)) {
            typeLabel.setText(getResources().getString(R.string.applock_type_img));
        } else {
            typeLabel.setText(getResources().getString(R.string.applock_type_digital));
        }
    }
}
