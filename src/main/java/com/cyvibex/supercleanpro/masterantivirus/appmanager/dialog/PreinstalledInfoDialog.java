/*
 * Shows a preinstalled app's icon, name, size, package name and a fixed description, with one
 * action button whose label follows the given enable type. Pressing the action button does not
 * change the app itself: it opens the system's details screen for the package through
 * AppDetailsUtils and then closes the dialog. The view references are locals of onCreate, because
 * only the two click listeners need to outlive it, and they are fields.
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
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppDetailsUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.BitmapUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppsEnableType;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;

public class PreinstalledInfoDialog extends Dialog {

    private Context context = null;
    private AppInfo appInfo = null; //预装应用信息的数据结构
    /**
     * The constructor argument replaces this default; passing null makes the switch in onCreate
     * throw a NullPointerException.
     */
    private AppsEnableType enableType = AppsEnableType.TYPE_DISABLE; //预装应用的可操作类型

    public PreinstalledInfoDialog(Context context, AppInfo appInfo, AppsEnableType enableType) {
        super(context);
        this.context = context;
        this.appInfo = appInfo;
        this.enableType = enableType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.am_preinstalled_info_dialog);

        ImageView iconView = (ImageView) findViewById(R.id.am_preinstalled_info_dialog_icon);
        TextView nameView = (TextView) findViewById(R.id.am_preinstalled_info_dialog_name);
        TextView sizeView = (TextView) findViewById(R.id.am_preinstalled_info_dialog_size);
        TextView packageNameView = (TextView) findViewById(R.id.am_preinstalled_info_dialog_pname);
        TextView descriptionView = (TextView) findViewById(R.id.am_preinstalled_info_dialog_description);

        LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.am_preinstalled_info_dialog_cancel);
        LinearLayout disableLayout = (LinearLayout) findViewById(R.id.am_preinstalled_info_dialog_op);
        TextView operationText = (TextView) findViewById(R.id.am_preinstalled_info_dialog_op_tv);

        // Any exception while turning the stored icon bytes into a drawable is caught and replaced
        // by the default image, so a bad icon never stops the dialog from opening.
        try {
            //appInfo.getIconBytes() 应用程序的图标
            iconView.setBackground(BitmapUtils.byteArrayToDrawable(appInfo.getIconBytes()));
        } catch (Exception e) {
            iconView.setImageResource(R.drawable.ic_default);
        }

        nameView.setText(appInfo.getAppName());
        sizeView.setText(String.format(context.getResources().getString(R.string.am_dialog_size),
                ConvertUtils.makeSizeToString(appInfo.getSize()))); // 应用程序的大小
        packageNameView.setText(String.format(context.getResources().getString(R.string.am_dialog_apk),
                appInfo.getPackageName())); //应用程序的包名
        // The description is one fixed string resource, the same for every app.
        descriptionView.setText(context.getResources().getString(R.string.am_dialog_description));
        //应用的描述
        cancelLayout.setOnClickListener(cancelListener);
        disableLayout.setOnClickListener(operationListener);

        // Only the button label depends on the type; both labels share operationListener and open
        // the same system screen. A value other than these two leaves the label as the layout
        // defines it.
        switch (enableType) {
            case TYPE_DISABLE: //禁用
                operationText.setText(context.getResources().getString(R.string.am_disable));
                break;
            case TYPE_ENABLE:  //启用
                operationText.setText(context.getResources().getString(R.string.am_enable));
                break;
        }
    }


    /**
     * 点击取消按钮，关闭此对话框
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    /**
     * 进入系统的应用程序管理页面，可以进行禁用，启用，卸载等操作
     */
    private View.OnClickListener operationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //跳转到系统的管理界面
            AppDetailsUtils.showInstalledAppDetails(context, appInfo.getPackageName());
            // The dialog closes right after the details screen is requested, whether or not the
            // user acts there.
            dismiss();
        }
    };
}
