/*
 * Collects a security question after a new password. In the default mode it takes the password and
 * locked app names from the intent. On save it stores the password, locks those apps, logs in and
 * returns RESULT_CODE to CreatePasswordActivity. When the extra keyed "CreateQuestionActivity"
 * equals SettingActivity.MODE_CHANGE, it only clears APPLOCK_LOCK and closes.
 */
package com.cyvibex.supercleanpro.masterantivirus.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelterel.library.applock.config.LockAppShare;
import com.pelterel.library.applock.config.SettingShare;
import com.pelterel.library.applock.view.CreateQuestionView;
import com.pelterel.library.applock.view.PasswordView;
import com.pelterel.library.applock.view.QuestionView;
import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;

public class CreateQuestionActivity extends BaseActivity implements QuestionView.OnSaveClickListener {
    /**
     * Checked by CreatePasswordActivity.onActivityResult; any other result, such as a back-out,
     * leaves that screen open.
     */
    public static final int RESULT_CODE = 100;

    private String password;
    private String[] lockedAppName;
    private int mode;
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_applock_create_question);
        final Intent intent = getIntent();
        LinearLayout buttonBack = (LinearLayout) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the mode from the intent again instead of the field; both come from the
                // same extra with default 0.
                int mode = getIntent().getIntExtra("CreateQuestionActivity", 0);
                switch (mode) {
                    case SettingActivity.MODE_CHANGE:
                        AppUtils.setPreferences(CreateQuestionActivity.this, AppConstants.APPLOCK_LOCK, false);
                        break;
                }
                finish();
            }
        });
        CreateQuestionView questionView = (CreateQuestionView) findViewById(R.id.question_view);
        questionView.setOnSaveClickListener(this);

        mode = intent.getIntExtra("CreateQuestionActivity", 0);
        switch(mode) {
            case SettingActivity.MODE_CHANGE:

                break;
            default:
                // Filled only outside change mode; in change mode both stay null and onSaveClick
                // does not use them.
                password = intent.getStringExtra("EXTRA_PASSWORD");
                lockedAppName = getIntent().getStringArrayExtra("lockedAppName");
                break;
        }

        TextView tvTitle = (TextView) findViewById(R.id.text_title);
        tvTitle.setText(getResources().getString(R.string.applock_question_title));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        int mode = getIntent().getIntExtra("CreateQuestionActivity", 0);
        switch (mode) {
            case SettingActivity.MODE_CHANGE:
                if(keyCode == KeyEvent.KEYCODE_BACK)
                    AppUtils.setPreferences(CreateQuestionActivity.this, AppConstants.APPLOCK_LOCK, false);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Change mode finishes whenever the screen is left; the default mode stays in the back
        // stack.
        switch (getIntent().getIntExtra("CreateQuestionActivity", 0)) {
            case SettingActivity.MODE_CHANGE:
                finish();
                break;
            default:

                break;
        }
    }

    @Override
    public void onSaveClick() {
        switch (mode) {
            case SettingActivity.MODE_CHANGE:
                AppUtils.setPreferences(CreateQuestionActivity.this, AppConstants.APPLOCK_LOCK, false);

                break;
            default:
                // The password is saved first, then the chosen apps are locked, then login is set,
                // then setResult runs. setResult must come before finish for the caller to receive
                // RESULT_CODE.
                PasswordView.savePassword(this, password);

                LockAppShare lockAppShare = new LockAppShare(this);
                lockAppShare.lockApps(lockedAppName);

                SettingShare settingShare = new SettingShare(this);
                settingShare.login();

                Intent intent = new Intent(this, CreatePasswordActivity.class);
                // The result intent carries no extras; the caller reads only the code.
                setResult(RESULT_CODE, intent);
                break;
        }

        // Both branches close the screen after handling save.
        finish();
    }

    @Override
    public void onInputError(int errorCode) {

    }
}
