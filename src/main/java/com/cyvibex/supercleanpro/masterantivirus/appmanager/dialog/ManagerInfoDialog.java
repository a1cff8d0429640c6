/*
 * Shows the details of one app record in a title-less dialog: icon, name, formatted size, version,
 * installed or not-installed status, package name and file path. The constructor only stores the
 * context and the record, and onCreate reads and binds every value when the dialog is first
 * created. The cancel row closes the dialog through a listener held in a field.
 */
package com.cyvibex.supercleanpro.masterantivirus.appmanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;

/**
 * 类说明：个人应用模块信息显示
 */
public class ManagerInfoDialog extends Dialog {

    private ImageView iconView = null; //应用图标
    private TextView nameView = null; //应用名
    private TextView sizeView = null; //大小
    private TextView versionView = null; //版本
    private TextView statusView = null; //状态
    private TextView packageNameView = null; //包名
    private TextView pathView = null; //路径

    private LinearLayout cancelLayout = null; //确定

    private Context context = null;
    /**
     * Must be non-null by the time the dialog is shown, since onCreate reads it without a check.
     */
    private AppInfo appInfo = null;

    public ManagerInfoDialog(Context context, AppInfo appInfo) {
        super(context);
        this.context = context;
        this.appInfo = appInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView installs the layout, or the
        // framework rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.am_manager_info_dialog);

        iconView = (ImageView) findViewById(R.id.am_manager_info_dialog_icon);
        nameView = (TextView) findViewById(R.id.am_manager_info_dialog_name);

        sizeView = (TextView) findViewById(R.id.am_manager_info_dialog_size);
        versionView = (TextView) findViewById(R.id.am_manager_info_dialog_version);
        statusView = (TextView) findViewById(R.id.am_manager_info_dialog_status);
        packageNameView = (TextView) findViewById(R.id.am_manager_info_dialog_pname);
        pathView = (TextView) findViewById(R.id.am_manager_info_dialog_path);

        cancelLayout = (LinearLayout) findViewById(R.id.am_manager_info_dialog_cancel);

        // A missing icon falls back to the default drawable as the image content, while a real
        // icon is set as the view's background, so the two cases fill different layers of the
        // ImageView.
        if (appInfo.getIcon() == null) {
            iconView.setImageResource(R.drawable.ic_default);
        } else {
            iconView.setBackground(appInfo.getIcon());
        }

        nameView.setText(appInfo.getAppName());
        // Each detail line fills a format string resource with one value; the raw size is first
        // turned into readable text by ConvertUtils.makeSizeToString.
        sizeView.setText(String.format(context.getResources().getString(R.string.am_dialog_size),
                ConvertUtils.makeSizeToString(appInfo.getSize())));
        versionView.setText(String.format(context.getResources().getString(R.string.am_dialog_version),
                appInfo.getVersionName()));
        // Both branches use the same status format and differ only in which installed or
        // not-installed string resource fills it.
        if (appInfo.isInstalled()) {
            statusView.setText(String.format(context.getResources().getString(R.string.am_dialog_status),
                    context.getResources().getString(R.string.am_apk_installed)));
        } else {
            statusView.setText(String.format(context.getResources().getString(R.string.am_dialog_status),
                    context.getResources().getString(R.string.am_apk_not_installed)));
        }
        packageNameView.setText(String.format(context.getResources().getString(R.string.am_dialog_apk),
                appInfo.getPackageName()));
        pathView.setText(String.format(context.getResources().getString(R.string.am_dialog_path),
                appInfo.getFilePath()));

        cancelLayout.setOnClickListener(dismissListener);
    }

    /**
     * Initialised with the instance, so it already exists when onCreate attaches it to the cancel
     * row.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };
}
