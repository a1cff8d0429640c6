/*
 * A full-screen overlay that inflates the permission layout and removes itself through a
 * SettingUtil on any touch or on the Back key. The SettingUtil is held in a static field set by
 * setPermitWindow, so every instance shares it. While it is null, touches and Back presses do
 * nothing beyond normal handling.
 */
package com.pelterel.library.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelterel.library.R;
import com.pelterel.library.applock.helper.SettingUtil;

public class PermissionView extends RelativeLayout {

    private static SettingUtil settingUtil;

    public PermissionView(Context context) {
        super(context);
        initViews();
    }

    public PermissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.applock_item_permission, null),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Being clickable makes this view consume touches itself rather than let them fall through
        // to views behind it in the same hierarchy.
        setClickable(true);
        // Any touch dismisses the permission window
        getRootView().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (settingUtil != null)
                    settingUtil.removePermissionView();
                return false;
            }
        });
    }

    public static void setPermitWindow(SettingUtil settingUtil) {
        PermissionView.settingUtil = settingUtil;
    }

    /**
     * Back triggers removal, but the event is still passed to the normal dispatch afterwards.
     */
    public boolean dispatchKeyEvent(KeyEvent e) {
        if ((e.getKeyCode() == KeyEvent.KEYCODE_BACK) && (settingUtil != null))
            settingUtil.removePermissionView();
        return super.dispatchKeyEvent(e);
    }
}
