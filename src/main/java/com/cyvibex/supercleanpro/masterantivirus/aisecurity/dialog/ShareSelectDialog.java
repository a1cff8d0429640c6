/*
 * Shows a grid of share targets and launches the one that is tapped. onCreate calls
 * loadShareItems, which puts a QR-code entry first unless the type is TYPE_ENABLE, then asks the
 * package manager for text/plain ACTION_SEND activities and keeps those whose package appears in
 * the share_white_package array. Tapping position 0 of a list that is not TYPE_ENABLE opens
 * QrcodeActivity; any other tap shares through shareTo and, under TYPE_ENABLE, also sets the
 * IS_CALL_BLOCKING preference to true.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.adapter.ShareAdapter;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.QrcodeActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.ShareSelectType;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareSelectDialog extends Dialog {
    private ShareSelectType type = ShareSelectType.TYPE_FRIEND;
    private ShareAdapter adapter;
    private Context context;
    private List<AppEntry> shareItems;

    public ShareSelectDialog(Context context, ShareSelectType type) {
        super(context);
        this.context = context;
        this.type = type;
    }

    /**
     * Maps one resolved activity to an entry: label holds the package name, filePath holds the
     * activity class name and packageName holds the visible label, or an empty string when that
     * label is empty. Returns null when the package manager or activity info is missing or when
     * loading fails, and the caller drops null entries.
     */
    private AppEntry toShareItem(ResolveInfo resolveInfo) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null || resolveInfo == null || resolveInfo.activityInfo == null)
                return null;
            AppEntry item = new AppEntry();
            item.label = resolveInfo.activityInfo.packageName;
            item.filePath = resolveInfo.activityInfo.name;
            CharSequence label = resolveInfo.loadLabel(pm);
            if (TextUtils.isEmpty(label))
                item.packageName = "";
            else
                item.packageName = label.toString();
            item.icon = resolveInfo.loadIcon(pm);
            return item;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // an entry whose icon cannot be loaded is skipped
        }
        return null;
    }

    /**
     * Sends an explicit ACTION_SEND to the component built from label as the package and filePath
     * as the class, so no chooser appears. FLAG_ACTIVITY_NEW_TASK lets the launch work from a
     * context that is not an Activity. Failures, such as a target that cannot be started, are
     * caught and printed.
     */
    private void shareTo(AppEntry item) {
        try {
            if (item == null)
                return;
            Intent intent = new Intent(Intent.ACTION_SEND);
            ComponentName comp = new ComponentName(item.label, item.filePath);
            intent.setComponent(comp);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_view_content));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<AppEntry> loadShareItems() {
        List<AppEntry> shareList = new ArrayList<AppEntry>();

        // TYPE_ENABLE adds no QR entry; every other type falls through to default and gets it at
        // index 0, and the click handler relies on that.
        switch (type) {
            case TYPE_ENABLE:
                break;
            case TYPE_FRIEND:
            default:
                // 添加自定义扫描二维码功能
                String qrTitle = context.getResources().getString(R.string.qr_code_title);
                Drawable qrIcon = context.getResources().getDrawable(R.drawable.qr_code);
                shareList.add(new AppEntry(qrTitle, qrTitle, qrTitle, qrIcon));
                break;
        }

        List<ResolveInfo> resolveInfoList = queryShareActivities();
        String[] allowedPackages = context.getResources().getStringArray(R.array.share_white_package);

        // Nothing beyond the QR entry is added when the query fails or the whitelist is empty.
        if (resolveInfoList != null && resolveInfoList.size() > 0
                && allowedPackages != null && allowedPackages.length > 0) {
            HashMap<String, Integer> shareMap = new HashMap<String, Integer>();
            for (int i = 0; i < allowedPackages.length; i++) {
                shareMap.put(allowedPackages[i], 0);
            }
            // A package with several matching activities yields one entry per activity. Example:
            // with the whitelist {a, b} and resolved activities a/X, c/Y and a/Z, the list gets
            // entries for a/X and a/Z after the QR entry, and c is skipped.
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (resolveInfo == null || resolveInfo.activityInfo == null)
                    continue;
                String packagename = resolveInfo.activityInfo.packageName;
                if (!TextUtils.isEmpty(packagename)) {
                    if (shareMap.containsKey(packagename)) {
                        AppEntry item = toShareItem(resolveInfo);
                        if (item != null)
                            shareList.add(item);
                    }
                }
            }
        }
        return shareList;
    }

    /**
     * Returns null when there is no package manager or the query throws; loadShareItems treats
     * null like an empty list.
     */
    private List<ResolveInfo> queryShareActivities() {
        List<ResolveInfo> resolveInfoList = null;
        Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setType("text/plain");
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                resolveInfoList = pm.queryIntentActivities(shareIntent, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resolveInfoList;
    }

    /**
     * Runs a fresh query on each call instead of reading the dialog's list. Outside TYPE_ENABLE
     * the QR entry is always present, so this returns false; it can return true only for
     * TYPE_ENABLE with no whitelisted target.
     */
    public boolean hasNoShareTargets() {
        List<AppEntry> shareItems = loadShareItems();
        return (shareItems == null || shareItems.size() <= 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_select_dialog);
        GridView gv = (GridView) findViewById(R.id.share_select_dialog_gv);
        shareItems = loadShareItems();
        adapter = new ShareAdapter(context, shareItems);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new ShareItemClickListener());
        TextView button = (TextView) findViewById(R.id.share_select_dialog_button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private class ShareItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The dialog is dismissed first, and a failure there is caught so the chosen action
            // still runs.
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Position 0 is the QR entry only when that entry was added, which happens for every
            // type except TYPE_ENABLE.
            if (position == 0 && type != ShareSelectType.TYPE_ENABLE) {
                Intent intent = new Intent(context, QrcodeActivity.class);
                context.startActivity(intent);
            } else {
                AppEntry shareItem = (AppEntry) adapter.getItem(position);
                if (shareItem != null) {
                    shareTo(shareItem);
                    // Set after any non-null entry is handed to shareTo; shareTo catches its own
                    // errors, so the preference is set even if the launch fails.
                    if (type == ShareSelectType.TYPE_ENABLE) {
                        AppUtils.setPreferences(context, AppConstants.IS_CALL_BLOCKING, true);
                    }
                }
            }
        }
    }

}
