/*
 * A pattern login view that keeps the parent's wiring, where this view is the detected listener,
 * and adds a check after the parent's handling. A match calls SettingShare.login and onSuccess; a
 * mismatch calls patternView.d() and onFailure(3).
 */
package com.pelterel.library.applock.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pelterel.library.applock.config.SettingShare;
import com.eftimoff.patternview.cells.Cell;

import java.util.ArrayList;

public class LoginView extends PasswordView {

    public LoginView(Context context) {
        super(context);
    }

    public LoginView(Context context,
                     AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(String passPattern, int length,
                  ArrayList<Cell> cells) {
        // The parent runs first, so onPatternComplete is delivered before onSuccess or onFailure.
        super.a(passPattern, length, cells);
            SettingShare settingShare = new SettingShare(getContext());
            String password = settingShare.getString(SettingShare.PASSWORD_KEY);
        if (password.equals(passPattern)) {
            settingShare.login();
            if (patternListener != null)
                patternListener.onSuccess(password);
        }
        else {
            patternView.d();
            if (patternListener != null)
                patternListener.onFailure(3);
        }
    }
}
