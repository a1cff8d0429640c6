/*
 * Fills a list of preinstalled apps, showing each one's icon, name, size and one action label. The
 * label reads disable or enable according to the current enableType. Rows are recycled through a
 * ViewHolder stored in the view tag. Tapping the action label passes the row's package name to
 * AppDetailsUtils. updateSizes writes new sizes into the held AppInfo objects and leaves
 * refreshing the list to the caller.
 */
package com.cyvibex.supercleanpro.masterantivirus.appmanager.adapter;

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
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppDetailsUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppsEnableType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreinstalledAdapter extends BaseAdapter {
    /**
     * Starts in the disable mode. The label chosen in getView follows this value, and a change
     * shows only after the list redraws.
     */
    private AppsEnableType enableType = AppsEnableType.TYPE_DISABLE;
    private LayoutInflater inflater;
    private Context context;
    private List<AppInfo> apps = new ArrayList<>();

    public PreinstalledAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setEnableType(AppsEnableType enableType) {
        this.enableType = enableType;
    }

    /**
     * Keeps the caller's list by reference; passing null makes getCount report 0.
     */
    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }

    /**
     * Only apps whose package name is a key in the map get a new size; the others keep theirs. The
     * list is not redrawn here, so a caller needs notifyDataSetChanged to show the new values.
     */
    public void updateSizes(Map<String, Long> sizes) {
        if (apps == null) return;
        for (AppInfo appInfo : apps) {
            if (sizes.containsKey(appInfo.getPackageName())) {
                appInfo.setSize(sizes.get(appInfo.getPackageName()));
            }
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its child views looked up once; a recycled row reuses the
        // holder saved in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.am_preinstalled_item, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.am_preinstalled_item_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.am_preinstalled_item_name);
            holder.sizeView = (TextView) convertView.findViewById(R.id.am_preinstalled_item_size);
            holder.disableView = (TextView) convertView.findViewById(R.id.am_preinstalled_item_disable);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AppInfo appInfo = apps.get(position);

        if (appInfo != null) {
            // Any exception while turning the stored icon bytes into a drawable falls back to the
            // default icon.
            try {
                Drawable icon = BitmapUtils.byteArrayToDrawable(appInfo.getIconBytes());
                holder.iconView.setBackground(icon);
            } catch (Exception e) {
                holder.iconView.setBackgroundResource(R.drawable.ic_default);
            }
            holder.nameView.setText(appInfo.getAppName());
            holder.sizeView.setText(ConvertUtils.makeSizeToString(appInfo.getSize()));

            switch (enableType) {
                case TYPE_DISABLE:
                    holder.disableView.setText(context.getResources().getString(R.string.am_disable));
                    break;
                case TYPE_ENABLE:
                    holder.disableView.setText(context.getResources().getString(R.string.am_enable));
                    break;
                default:
                    break;
            }

            // A fresh listener is set on every bind, so a recycled row opens details for the app
            // now at this position, not the one it showed before.
            holder.disableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDetailsUtils.showInstalledAppDetails(context, appInfo.getPackageName());
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView sizeView;
        TextView disableView;
    }
}
