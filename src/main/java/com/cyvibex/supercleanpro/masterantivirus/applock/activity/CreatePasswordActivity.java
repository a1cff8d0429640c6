/*
 * Drives two-step password entry with either a pattern view or a digit pad, one visible at a time.
 * The confirmed password is routed by the mode read from the intent extra keyed by TAG, which
 * defaults to 0. The pattern view reports through PatternListener callbacks and the pad through
 * DigitalInputListener callbacks, and each updates hintView between the first and second entry. In
 * mode 0 the user may switch input types and the choice is saved to LOCK_TYPE. The result from
 * CreateQuestionActivity then decides whether PermitActivity opens before closing.
 */
package com.cyvibex.supercleanpro.masterantivirus.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelterel.library.applock.helper.DebugLog;
import com.pelterel.library.applock.helper.SettingUtil;
import com.pelterel.library.applock.view.CreatePasswordView;
import com.pelterel.library.applock.view.DigitalPasswordView;
import com.pelterel.library.applock.view.PasswordView;
import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;

/**
 * Creates a pattern or PIN password. With mode 1 (MODE_RESET_PASSWORD) it saves and finishes. With mode
 * 23 it saves, clears APPLOCK_LOCK, writes LOCK_TYPE and finishes. Any other mode hands the
 * password to CreateQuestionActivity.
 */
