/*
 * A pattern lock screen that replaces the parent's listener wiring with its own. A detected
 * pattern is compared verbatim with the stored password. On a match, the pattern listener is told
 * and AppLockService is started with an action code and the actionData string. On a mismatch,
 * patternView.d() is called and onFailure(3) is reported. setActionData should be called before a
 * pattern can be entered, or the service receives null.
 */
package com.pelterel.library.applock.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.pelterel.library.applock.config.SettingShare;
import com.pelterel.library.applock.service.AppLockService;
import com.eftimoff.patternview.PatternView;
import com.eftimoff.patternview.cells.Cell;

import java.util.ArrayList;

public class LockView extends PasswordView {

    /**
     * Passed to the service under ACTION_DATA_KEY; it is null until setActionData is called.
     */
    private String actionData;

    public LockView(Context context) {
        super(context);
    }

    public LockView(Context context,
                    AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from the PasswordView constructors, so it replaces the parent's detected listener, and
     * this class's a method is never registered.
     */
    protected void initListeners() {
        patternView.setOnPatternDetectedListener(new PatternView.c() {

            @Override
            public void a(String passPattern, int length,
                          ArrayList<Cell> cells) {
                patternView.c();
                SettingShare settingShare;
                settingShare = new SettingShare(getContext());
                String password = settingShare.getString(SettingShare.PASSWORD_KEY);
                // The raw pattern string is compared with the stored value, with no hashing here,
                // unlike the digital keypad.
                if (password.equals(passPattern)) {
                    if (patternListener != null)
                        patternListener.onSuccess(password);
                    // Tell the lock service that the pattern was accepted
                    Intent intent = new Intent();
                    Context context = getContext();
                    intent.setClass(context, AppLockService.class);
                    // The integer under ACTION_KEY is read by AppLockService; this view only
                    // passes it along.
                    intent.putExtra("ACTION_KEY", 3);
                    intent.putExtra("ACTION_DATA_KEY", actionData);
                    context.startService(intent);
                } else {
                    patternView.d();
                    if (patternListener != null) {
                        patternListener.onFailure(3);
                    }
                }
            }
        });
        patternView.setOnPatternStartListener(new PatternView.d() {
            @Override
            public void a() {
                if (patternListener != null)
                    patternListener.onPatternStart();
            }
        });
    }

    public void setActionData(String actionData) {
        this.actionData = actionData;
    }
}
