/*
 * Shows an installed app's details and offers three actions: save a copy of its APK into the
 * Download folder, share the APK, or uninstall the app. Besides binding the views, onCreate
 * resolves the APK's location from PackageManager; if the package cannot be found, apkPath stays
 * null and both save and share only close the dialog. Saving copies the file on a background
 * thread and reports back on the UI thread by casting the context to Activity, so the dialog must
 * be built with an Activity context. Uninstalling hands a one-element package list to
 * AppManagerUtil.uninstallApp.
 */
package com.cyvibex.supercleanpro.masterantivirus.appmanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.BitmapUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.FileUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ShareUtil;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.activity.AppManagerActivity;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.util.AppManagerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：个人应用模块信息显示
 */
public class UninstallerInfoDialog extends Dialog {

    private ImageView iconView = null; //应用图标
    private TextView nameView = null; //应用名
    private TextView sizeView = null; //大小
    private TextView versionView = null; //版本
    private TextView packageNameView = null; //包名
    private TextView dateView = null; //日期

    private LinearLayout saveLayout = null; //保存
    private LinearLayout shareLayout = null; //分享
    private ImageView uninstallView = null; //卸载

    /**
     * Null until the lookup at the end of onCreate, and stays null when the package is not found;
     * the save and share listeners check it first.
     */
    private String apkPath = null;

    private Context context = null;
    private AppInfo appInfo = null;

    public UninstallerInfoDialog(Context context, AppInfo appInfo) {
        super(context);
        this.context = context;
        this.appInfo = appInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.am_uninstaller_info_dialog);

        iconView = (ImageView) findViewById(R.id.am_uninstaller_info_dialog_icon);
        nameView = (TextView) findViewById(R.id.am_uninstaller_info_dialog_name);

        sizeView = (TextView) findViewById(R.id.am_uninstaller_info_dialog_size);
        versionView = (TextView) findViewById(R.id.am_uninstaller_info_dialog_version);
        packageNameView = (TextView) findViewById(R.id.am_uninstaller_info_dialog_pname);
        dateView = (TextView) findViewById(R.id.am_uninstaller_info_dialog_date);

        saveLayout = (LinearLayout) findViewById(R.id.am_uninstaller_info_dialog_save);
        shareLayout = (LinearLayout) findViewById(R.id.am_uninstaller_info_dialog_share);
        uninstallView = (ImageView) findViewById(R.id.am_uninstaller_uninstall);


        // Any exception while decoding the icon bytes is caught and replaced by the default image.
        try {
            //图标字节数组转drawable
            iconView.setBackground(BitmapUtils.byteArrayToDrawable(appInfo.getIconBytes()));
        } catch (Exception e) {
            iconView.setImageResource(R.drawable.ic_default);
        }

        nameView.setText(appInfo.getAppName());
        sizeView.setText(String.format(context.getResources().getString(R.string.am_dialog_size),
                ConvertUtils.makeSizeToString(appInfo.getSize())));
        versionView.setText(String.format(context.getResources().getString(R.string.am_dialog_version),
                appInfo.getVersionName()));
        packageNameView.setText(String.format(context.getResources().getString(R.string.am_dialog_apk),
                appInfo.getPackageName()));
        dateView.setText(String.format(context.getResources().getString(R.string.am_dialog_date),
                appInfo.getInstallDate()));

        saveLayout.setOnClickListener(saveListener);
        shareLayout.setOnClickListener(shareListener);
        uninstallView.setOnClickListener(uninstallListener);

        // Reads sourceDir, the path of the installed APK file, with no extra flags. A
        // NameNotFoundException, for a package that is no longer installed, is only logged and
        // leaves apkPath null.
        try {
            apkPath = context.getPackageManager().getApplicationInfo(appInfo.getPackageName(), 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String packageName; //APP包名
            if (apkPath == null) {
                dismiss();
            } else {
                // Caps the file-name part at 128 characters: a 130-character package name keeps
                // its first 128, then ".apk" is appended.
                if (appInfo.getPackageName().length() > 128) {
                    packageName = appInfo.getPackageName().substring(0, 128);
                } else {
                    packageName = appInfo.getPackageName();
                }

                // The copy runs on its own thread, so a large APK does not hold up the main thread.
                // The toast appears, and the static isExport flag on AppManagerActivity is set,
                // only after doCopyFile returns. This dialog never clears the flag.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.doCopyFile(new File(apkPath), new File("/storage/emulated/0/Download/" + packageName + ".apk"));
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "/storage/emulated/0/Download/" + packageName + ".apk",
                                        Toast.LENGTH_LONG).show();
                                AppManagerActivity.isExport = true;
                            }
                        });
                    }
                }).start();
                // Closes immediately, before the copy finishes; the thread keeps its own captured
                // path, name and context.
                dismiss();
            }
        }
    };

    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a resolved APK path there is nothing to share, so the dialog just closes.
            if (apkPath == null) {
                dismiss();
            } else {
                ShareUtil.systemShareFile(context, new File(apkPath));
                dismiss();
            }
        }
    };

    /**
     * 直接在应用管理内部进行卸载应用程序
     */
    private View.OnClickListener uninstallListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // uninstallApp takes a list of package names; here it always holds exactly this one
            // package, and 99 is passed through unchanged.
            List<String> packageList = new ArrayList<>();
            packageList.add(appInfo.getPackageName()); //把包名保存到ArrayList
            AppManagerUtil.uninstallApp(context, packageList, 99); //进行卸载APP
            dismiss();
        }
    };
}
