package com.pelterel.library.applock.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pelterel.library.applock.config.SettingShare;
import com.eftimoff.patternview.cells.Cell;

import java.util.ArrayList;

public class LoginView extends PasswordView {

    public LoginView(Context paramContext) {
        super(paramContext);
    }

    public LoginView(Context paramContext,
                     AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public void a(String passPattern, int length,
                  ArrayList<Cell> paramArrayList) {
        super.a(passPattern, length, paramArrayList);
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
