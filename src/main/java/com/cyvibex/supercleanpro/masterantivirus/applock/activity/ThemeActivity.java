/*
 * Lets the user browse lock-screen themes, preview one and apply it, or launch an installed theme
 * app. Picking a built-in theme replaces the list area with a preview that shows the theme's
 * background and the pattern or digital view styled with it. Apply selects the theme in the list,
 * logs an event, calls SettingShare.login and finishes; Cancel or the back key returns to the
 * list. The launchingApp flag lets the user visit a theme app and come back without the
 * APPLOCK_LOCK re-lock check closing this screen, and makes the list refresh on return.
 */
package com.cyvibex.supercleanpro.masterantivirus.applock.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelterel.library.applock.model.ThemeInfo;
import com.pelterel.library.applock.config.SettingShare;
import com.pelterel.library.applock.view.DigitalPasswordView;
import com.pelterel.library.applock.view.PasswordView;
import com.pelterel.library.applock.view.ThemeListView;
import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;

public class ThemeActivity extends BaseActivity {
	private ThemeListView themeList;
	
	/**
	 * Preview area; exactly one of it and lockViewLayout is visible at a time.
	 */
	private RelativeLayout previewLayout;
	
	/**
	 * List area; GONE here means the preview is open, which onKeyDown tests.
	 */
	private LinearLayout lockViewLayout;

	// Set while a theme app is being launched so returning from it does not re-lock
	private boolean launchingApp;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applock_theme);
		// Cleared so the first onResume after creation does not finish the screen.
		AppUtils.setPreferences(ThemeActivity.this, AppConstants.APPLOCK_LOCK, false);

		TextView textTitle = (TextView) findViewById(R.id.text_title);
		textTitle.setText(getResources().getString(R.string.title_themes));

		LinearLayout back = (LinearLayout) findViewById(R.id.button_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SettingShare(ThemeActivity.this).login();
				finish();
			}
		});
		themeList = (ThemeListView) findViewById(R.id.theme_view);
		
		final PasswordView patternView = (PasswordView) findViewById(R.id.theme_pattern_view);
		final DigitalPasswordView digitalView = (DigitalPasswordView) findViewById(R.id.theme_digital_view);
		previewLayout = (RelativeLayout) findViewById(R.id.res_view);
		lockViewLayout = (LinearLayout) findViewById(R.id.theme_lock_view);
		final ImageView lockImageView = (ImageView) previewLayout.findViewById(R.id.lock_img_view);
		final TextView applyTextView = (TextView) findViewById(R.id.lock_view_apply);
		themeList.setOnThemeItemListener(new ThemeListView.OnThemeItemListener() {

			@Override
			public void onApkThemeSelected(String packageName) {
				PackageManager pm = getPackageManager();
				Intent intent = pm.getLaunchIntentForPackage(packageName);
				// With no launch intent nothing happens and launchingApp stays false, so the
				// normal re-lock check still applies.
				if (intent == null)
					return;
				// Set before starting the app so onPause skips setting APPLOCK_LOCK.
				launchingApp = true;
				startActivity(intent);
			}

			@Override
			public void onThemeSelected(final ThemeInfo info) {
				previewLayout.setVisibility(View.VISIBLE);
				lockViewLayout.setVisibility(View.GONE);
				lockImageView.setImageResource(info.backgroundResId);
				// LOCK_TYPE defaults to LOCK_IMG, so the preview uses the pattern view unless
				// another type is saved.
				if (AppUtils.getPreferences(ThemeActivity.this,
						AppConstants.LOCK_TYPE, CreatePasswordActivity.LOCK_IMG)
						.equals(CreatePasswordActivity.LOCK_IMG)) {
					digitalView.setVisibility(View.GONE);
					patternView.setVisibility(View.VISIBLE);
					patternView.setLocalTheme(info.themeName);
				} else {
					digitalView.setVisibility(View.VISIBLE);
					patternView.setVisibility(View.GONE);
					digitalView.setLocalTheme(info.themeName);
				}

				// The Apply listener is replaced on each selection, so it always applies the most
				// recently previewed theme.
				applyTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						themeList.selectTheme(info.themeName);
						ThemeActivity.this.trackEvent("AppLock",
								"applock_theme_" + info.themeName);
						new SettingShare(ThemeActivity.this).login();
						finish();
					}
				});
			}

		});
		TextView cancelTextView = (TextView) findViewById(R.id.lock_view_cancel);
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previewLayout.setVisibility(View.GONE);
				lockViewLayout.setVisibility(View.VISIBLE);
			}
		});
		launchingApp = false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the preview open, back only returns to the list and consumes the key.
			if (lockViewLayout.getVisibility() == View.GONE) {
				previewLayout.setVisibility(View.GONE);
				lockViewLayout.setVisibility(View.VISIBLE);
				return true;
			} else {
				// From the list, back calls login and then falls through to the default handling.
				new SettingShare(ThemeActivity.this).login();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		if (!launchingApp) {
			AppUtils.setPreferences(ThemeActivity.this, AppConstants.APPLOCK_LOCK, true);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The lock check is skipped only when coming back from a launched theme app.
		if (!launchingApp) {
			boolean locked = AppUtils
					.getPreferences(ThemeActivity.this, AppConstants.APPLOCK_LOCK, false);
			if (locked)
				finish();
		}
		if (launchingApp) {
			themeList.refresh();
		}
		// Cleared after use so any later pause and resume goes through the re-lock check again.
		launchingApp = false;
	}
}
