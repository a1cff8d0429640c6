/*
 * Settings screen for notifications: a main switch that starts or stops NotificationService, a
 * Wi-Fi switch, and a style row that opens NotificationDialogActivity. All of these settings live
 * in preferences read through AppUtils. The defaults are on for "NOTIFICATION_IS_OPEN", off for
 * "NOTIFICATION_WIFI_IS_OPEN" and light for "NOTIFICATION_STYLE". onCreate shows the current state
 * and installs the click handlers. onActivityResult refreshes the style label after the dialog
 * closes and announces the change by broadcast.
 */
package com.cyvibex.supercleanpro.masterantivirus.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.notification.service.NotificationService;

public class NotificationActivity extends BaseActivity {
	private TextView styleName;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 44 is the request code the style row uses to open the dialog. resultCode is not checked,
		// so this block also runs when the dialog is left without a choice.
		if(requestCode == 44){
			String style = AppUtils.getPreferences(NotificationActivity.this,"NOTIFICATION_STYLE","NOTIFICATION_STYLE_LIGHT");
			// Any stored value other than the dark one is shown as light.
			if(style.equals("NOTIFICATION_STYLE_DARK")){
				styleName.setText(getResources().getString(R.string.notification_style_dark));
			}else {
				styleName.setText(getResources().getString(R.string.notification_style_light));
			}
			// The style-change broadcast is sent only while notifications are switched on.
			if(AppUtils.getPreferences(NotificationActivity.this, "NOTIFICATION_IS_OPEN", true)){
				Intent intent = new Intent();
				intent.setAction(NotificationService.NOTIFICATION_STYLE_CHANGE);
				sendBroadcast(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		TextView title = (TextView) findViewById(R.id.text_title);
		styleName = (TextView) findViewById(R.id.notification_style_name);
		title.setText(getResources().getString(R.string.sets_tag_notification));
		((LinearLayout)findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String style = AppUtils.getPreferences(NotificationActivity.this,"NOTIFICATION_STYLE","NOTIFICATION_STYLE_LIGHT");
		if(style.equals("NOTIFICATION_STYLE_DARK")){
			styleName.setText(getResources().getString(R.string.notification_style_dark));
		}else {
			styleName.setText(getResources().getString(R.string.notification_style_light));
		}
		final LinearLayout styleLayout = (LinearLayout) findViewById(R.id.notification_style);
		final LinearLayout layout = (LinearLayout) findViewById(R.id.notification_model);
		final ImageView button = (ImageView) findViewById(R.id.notification_model_btn);
		// The icon only mirrors the stored flag; the service is started or stopped only in the
		// click handler below.
		if(AppUtils.getPreferences(NotificationActivity.this, "NOTIFICATION_IS_OPEN", true)){
			button.setImageResource(R.drawable.settings_btn_on);
		}else {
			button.setImageResource(R.drawable.settings_btn_off);
		}
		final LinearLayout wifilayout = (LinearLayout) findViewById(R.id.notification_wifi);
		final ImageView wifibutton = (ImageView) findViewById(R.id.notification_wifi_btn);
		if(AppUtils.getPreferences(NotificationActivity.this, "NOTIFICATION_WIFI_IS_OPEN", false)){
			wifibutton.setImageResource(R.drawable.settings_btn_on);
		}else {
			wifibutton.setImageResource(R.drawable.settings_btn_off);
		}
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the flag once and flips it. From on, it stores false, shows the off icon
				// and stops NotificationService; from off, it stores true, shows the on icon and
				// starts the service.
				layout.setClickable(false);
				Intent intent = new Intent(NotificationActivity.this, NotificationService.class);
				if (AppUtils.getPreferences(NotificationActivity.this, "NOTIFICATION_IS_OPEN", true)){
					AppUtils.setPreferences(NotificationActivity.this, "NOTIFICATION_IS_OPEN", false);
					button.setImageResource(R.drawable.settings_btn_off);
					stopService(intent);
				}else{
					AppUtils.setPreferences(NotificationActivity.this, "NOTIFICATION_IS_OPEN", true);
					button.setImageResource(R.drawable.settings_btn_on);
					startService(intent);
				}
				layout.setClickable(true);
			}
		});
		wifilayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wifilayout.setClickable(false);
				// Unlike the main switch, this one changes only the preference and the icon; no
				// service is touched.
				if(AppUtils.getPreferences(NotificationActivity.this, "NOTIFICATION_WIFI_IS_OPEN", false)){
					AppUtils.setPreferences(NotificationActivity.this, "NOTIFICATION_WIFI_IS_OPEN", false);
					wifibutton.setImageResource(R.drawable.settings_btn_off);
				}else {
					AppUtils.setPreferences(NotificationActivity.this, "NOTIFICATION_WIFI_IS_OPEN", true);
					wifibutton.setImageResource(R.drawable.settings_btn_on);
				}
				wifilayout.setClickable(true);
			}
		});

		styleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent( NotificationActivity.this, NotificationDialogActivity.class);
				// Control comes back through onActivityResult with request code 44.
				startActivityForResult(intent,44);
			}
		});
	}
}
