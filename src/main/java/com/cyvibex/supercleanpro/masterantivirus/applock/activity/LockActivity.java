/*
 * Shows a lock screen over a guarded app, named by the package in the "ACTION_DATA_KEY" extra, and
 * lets the user through only after a correct pattern or digital password. The whole view tree is
 * rebuilt in onResume. That pass picks the pattern or digital input from the stored lock type,
 * applies a theme background and tells AppLockService, with action 8 and true, that the lock
 * screen is up; onStop sends the same action with false. Success callbacks pass the package name
 * back through setActionData and finish. Failures from either input add to one counter that opens
 * the forgot-password menu. Pausing finishes the activity, so the screen never lingers behind
 * another app.
 */
package com.cyvibex.supercleanpro.masterantivirus.applock.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelterel.library.applock.model.ThemeInfo;
import com.pelterel.library.applock.config.LockAppShare;
import com.pelterel.library.applock.config.SettingShare;
import com.pelterel.library.applock.service.AppLockService;
import com.pelterel.library.applock.theme.ApkTheme;
import com.pelterel.library.applock.view.DigitalPasswordView;
import com.pelterel.library.applock.view.IconView;
import com.pelterel.library.applock.view.LockView;
import com.pelterel.library.applock.view.PasswordView;
import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.ShowWallActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ActivityBridge;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

public class LockActivity extends BaseActivity implements DigitalPasswordView.DigitalCheckListener, PasswordView.PatternListener {

    /**
     * Pattern input, shown when the stored lock type is LOCK_IMG; both success callbacks report
     * the unlocked package through it.
     */
    private LockView patternView;
    private IconView appIcon;
    /**
     * Package of the guarded app, read from the intent in onResume; it is null when the extra is
     * absent and set to empty only if reading the intent throws.
     */
    private String packageName;
    private LinearLayout containLayout;
    /**
     * Created in onResume, so it exists only after the first resume; the failure callbacks and
     * onPause rely on that.
     */
    private PopupMenu moreMenu;
    private LinearLayout digitalViewParent;
    private DigitalPasswordView digitalView;
    private String lockNativeId;
    /**
     * Shared by onFailure and onWrong. The menu opens when the value is 2 before the increment,
     * that is on the third failure, and not again on later failures unless the more button is
     * tapped.
     */
    private int failureCount = 0;

    @Override
    public void onPatternStart() {

    }

    /**
     * Called by the pattern view on a wrong pattern; the code argument is not used.
     */
    @Override
    public void onFailure(int code) {
        // Offer the "forgot password" menu after the third failed attempt
        if (failureCount == 2) {
            moreMenu.show();
        }
        failureCount++;
    }

    /**
     * Pattern accepted: hands the package name to the view and closes the screen, without the
     * LockAppShare and logout calls that onCorrect makes.
     */
    @Override
    public void onSuccess(String pattern) {
        patternView.setActionData(packageName);
        finish();
    }

    @Override
    public void onPatternComplete(String pattern, int length) {

    }

    /**
     * Digital password accepted: besides setActionData, sends the package through LockAppShare and
     * logs out SettingShare before finishing.
     */
    @Override
    public void onCorrect() {
        patternView.setActionData(packageName);
        new LockAppShare(LockActivity.this).sendActionData(packageName);
        new SettingShare(LockActivity.this).logout();
        finish();
    }

    /**
     * Digital counterpart of onFailure, sharing the same counter and third-failure rule.
     */
    @Override
    public void onWrong() {
        if (failureCount == 2) {
            moreMenu.show();
        }
        failureCount++;
    }

