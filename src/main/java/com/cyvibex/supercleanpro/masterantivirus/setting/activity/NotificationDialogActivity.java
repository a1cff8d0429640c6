/*
 * Lets the user pick the light or dark notification style. It checks the button that matches
 * "NOTIFICATION_STYLE". A tap on either button stores that style and closes the activity, which
 * returns control to NotificationActivity's onActivityResult.
 */
package com.cyvibex.supercleanpro.masterantivirus.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;

public class NotificationDialogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notificationl_dialog);
		final RadioButton light = (RadioButton) findViewById(R.id.radio_light);
		final RadioButton dark = (RadioButton) findViewById(R.id.radio_dark);
		String style = AppUtils.getPreferences(NotificationDialogActivity.this,"NOTIFICATION_STYLE","NOTIFICATION_STYLE_LIGHT");
		if(style.equals("NOTIFICATION_STYLE_DARK")){
			dark.setChecked(true);
		}else {
			light.setChecked(true);
		}
		light.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the other button, stores the choice and finishes at once.
				dark.setChecked(false);
				AppUtils.setPreferences(NotificationDialogActivity.this, "NOTIFICATION_STYLE", "NOTIFICATION_STYLE_LIGHT");
				finish();
			}
		});
		dark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				light.setChecked(false);
				AppUtils.setPreferences(NotificationDialogActivity.this, "NOTIFICATION_STYLE", "NOTIFICATION_STYLE_DARK");
				finish();
			}
		});
	}
}