public class CreatePasswordActivity extends BaseActivity implements
        PasswordView.PatternListener,
        DigitalPasswordView.DigitalInputListener
{
    /**
     * Stored under LOCK_TYPE to mark pattern mode, while LOCK_PIN marks the digit pad. onCreate
     * and onResume compare the stored value only with LOCK_IMG, so anything else is treated as
     * PIN.
     */
    public static final String LOCK_IMG = "LOCK_IMG";
    public static final String LOCK_PIN = "LOCK_PIN";


    /**
     * Doubles as the log tag and as the intent-extra key for the mode.
     */
    public static final String TAG = "CreatePasswordActivity";

    private CreatePasswordView patternView;
    private DigitalPasswordView digitalView;
    private LinearLayout digitalViewParent;
    private TextView hintView;
    /**
     * Set once in onCreate: 0 is first setup, ConfirmQuestionActivity.MODE_RESET_PASSWORD a reset,
     * SettingActivity.MODE_CHANGE a change. The success callbacks and most lifecycle methods
     * branch on it.
     */
    private int mode = 0;
    /**
     * Taken from the launching intent and only forwarded to CreateQuestionActivity; it stays null
     * when the extra is absent.
     */
    private String[] lockedAppName;

    @Override
    public void onMismatch()
    {
        DebugLog.log(TAG	, "--------------onCreateDigitalError---------------");
        hintView.setText(getResources().getString(R.string.applock_password_not_match));
    }

    @Override
    public void onComplete(String password) {
        DebugLog.log(TAG, "--------------onDigitalFinish---------------");

        hintView.setText(getResources().getString(R.string.applock_password_second_digital));
    }

    @Override
    public void onSuccess(String password) {
        switch (mode) {
            case ConfirmQuestionActivity.MODE_RESET_PASSWORD:
                PasswordView.savePassword(this, password);
                finish();
                break;
            case SettingActivity.MODE_CHANGE:
                PasswordView.savePassword(this, password);
                AppUtils.setPreferences(this, AppConstants.APPLOCK_LOCK, false);
                AppUtils.setPreferences(this, AppConstants.LOCK_TYPE, LOCK_IMG);
                finish();
                break;
            default:
                Intent intent = new Intent(this, CreateQuestionActivity.class);
                intent.putExtra("EXTRA_PASSWORD", password);
                intent.putExtra("lockedAppName", lockedAppName);
                startActivityForResult(intent, 1);
                break;
        }
        DebugLog.log(TAG, "--------------onPatternSuccess---------------");
    }

    @Override
    public void onFailure(int type) {
        DebugLog.log(TAG, "--------------onPatternError---------------" + type);

        switch (type) {
            case 1:
                hintView.setText(getResources().getString(R.string.applock_password_len_fail));
                break;
            case 2:
                hintView.setText(getResources().getString(R.string.applock_password_not_match));
                break;
        }
    }

    @Override
    public void onPatternStart() {
        DebugLog.log(TAG, "--------------onPatternStart---------------");
    }

    @Override
    public void onPatternComplete(String password, int size) {
        DebugLog.log(TAG, "--------------onPatternFinish---------------");

        hintView.setText(getResources().getString(R.string.applock_password_second));
    }

    @Override
    public void onMatch(String password) {
        switch (mode) {
            case ConfirmQuestionActivity.MODE_RESET_PASSWORD:
                PasswordView.savePassword(this, password);
                finish();
                break;
            case SettingActivity.MODE_CHANGE:
                PasswordView.savePassword(this, password);
                AppUtils.setPreferences(this, AppConstants.APPLOCK_LOCK, false);
                AppUtils.setPreferences(this, AppConstants.LOCK_TYPE, LOCK_PIN);
                finish();
                break;
            default:
                Intent intent = new Intent(this, CreateQuestionActivity.class);
                intent.putExtra("EXTRA_PASSWORD", password);
                intent.putExtra("lockedAppName", lockedAppName);
                startActivityForResult(intent, 1);
                break;
        }

        DebugLog.log(TAG, "--------------onCreateDigitalSuccess---------------");
    }

    @Override
    public void onDigitAdded(int number) {}

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log(TAG, "--------------onActivityResult---------------");
        switch (resultCode) {
            case CreateQuestionActivity.RESULT_CODE:
                SettingUtil settingUtil = new SettingUtil(this);
                // Opens PermitActivity before finishing when usage access is missing, so setup
                // ends on the permission screen instead of going straight back to the caller.
                if (!settingUtil.hasUsagePermission()) {
                    Intent intent = new Intent();
                    intent.setClass(this, PermitActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_applock_create_password);

        LinearLayout buttonBack = (LinearLayout) findViewById(R.id.button_back);
        final Intent intent = getIntent();
        // Read before the back listener is created; the listener and later callbacks use this
        // field, not the intent.
        mode = intent.getIntExtra(TAG, 0);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In change mode, leaving clears APPLOCK_LOCK; other modes just finish.
                switch (mode) {
                    case SettingActivity.MODE_CHANGE:
                        AppUtils.setPreferences(CreatePasswordActivity.this, AppConstants.APPLOCK_LOCK, false);
                        break;
                }
                finish();
            }
        });

        patternView = (CreatePasswordView) findViewById(R.id.pattern_view);
        patternView.refreshTheme(true);

        digitalView = (DigitalPasswordView) findViewById(R.id.digital_view);
        digitalView.refreshTheme(true);
        digitalViewParent = (LinearLayout) findViewById(R.id.digital_view_parent);
        final TextView switchView = (TextView) findViewById(R.id.applock_switch);
        TextView deleteView = (TextView) findViewById(R.id.digital_view_delete);

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                digitalView.backspace();
            }
        });

        hintView = (TextView) findViewById(R.id.applock_hint) ;
        // Chooses which input is visible. Change mode uses the TYPE extra. Mode 0 offers a switch
        // between inputs. Any other mode follows the stored LOCK_TYPE with the switch hidden.
        switch (mode) {
            case SettingActivity.MODE_CHANGE:
                // A missing TYPE defaults to SettingActivity.PATTERN_PASSWORD, so the pattern view
                // is shown.
                int lockType = intent.getIntExtra("TYPE", SettingActivity.PATTERN_PASSWORD);
                switchView.setVisibility(View.GONE);
                if(lockType == SettingActivity.PATTERN_PASSWORD) {
                    hintView.setText(getResources().getString(R.string.applock_password_first));
                    digitalViewParent.setVisibility(View.GONE);
                    patternView.setVisibility(View.VISIBLE);
                    patternView.reset();
                }
                else {
                    hintView.setText(getResources().getString(R.string.applock_password_first_digital));
                    patternView.setVisibility(View.GONE);
                    digitalViewParent.setVisibility(View.VISIBLE);
                    digitalView.reset();
                }
                break;
            case 0:
                // Mode 0 writes LOCK_IMG so the stored type matches the switch label, which offers
                // the digit pad; onResume reads it back to pick the hint.
                AppUtils.setPreferences(this,
                        AppConstants.LOCK_TYPE, LOCK_IMG);
                switchView.setText(getResources().getString(R.string.applock_type_digital));
                switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggling discards any partial entry in both views, then flips based on
                        // the pattern view's visibility. Example: a VISIBLE pattern view becomes
                        // GONE, the pad shows, the switch offers the pattern, and LOCK_TYPE
                        // becomes LOCK_PIN.
                        patternView.reset();
                        digitalView.reset();
                        switch (patternView.getVisibility()) {
                            case View.VISIBLE:
                                patternView.setVisibility(View.GONE);
                                digitalViewParent.setVisibility(View.VISIBLE);
                                switchView.setText(getResources().getString(R.string.applock_type_img));
                                AppUtils.setPreferences(CreatePasswordActivity.this,
                                        AppConstants.LOCK_TYPE, LOCK_PIN);
                                hintView.setText(getResources().getString(R.string.applock_password_first_digital));
                                break;
                            case View.GONE:
                                digitalViewParent.setVisibility(View.GONE);
                                patternView.setVisibility(View.VISIBLE);
                                switchView.setText(getResources().getString(R.string.applock_type_digital));
                                AppUtils.setPreferences(CreatePasswordActivity.this,
                                        AppConstants.LOCK_TYPE, LOCK_IMG);
                                hintView.setText(getResources().getString(R.string.applock_password_first));
                                break;
                        }
                    }
                });
                break;
            default:
                // Other modes, such as reset, reuse the stored type so the new password keeps the
                // same input kind; an unrecognised value counts as PIN.
                String storedLockType = AppUtils.getPreferences(this,
                        AppConstants.LOCK_TYPE, LOCK_IMG);
                switchView.setVisibility(View.GONE);
                if(storedLockType.equals(LOCK_IMG)) {
                    hintView.setText(getResources().getString(R.string.applock_password_first));
                    digitalViewParent.setVisibility(View.GONE);
                    patternView.setVisibility(View.VISIBLE);
                    patternView.reset();
                }
                else {
                    hintView.setText(getResources().getString(R.string.applock_password_first_digital));
                    patternView.setVisibility(View.GONE);
                    digitalViewParent.setVisibility(View.VISIBLE);
                    digitalView.reset();
                }
                break;
        }

        patternView.setOnPatternListener(this);
        digitalView.setOnDigitalListener(this);
        lockedAppName = getIntent().getStringArrayExtra("lockedAppName");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in change mode clears APPLOCK_LOCK, as the back button does; super still runs, so
        // the key's usual handling continues.
        switch (mode) {
            case SettingActivity.MODE_CHANGE:
                if(keyCode == KeyEvent.KEYCODE_BACK)
                    AppUtils.setPreferences(CreatePasswordActivity.this, AppConstants.APPLOCK_LOCK, false);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Reset and change modes finish as soon as the screen is left. Mode 0 stays alive because
        // it must receive CreateQuestionActivity's result in onActivityResult.
        switch (mode) {
            case ConfirmQuestionActivity.MODE_RESET_PASSWORD:
                finish();
                break;
            case SettingActivity.MODE_CHANGE:
                finish();
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Each resume discards partial input in both views.
        patternView.reset();
        digitalView.reset();
        switch (mode) {
            // Only mode 0 refreshes the hint, from the LOCK_TYPE the switch saved, since both
            // views were just reset to their first step.
            case 0:
                String lockTypeTag = AppUtils.getPreferences(this, AppConstants.LOCK_TYPE,
                        LOCK_IMG);
                if (lockTypeTag.equals(LOCK_IMG))
                    hintView.setText(getResources().getString(R.string.applock_password_first));
                else
                    hintView.setText(getResources().getString(R.string.applock_password_first_digital));
                break;
        }
    }
}
