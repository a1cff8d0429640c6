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
    implements android.view.View.OnClickListener
{

    private WindowManager windowManager;
    private View dialogView;
    private View mainView;
    private View alertView;
    private WindowManager.LayoutParams layoutParams;
    public static String mPassword = null;

    public AnransomService()
    {
    }

    private void updateStepTexts()
    {
        TextView textview1 = (TextView)mainView.findViewById(R.id.step1);
        TextView textview2 = (TextView)mainView.findViewById(R.id.step2);
        TextView textview3 = (TextView)mainView.findViewById(R.id.step3);
        TextView textview4 = (TextView)mainView.findViewById(R.id.step4);
        TextView textview5 = (TextView)mainView.findViewById(R.id.step5);
        ComponentName componentname = new ComponentName(this, AdminReceiver.class);
        DevicePolicyManager devicepolicymanager = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (Build.VERSION.SDK_INT >= 24 || !devicepolicymanager.isAdminActive(componentname))
        {
            textview1.setVisibility(View.GONE);
            ((LinearLayout)mainView.findViewById(R.id.password)).setVisibility(View.GONE);
            textview2.setText((new StringBuilder()).append("1. ").append(getString(R.string.windows_anransom_main_step2)).toString());
            textview3.setText((new StringBuilder()).append("2. ").append(getString(R.string.windows_anransom_main_step3)).toString());
            textview4.setText((new StringBuilder()).append("3. ").append(getString(R.string.windows_anransom_main_step4)).toString());
            textview5.setText((new StringBuilder()).append("4. ").append(getString(R.string.windows_anransom_main_step5)).toString());
            return;
        } else
        {
            textview1.setText((new StringBuilder()).append("1. ").append(getString(R.string.windows_anransom_main_step1)).toString());
            textview2.setText((new StringBuilder()).append("2. ").append(getString(R.string.windows_anransom_main_step2)).toString());
            textview3.setText((new StringBuilder()).append("3. ").append(getString(R.string.windows_anransom_main_step3)).toString());
            textview4.setText((new StringBuilder()).append("4. ").append(getString(R.string.windows_anransom_main_step4)).toString());
            textview5.setText((new StringBuilder()).append("5. ").append(getString(R.string.windows_anransom_main_step5)).toString());
            return;
        }
    }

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
        ImageView imageview = (ImageView)mainView.findViewById(R.id.password_result);
        switch (view.getId())
        {
        default:
            return;

        case R.id.button_close_main: 
            stopService(new Intent(this, AnransomService.class));
            return;

        case R.id.button_reset_password: 
            imageview.setVisibility(View.GONE);
            windowManager.addView(alertView, layoutParams);
            return;

        case R.id.button_alert_yes: 
            imageview.setVisibility(View.VISIBLE);
            String password = ((EditText)mainView.findViewById(R.id.password_editview)).getText().toString();
            if (!password.equals("") && password.length() >= 4)
            {
                DevicePolicyManager devicepolicymanager = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
                if (devicepolicymanager.resetPassword(password, 0))
                {
                    mPassword = password;
                    imageview.setImageResource(R.drawable.anransom_success_icon);
                } else
                {
                    imageview.setImageResource(R.drawable.anransom_fail_icon);
                }
            } else
            {
                imageview.setImageResource(R.drawable.anransom_fail_icon);
            }
            windowManager.removeView(alertView);
            return;

        case R.id.button_alert_no: 
            windowManager.removeView(alertView);
            return;

        case R.id.button_help: 
            updateStepTexts();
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
        windowManager = (WindowManager)getApplication().getSystemService(Context.WINDOW_SERVICE);
        android.view.LayoutInflater layoutinflater = LayoutInflater.from(this);
        dialogView = layoutinflater.inflate(R.layout.window_anransom_dialog, null);
        alertView = layoutinflater.inflate(R.layout.window_anransom_alert, null);
        mainView = layoutinflater.inflate(R.layout.window_anransom_main, null);
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        addViews();
    }

    public void onDestroy()
    {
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
