/*
 * Lets the user turn the anti-ransomware feature on or off with one switch whose state is kept in
 * the "ANTI_ANSOMWARE" preference. Turning it on needs this app's AdminReceiver to be an active
 * device admin; if it is not, the system admin request screen opens and onActivityResult finishes
 * the enabling. Enabling sets the preference, shows the on image and starts MonitorService, and a
 * PinDialog appears when the lock screen has no secure credential. Turning it off removes the
 * admin, clears the preference and stops MonitorService.
 */
package com.cyvibex.supercleanpro.masterantivirus.ansomware.activity;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.ansomware.dialog.PinDialog;
import com.cyvibex.supercleanpro.masterantivirus.ansomware.receiver.AdminReceiver;
import com.cyvibex.supercleanpro.masterantivirus.ansomware.service.MonitorService;

public class AntiRansomWareActivity extends BaseActivity
{
    /**
     * Set in onCreate and used by onResume, the click handler and onActivityResult, so onCreate
     * must run before any of them.
     */
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    private ImageView switchImage;
    private KeyguardManager keyguardManager;
    private PinDialog pinDialog;

    public AntiRansomWareActivity()
    {
    }

    private boolean isAdminActive()
    {
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    /**
     * Reads only the stored preference, not the admin state, so it can be true after admin rights
     * were removed elsewhere; HotKeyReceiver uses it to decide whether to start AnransomService.
     */
    public static boolean isStart(Context context)
    {
        return AppUtils.getPreferences(context, "ANTI_ANSOMWARE", false);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the live admin state instead of requestCode or resultCode, so a declined request
        // leaves the switch image and the preference unchanged.
        if (isAdminActive())
        {
            AppUtils.setPreferences(this, "ANTI_ANSOMWARE", true);
            switchImage.setImageResource(R.drawable.settings_btn_on);
            startService(new Intent(this, MonitorService.class));
            // With no secure lock screen the user is pointed, through PinDialog, toward setting
            // one up.
            if (!keyguardManager.isKeyguardSecure())
            {
                pinDialog = new PinDialog(this);
                pinDialog.show();
            }
        }
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_anransom);
        ((TextView)findViewById(R.id.text_title)).setText(getResources().getString(R.string.menu_ansomware));
        ((LinearLayout)findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view)
            {
                finish();
            }
        });
        switchImage = (ImageView)findViewById(R.id.ansomware_switch_img);
        ((TextView)findViewById(R.id.ransom_text)).setText(Html.fromHtml("Enable anti-ransomware,Max Antivirus will help you to heal your phone when your device has been infected with ransomware.<p></p>Only remember that,when your phone is attacked and locked by ransomware,<font color=#FF3535 >blink phone screen 3 times</font> by power button to get a help."));
        devicePolicyManager = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, AdminReceiver.class);
        keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
    }

    protected void onResume()
    {
        super.onResume();
        // The switch shows on only when the preference and the admin state agree; a set preference
        // with admin removed shows off.
        boolean isOn = AppUtils.getPreferences(this, "ANTI_ANSOMWARE", false);
        if (isOn && isAdminActive())
        {
            switchImage.setImageResource(R.drawable.settings_btn_on);
        } else
        {
            switchImage.setImageResource(R.drawable.settings_btn_off);
        }
        ((RelativeLayout)findViewById(R.id.ansomware_switch)).setOnClickListener(new View.OnClickListener() {

            // The listener is set again on every resume, and the preference, not the switch image,
            // decides which branch runs.
            public void onClick(View view)
            {
                boolean enabled = AppUtils.getPreferences(AntiRansomWareActivity.this, "ANTI_ANSOMWARE", false);
                if (enabled)
                {
                    // Admin rights go first, then the preference and the service, so isStart
                    // reports false for any later hot-key events.
                    devicePolicyManager.removeActiveAdmin(adminComponent);
                    AppUtils.setPreferences(AntiRansomWareActivity.this, "ANTI_ANSOMWARE", false);
                    Intent intent = new Intent(AntiRansomWareActivity.this, MonitorService.class);
                    stopService(intent);
                    switchImage.setImageResource(R.drawable.settings_btn_off);
                    return;
                }
                if (!isAdminActive())
                {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    // Enabling stops here; it resumes in onActivityResult once the system screen
                    // closes.
                    startActivityForResult(intent, 0);
                    return;
                }
                // Admin is already active, so enabling finishes here with the same steps that
                // onActivityResult takes.
                AppUtils.setPreferences(AntiRansomWareActivity.this, "ANTI_ANSOMWARE", true);
                switchImage.setImageResource(R.drawable.settings_btn_on);
                Intent intent = new Intent(AntiRansomWareActivity.this, MonitorService.class);
                startService(intent);
                if (!keyguardManager.isKeyguardSecure())
                {
                    pinDialog = new PinDialog(AntiRansomWareActivity.this);
                    pinDialog.show();
                    return;
                } else
                {
                    return;
                }
            }
        });
    }
}
