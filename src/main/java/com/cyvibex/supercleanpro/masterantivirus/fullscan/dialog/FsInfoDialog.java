/*
 * Shows the details of one full-scan result in a dialog and offers up to two actions chosen by the
 * item's type: ignore or uninstall for type 1, delete for types 2 and 3, and switching a feature
 * on for type 4. Each action works on the item passed to the constructor. It then tells the
 * adapter proxy about that item through notifyRecord or notifyDelete and dismisses the dialog. The
 * listeners are attached to views that onCreate binds. The uninstall action also needs the context
 * to be a FullScanActivity, because it casts it to launch the system uninstaller for a result.
 */
package com.cyvibex.supercleanpro.masterantivirus.fullscan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.browser.MonitorService;
import com.cyvibex.supercleanpro.masterantivirus.fullscan.model.FullScanItem;
import com.cyvibex.supercleanpro.masterantivirus.fullscan.activity.FullScanActivity;
import com.cyvibex.supercleanpro.masterantivirus.fullscan.adapter.FullScanAdapterProxy;
import com.cyvibex.supercleanpro.masterantivirus.fullscan.util.FileScanner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FsInfoDialog extends Dialog
{

    private ImageView icon    = null;
    private TextView  name    = null;
    private TextView  path    = null;
    private TextView  virus   = null;
    private TextView  time    = null;
    private TextView  button1 = null;
    private TextView  button2 = null;

    /**
     * The result shown and acted on; every listener reads it, and onCreate dereferences it without
     * a null check.
     */
    private FullScanItem item    = null;
    /**
     * Used for strings, preferences and starting services, and cast to FullScanActivity by the
     * uninstall action.
     */
    private Context  context = null;

    /**
     * Told which item an action has handled, just before the dialog dismisses itself.
     */
    private FullScanAdapterProxy adapterProxy;

    public FsInfoDialog(Context context, FullScanItem item, FullScanAdapterProxy adapterProxy)
    {
        super(context);
        this.item = item;
        this.context = context;
        this.adapterProxy = adapterProxy;
    }

    /**
     * Copies the item's label, path, package, hashes, certificate, virus name, icon and safe type
     * one by one into an AppScanResult, the type the ignore database takes; any other
     * AppScanResult fields keep their defaults.
     */
    private AppScanResult toAppInfo(FullScanItem fsInfo)
    {
        AppScanResult info = new AppScanResult();
        info.label = fsInfo.label;
        info.filePath = fsInfo.filePath;
        info.packageName = fsInfo.packageName;
        info.md5 = fsInfo.md5;
        info.dexSha1 = fsInfo.dexSha1;
        info.certificate = fsInfo.certificate;
        info.virusName = fsInfo.virusName;
        info.icon = fsInfo.icon;
        info.iconBytes = fsInfo.iconBytes;
        info.safeType = fsInfo.safeType;
        return info;
    }

    /**
     * Stores the item in the ignored-records database; a failure there is only printed, and the
     * adapter is still notified and the dialog closed.
     */
    private View.OnClickListener ignoreListener    = new View.OnClickListener()
                                              {
                                                  // 忽略后，记录在忽略库中
                                                  @Override
                                                  public void onClick(View v)
                                                  {
                                                      try
                                                      {
                                                          if (item != null)
                                                          {
                                                              AppScanResult info=toAppInfo(item);
                                                              DatabaseManager.getInstance().recordDatabase.addIgnoredRecord(info);
                                                          }
                                                      }
                                                      catch (Exception e)
                                                      {
                                                          e.printStackTrace();
                                                      }
                                                      // Sits outside the try, so the adapter hears about
                                                      // the item even when recording it failed or the item
                                                      // was null.
                                                      adapterProxy.notifyRecord(item);
                                                      dismiss();
                                                  }
                                              };

    private View.OnClickListener uninstallListener = new View.OnClickListener()
                                              {
                                                  @Override
                                                  public void onClick(View v)
                                                  {
                                                      // Builds a package: URI from the package name, which
                                                      // ACTION_DELETE uses to pick the app to uninstall.
                                                      Uri uri = Uri.parse("package:" + item.packageName);
                                                      Intent intent = new Intent(Intent.ACTION_DELETE);
                                                      intent.setData(uri);
                                                      ((FullScanActivity)(context)).startActivityForResult(intent, FullScanActivity.RESULT_DELETE);
                                                      // The adapter is told of the deletion as soon as the
                                                      // uninstaller is launched, without waiting for the
                                                      // result the activity receives under RESULT_DELETE,
                                                      // so a cancelled uninstall still reaches
                                                      // notifyDelete.
                                                      adapterProxy.notifyDelete(item);
                                                      dismiss();
                                                  }
                                              };

    private View.OnClickListener openListener      = new View.OnClickListener()
                                              {
                                                  @Override
                                                  public void onClick(View v)
                                                  {
                                                      // Uses the item's filePath as a preference key and
                                                      // sets that preference to true.
                                                      AppUtils.setPreferences(context, item.filePath, true);
                                                      // Only the SAFE_BROWSING key also starts a service;
                                                      // for any other key, only the preference changes.
                                                      if (item.filePath.equals("SAFE_BROWSING"))
                                                      {
                                                          Intent broIntent = new Intent(context, MonitorService.class);
                                                          context.startService(broIntent);
                                                      }

                                                      adapterProxy.notifyRecord(item);
                                                      dismiss();
                                                  }
                                              };

    private View.OnClickListener deleteListener    = new View.OnClickListener()
                                              {
                                                  @Override
                                                  public void onClick(View v)
                                                  {
                                                      // The delete result is not checked: the adapter is
                                                      // notified and the dialog closed even when
                                                      // FileScanner.deleteFile returns false.
                                                      FileScanner.deleteFile(context, item.filePath);
                                                      adapterProxy.notifyRecord(item);
                                                      dismiss();
                                                  }
                                              };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Removes the title bar; window features have to be requested before setContentView, so
        // this call stays first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fs_info_dialog);
        icon = (ImageView) findViewById(R.id.fs_dialog_icon);
        name = (TextView) findViewById(R.id.fs_dialog_name);
        path = (TextView) findViewById(R.id.fs_dialog_path);
        virus = (TextView) findViewById(R.id.fs_dialog_virus);
        time = (TextView) findViewById(R.id.fs_dialog_time);
        button1 = (TextView) findViewById(R.id.fs_dialog_button1);
        button2 = (TextView) findViewById(R.id.fs_dialog_button2);

        // Falls back to a default drawable when the item carries no loaded icon.
        if (item.icon != null)
        {
            icon.setImageDrawable(item.icon);
        }
        else
        {
            icon.setImageResource(R.drawable.ic_default);
        }

        virus.setText(context.getResources().getString(R.string.antivirus_danger_virus) + "  " + item.virusName);
        name.setText(item.label);
        path.setText(context.getString(R.string.dclean_info_path) + "  " + item.filePath);
        // A type outside 1 to 4 matches no case, so both buttons keep the layout's defaults with
        // no listener, and the modification time below is still shown.
        switch (item.type)
        {
        // 显示危险应用
            case 1:
                button1.setText(context.getString(R.string.antivirus_ignore));
                button1.setOnClickListener(ignoreListener);

                button2.setText(context.getString(R.string.antivirus_danger_uninstall));
                button2.setOnClickListener(uninstallListener);
                break;
            // 显示app记录
            case 2:
                // App records show the package name in place of the label set above.
                name.setText(item.packageName);
                button1.setText(context.getString(R.string.delete));
                button1.setOnClickListener(deleteListener);
                button2.setVisibility(View.GONE);
                break;
            // 显示apk记录
            case 3:
                button1.setText(context.getString(R.string.delete));
                button1.setOnClickListener(deleteListener);
                button2.setVisibility(View.GONE);
                break;
            // 显示关闭功能
            case 4:
                path.setVisibility(View.GONE);
                virus.setText(item.virusName);
                button1.setText(context.getString(R.string.notification_btn_open));
                button1.setOnClickListener(openListener);
                button2.setVisibility(View.GONE);
                time.setVisibility(View.GONE);
                // Returns early, so the modification-time block below, which reads the item's path
                // as a file, is skipped for type 4, whose path the open action uses as a
                // preference key.
                return;
        }

        // File.lastModified returns 0 for a path that does not exist, so such an item shows the
        // epoch start date in the device's time zone rather than failing.
        File file = new File(item.filePath);
        SimpleDateFormat sDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String modifyDate = sDateFormat.format(file.lastModified());
        if (modifyDate == null)
        {
            modifyDate = sDateFormat.format(new Date());
        }
        time.setText(context.getResources().getString(R.string.dclean_info_time) + "  " + modifyDate);

    }
}
