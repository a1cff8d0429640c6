/*
 * Shows full-screen system overlay windows that guide the user out of a ransomware lock and can
 * set a new device password. onCreate inflates three views that share one LayoutParams and adds
 * only the intro dialog. Its help button swaps in the main steps view, whose reset button stacks a
 * confirmation alert on top. Confirming reads the typed password, resets it through
 * DevicePolicyManager, shows a success or failure icon and removes the alert. Closing either
 * screen stops the service, and onDestroy removes whichever views are still attached.
 */
package com.cyvibex.supercleanpro.masterantivirus.ansomware.service;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.ansomware.receiver.AdminReceiver;

public class AnransomService extends Service
    implements View.OnClickListener
{

    private WindowManager windowManager;
    private View dialogView;
    private View mainView;
    private View alertView;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Static, so the last password accepted by resetPassword can be read from other classes; it
     * stays null until a reset succeeds.
     */
    public static String mPassword = null;

    public AnransomService()
    {
    }

    /**
     * Shows either five numbered steps or four. On API 24 and later, or when AdminReceiver is not
     * an active admin, step 1 and the password field are hidden and steps 2 to 5 are renumbered 1
     * to 4.
     */
    private void updateStepTexts()
    {
        TextView step1Text = (TextView)mainView.findViewById(R.id.step1);
        TextView step2Text = (TextView)mainView.findViewById(R.id.step2);
        TextView step3Text = (TextView)mainView.findViewById(R.id.step3);
        TextView step4Text = (TextView)mainView.findViewById(R.id.step4);
        TextView step5Text = (TextView)mainView.findViewById(R.id.step5);
        ComponentName adminComponent = new ComponentName(this, AdminReceiver.class);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (Build.VERSION.SDK_INT >= 24 || !devicePolicyManager.isAdminActive(adminComponent))
        {
            step1Text.setVisibility(View.GONE);
            ((LinearLayout)mainView.findViewById(R.id.password)).setVisibility(View.GONE);
            step2Text.setText("1. " + getString(R.string.windows_anransom_main_step2));
            step3Text.setText("2. " + getString(R.string.windows_anransom_main_step3));
            step4Text.setText("3. " + getString(R.string.windows_anransom_main_step4));
            step5Text.setText("4. " + getString(R.string.windows_anransom_main_step5));
            return;
        } else
        {
            step1Text.setText("1. " + getString(R.string.windows_anransom_main_step1));
            step2Text.setText("2. " + getString(R.string.windows_anransom_main_step2));
            step3Text.setText("3. " + getString(R.string.windows_anransom_main_step3));
            step4Text.setText("4. " + getString(R.string.windows_anransom_main_step4));
            step5Text.setText("5. " + getString(R.string.windows_anransom_main_step5));
            return;
        }
    }

    /**
     * Only dialogView is added here; listeners on mainView and alertView are set now so they work
     * once those views are added later.
     */
    public void addViews()
    {
        ((Button)dialogView.findViewById(R.id.button_help)).setOnClickListener(this);
        ((Button)dialogView.findViewById(R.id.button_close)).setOnClickListener(this);
        windowManager.addView(dialogView, layoutParams);
        ((Button)mainView.findViewById(R.id.button_close_main)).setOnClickListener(this);
        ((Button)mainView.findViewById(R.id.button_reset_password)).setOnClickListener(this);
        ((Button)alertView.findViewById(R.id.button_alert_yes)).setOnClickListener(this);
        ((Button)alertView.findViewById(R.id.button_alert_no)).setOnClickListener(this);
    }

    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void onClick(View view)
    {
        // Looked up before the switch because both password branches change its visibility.
        ImageView resultImage = (ImageView)mainView.findViewById(R.id.password_result);
        switch (view.getId())
        {
        default:
            return;

        case R.id.button_close_main: 
            // Stopping the service runs onDestroy, which removes the overlays.
            stopService(new Intent(this, AnransomService.class));
            return;

        case R.id.button_reset_password: 
            resultImage.setVisibility(View.GONE);
            // The alert uses the same full-screen params and sits above mainView until yes or no
            // removes it.
            windowManager.addView(alertView, layoutParams);
            return;

        case R.id.button_alert_yes: 
            resultImage.setVisibility(View.VISIBLE);
            String password = ((EditText)mainView.findViewById(R.id.password_editview)).getText().toString();
            // Passwords shorter than four characters never reach resetPassword; entering "12"
            // shows the fail icon at once.
            if (!password.equals("") && password.length() >= 4)
            {
                DevicePolicyManager devicePolicyManager = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
                // Flags of 0 request no extra reset options; a false return shows the fail icon
                // and leaves mPassword unchanged.
                if (devicePolicyManager.resetPassword(password, 0))
                {
                    mPassword = password;
                    resultImage.setImageResource(R.drawable.anransom_success_icon);
                } else
                {
                    resultImage.setImageResource(R.drawable.anransom_fail_icon);
                }
            } else
            {
                resultImage.setImageResource(R.drawable.anransom_fail_icon);
            }
            windowManager.removeView(alertView);
            return;

        case R.id.button_alert_no: 
            windowManager.removeView(alertView);
            return;

        case R.id.button_help: 
            updateStepTexts();
            // The main view is added before the dialog is removed, so the screen is not left
            // uncovered between the two calls.
            windowManager.addView(mainView, layoutParams);
            windowManager.removeView(dialogView);
            return;

        case R.id.button_close: 
            stopService(new Intent(this, AnransomService.class));
            break;
        }
    }

    public void onCreate()
    {
        super.onCreate();
        // Every add and remove goes through this one WindowManager, so the views are removed by
        // the same instance that added them.
        windowManager = (WindowManager)getApplication().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(this);
        dialogView = inflater.inflate(R.layout.window_anransom_dialog, null);
        alertView = inflater.inflate(R.layout.window_anransom_alert, null);
        mainView = inflater.inflate(R.layout.window_anransom_main, null);
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // A system-level window type, so the overlay draws above other apps' windows; adding it
        // needs the overlay permission.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        addViews();
    }

    public void onDestroy()
    {
        // Each removal has its own try because any of the views may not be attached, and
        // removeView throws for a detached view; one failure must not skip the rest.
        super.onDestroy();
        try
        {
            windowManager.removeView(mainView);
        }
        catch (Exception exception) { }
        try
        {
            windowManager.removeView(dialogView);
        }
        catch (Exception exception1) { }
        try
        {
            windowManager.removeView(alertView);
        }
        catch (Exception exception2) { }
    }
}