    /**
     * Does nothing beyond the superclass; all layout work is done in onResume.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves to the home screen instead of returning to the locked app
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                // Starting the home category with NEW_TASK takes the user to the launcher, so the
                // guarded app stays hidden behind it.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Consuming the key stops the default back handling from simply finishing this screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the next onResume read the package from the newest
        // lock request, not the first one.
        setIntent(intent);
    }

    protected void onPause() {
        super.onPause();
        // Finishing on every pause removes the lock screen whenever it loses focus; the dismiss
        // call then closes any open popup.
        finish();
        moreMenu.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the layout here rather than in onCreate rebuilds and rebinds every view on each
        // resume.
        setContentView(R.layout.activity_applock_lock);
        patternView = (LockView) findViewById(R.id.pattern_view);
        patternView.setOnPatternListener(this);

        digitalView = (DigitalPasswordView) findViewById(R.id.digital_view_lock);
        digitalView.setOnDigitalCheckListener(this);
        digitalViewParent = (LinearLayout) findViewById(R.id.digital_view_lock_parent);
        TextView delete = (TextView) findViewById(R.id.digital_view_lock_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                digitalView.backspace();
            }
        });
        this.appIcon = (IconView) findViewById(R.id.app_icon);
        this.containLayout = (LinearLayout) findViewById(R.id.contain_view_lock);
        ImageView appWall = (ImageView) findViewById(R.id.app_wall);
        // The wall image's drawable must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animDraw = (AnimationDrawable) appWall.getDrawable();
        animDraw.start();
        appWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("Ad", "applock_ad_self");
                Intent intent = new Intent(LockActivity.this, ShowWallActivity.class);
                startActivity(intent);
            }
        });
        try {
            this.packageName = getIntent().getStringExtra("ACTION_DATA_KEY");
        } catch (Exception e) {
            this.packageName = "";
            e.printStackTrace();
        }
        this.appIcon.setPackageName(this.packageName);
        final SettingShare shareInfo = new SettingShare(LockActivity.this);
        ApkTheme theme = new ApkTheme(LockActivity.this);
        // A theme package's background wins when available. Otherwise the ThemeInfo saved in
        // settings supplies a resource id. If neither gives one, the layout keeps its own
        // background.
        if (theme.isThemeAvailable()) {
            Drawable bg = theme.getBackgroundDrawable();
            if (bg != null) {
                this.containLayout.setBackground(bg);
            }
        } else {
            ThemeInfo info = shareInfo.getThemeInfo();
            if (info != null) {
                this.containLayout.setBackgroundResource(info.backgroundResId);
            }
        }

        // LOCK_TYPE defaults to LOCK_IMG, so the pattern view shows unless another type has been
        // saved.
        if (AppUtils.getPreferences(this, AppConstants.LOCK_TYPE, CreatePasswordActivity.LOCK_IMG).equals(CreatePasswordActivity.LOCK_IMG)) {
            digitalViewParent.setVisibility(View.GONE);
            patternView.setVisibility(View.VISIBLE);
            patternView.reset();
            patternView.refreshTheme(false);
        } else {
            patternView.setVisibility(View.GONE);
            digitalViewParent.setVisibility(View.VISIBLE);
            digitalView.reset();
            digitalView.refreshTheme(false);
        }
        final ImageView more = (ImageView) findViewById(R.id.lock_more);
        moreMenu = new PopupMenu(this, more);
        // The single menu item has id 0, the case handled by the listener below.
        moreMenu.getMenu().add(0, 0, 0, LockActivity.this.getString(R.string.applock_forgot_password));
        moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        Intent forgotIntent = new Intent();
                        forgotIntent.setClass(LockActivity.this, ConfirmQuestionActivity.class);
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
        Intent intent = new Intent();
        intent.setClass(LockActivity.this, AppLockService.class);
        // Action 8 with true marks the lock screen as showing; onStop sends false with the same
        // action.
        intent.putExtra("ACTION_KEY", 8);
        intent.putExtra("ACTION_DATA_KEY", true);
        startService(intent);
        ActivityBridge bridge = new ActivityBridge(this);
        this.lockNativeId = bridge.lookup("id_lock_native");

        Logger.e("adid", "mLockNativeId=" + lockNativeId);
        if (!TextUtils.isEmpty(lockNativeId) && !lockNativeId.equals("0")) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        Intent intent = new Intent();
        intent.setClass(LockActivity.this, AppLockService.class);
        intent.putExtra("ACTION_KEY", 8);
        intent.putExtra("ACTION_DATA_KEY", false);
        startService(intent);
    }
}
