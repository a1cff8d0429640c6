/*
 * Lists installed apps for uninstalling, each row showing an icon, name, size and tick, plus an
 * info button that opens a detail dialog. Selection is kept in each AppInfo's own selected flag
 * rather than a separate list, so getSelectedPackageNames just scans the list for flagged entries.
 * The sortTag set by the caller changes only the secondary text: under the date sort the row also
 * shows the install date.
 */
package com.cyvibex.supercleanpro.masterantivirus.appmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.BitmapUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.dialog.UninstallerInfoDialog;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppsSortTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UninstallerAdapter extends BaseAdapter {
    private List<AppInfo> apps = null;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Defaults to the size sort, under which rows show only the size.
     */
    private AppsSortTag sortTag = AppsSortTag.TYPE_SIZE;

    public UninstallerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return apps != null ? apps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so the listeners below are bound fresh for this
        // position.
        convertView = inflater.inflate(R.layout.am_uninstaller_in_item, parent, false);

        convertView.findViewById(R.id.am_uninstaller_in_item_info).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The item is looked up by position when tapped, so it reflects the list at click
                // time rather than at bind time.
                AppInfo info = (AppInfo) getItem(position);
                showInfoDialog(info);
            }
        });

        ImageView iconImgView = (ImageView) convertView.findViewById(R.id.am_uninstaller_in_item_icon);
        TextView nameTxtView = (TextView) convertView.findViewById(R.id.am_uninstaller_in_item_name);
        TextView sizeTxtView = (TextView) convertView.findViewById(R.id.am_uninstaller_in_item_size);
        ImageView selectedImgView = (ImageView) convertView.findViewById(R.id.am_uninstaller_in_item_selected);
        selectedImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo app = (AppInfo) getItem(position);
                // Flips the flag on the AppInfo itself and redraws, so the tick image set below
                // picks up the new state.
                app.setSelected(!app.isSelected());
                notifyDataSetChanged();
            }
        });
        AppInfo app = (AppInfo) getItem(position);
        if (app != null) {
            try {
                Drawable icon = BitmapUtils.byteArrayToDrawable(app.getIconBytes());
                iconImgView.setBackground(icon);
            } catch (Exception e) {
                iconImgView.setBackgroundResource(R.drawable.ic_default);
            }
            nameTxtView.setText(app.getAppName());

            // With TYPE_DATE the text is the install date, two spaces, then the size; every other
            // tag shows the size alone.
            switch (sortTag) {
                case TYPE_DATE:
                    sizeTxtView.setText(String.format(String.format("%s  %s", app.getInstallDate(), ConvertUtils.makeSizeToString(app.getSize()))));
                    break;
                default:
                    sizeTxtView.setText(ConvertUtils.makeSizeToString(app.getSize()));
                    break;
            }

            if (app.isSelected()) {
                selectedImgView.setImageResource(R.drawable.item_selected);
            } else {
                selectedImgView.setImageResource(R.drawable.item_select);
            }
        }
        return convertView;
    }

    /**
     * Returns a new list of the flagged apps' package names in list order. Null entries are
     * skipped, and the apps list must already be set.
     */
    public ArrayList<String> getSelectedPackageNames() {
        ArrayList<String> pkgNames = new ArrayList<String>();
        for (AppInfo app : apps) {
            if (app != null && app.isSelected()) {
                pkgNames.add(app.getPackageName());
            }
        }
        return pkgNames;
    }

    public void setSortTag(AppsSortTag sortTag) {
        this.sortTag = sortTag;
    }

    /**
     * Only apps whose package name is a key in the map get a new size. The list is not redrawn
     * here, so the caller must refresh it.
     */
    public void updateSizes(HashMap<String, Long> sizes) {
        for (AppInfo appInfo : apps) {
            if (sizes.containsKey(appInfo.getPackageName())) {
                appInfo.setSize(sizes.get(appInfo.getPackageName()));
            }
        }
    }

    /**
     * The context must be an Activity for this cast, and the dialog is shown only while that
     * Activity is not finishing.
     */
    private void showInfoDialog(AppInfo app) {
        UninstallerInfoDialog dialog = new UninstallerInfoDialog(context, app);
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }
}
