/*
 * Shows a Wi-Fi summary card and shortcuts to other screens. onCreate binds the views and wires
 * the close button and four rows that each start another activity. It also hides the ad layout
 * when ActivityBridge returns an ad id that is neither empty nor "0". onResume fills the name and
 * speed from the current intent's extras every time the screen returns, and onNewIntent keeps that
 * intent current.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ActivityBridge;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.applock.activity.AppLockActivity;
import com.cyvibex.supercleanpro.masterantivirus.boost.activity.BoostActivity;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.activity.DeepCleanActivity;

public class WifiShowActivity extends BaseActivity {

	private TextView nameText;
	private TextView speedText;

	private String adId;

	/**
	 * Hides adLayout; any exception is printed instead of thrown.
	 */
	private void hideAdLayout(Context context, LinearLayout adLayout, String adId){
		try{
			adLayout.setVisibility(View.GONE);
			LinearLayout adView = (LinearLayout)adLayout.findViewById(R.id.wifi_show_ad_view);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_wifi_show);

		ImageView closeBtn = (ImageView)this.findViewById(R.id.wifi_show_close);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WifiShowActivity.this.finish();
			}
		});

		nameText = (TextView)this.findViewById(R.id.wifi_show_name);
		speedText = (TextView)this.findViewById(R.id.wifi_show_speed);

		LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.wifi_show_ad_ll);

		// The ad id is looked up under "id_wifi_show_native" and logged. An empty value or "0"
		// leaves the layout visible.
		adId = new ActivityBridge(this).lookup("id_wifi_show_native");
		Logger.e("adid", "mWifiShowNativeId="+adId);

		if(!TextUtils.isEmpty(adId)&&!adId.equals("0")) {
			hideAdLayout(this, adLayout, adId);
		}

		LinearLayout boostItem = (LinearLayout)this.findViewById(R.id.wifi_show_item_boost_ll);
		boostItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each shortcut logs an event under "WifiShow" before starting its screen.
				logEvent("WifiShow", "wifishow_goto_boost");
				Intent intent = new Intent(WifiShowActivity.this, BoostActivity.class);
				WifiShowActivity.this.startActivity(intent);
			}
		});

		LinearLayout cleanItem = (LinearLayout)this.findViewById(R.id.wifi_show_item_clean_ll);
		cleanItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logEvent("WifiShow", "wifishow_goto_dclean");
				Intent intent = new Intent(WifiShowActivity.this, DeepCleanActivity.class);
				WifiShowActivity.this.startActivity(intent);
			}
		});

		LinearLayout appLockItem = (LinearLayout)this.findViewById(R.id.wifi_show_item_applock_ll);
		appLockItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logEvent("WifiShow", "wifishow_goto_applock");
				Intent intent = new Intent(WifiShowActivity.this, AppLockActivity.class);
				WifiShowActivity.this.startActivity(intent);
			}
		});

		LinearLayout moreInfo = (LinearLayout)this.findViewById(R.id.wifi_show_more);
		moreInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens WifiActivity, which runs the device scan and speed test.
				Intent intent = new Intent(WifiShowActivity.this, WifiActivity.class);
				WifiShowActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent in onResume would keep returning the first launching intent
		// and show its old name and speed.
		this.setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		try{
			// When there are no extras, getExtras returns null and the resulting exception is
			// caught. That gives the same "Unknown" and "12Kbps" text as missing keys do.
			Intent intent = this.getIntent();
			Bundle bundle = intent.getExtras();

			nameText.setText(bundle.getString("wifiName", "Unknown"));
			speedText.setText(bundle.getString("wifiSpeed", "12Kbps"));
		}catch(Exception e){
			nameText.setText("Unknown");
			speedText.setText("12Kbps");
		}
	}
}
