/*
 * Binds a list of AppInfo records to rows of the applock_item_app_list layout. getView reuses rows
 * through a ViewHolder kept in each row's tag. It reads each record's label, type and lock flag,
 * and asks the PackageManager for the app icon on every bind. The list passed in is held by
 * reference, so changes made to it show after notifyDataSetChanged.
 */
package com.pelterel.library.applock.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelterel.library.R;
import com.pelterel.library.applock.model.AppInfo;
import com.pelterel.library.applock.view.LockButtonView;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {

    private ArrayList<AppInfo> apps;
    private Context context;
    private LayoutInflater inflater;

    public AppListAdapter(Context context, ArrayList<AppInfo> apps) {
        this.apps = apps;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Looks up the installed app's icon by package name. An unknown or uninstalled package prints
     * the stack trace and yields null, and setImageDrawable(null) then clears the icon view.
     */
    public Drawable loadAppIcon(String packageName) {
        Drawable icon = null;
        try {
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int pos) {
        // Positions outside 0..size-1 give null rather than throwing; for example, pos 5 with 5
        // apps returns null.
        if (apps == null) return null;
        if (pos < 0 || pos >= getCount()) {
            return null;
        }
        return apps.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id is the position itself, so ids do not stay with an app when the list changes.
        return pos;
    }

    @Override
    public View getView(int pos, View reuseView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its four child views are looked up once; a recycled row
        // carries those lookups in its tag.
        if (reuseView == null) {
            viewHolder = new ViewHolder();
            reuseView = inflater.inflate(R.layout.applock_item_app_list, null);
            viewHolder.iconView = (ImageView) reuseView.findViewById(R.id.app_icon);
            viewHolder.lockStatusView = (LockButtonView) reuseView.findViewById(R.id.app_lock_status);
            viewHolder.labelView = (TextView) reuseView.findViewById(R.id.app_label);
            viewHolder.typeNameView = (TextView) reuseView.findViewById(R.id.app_type_name);
            reuseView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) reuseView.getTag();
        }
        AppInfo appInfo = (AppInfo) getItem(pos);
        String pkg = appInfo.getPackageName();
        String label = appInfo.getLabel();
        String typeName = appInfo.getType();
        boolean lock = appInfo.isLocked();
        viewHolder.labelView.setText(label);
        // The lock state is written on every bind because a recycled row still shows the state of
        // the app it held before. The same false argument goes to setLock and setUnlock.
        if (lock) { //lock
            viewHolder.lockStatusView.setLock(false);
        } else { //unlock
            viewHolder.lockStatusView.setUnlock(false);
        }
        viewHolder.iconView.setImageDrawable(loadAppIcon(pkg));
        // Only a non-empty type shows the type label, and an empty one hides it with GONE so it
        // takes no space. The type must not be null, since equals is called on it.
        if (!typeName.equals("")) {
            viewHolder.typeNameView.setText(typeName);
            viewHolder.typeNameView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.typeNameView.setVisibility(View.GONE);
        }
        return reuseView;
    }


    /**
     * Caches a row's child views so findViewById runs once per inflated row.
     */
    public static class ViewHolder {
        public ImageView iconView;
        public LockButtonView lockStatusView;
        public TextView labelView;
        public TextView typeNameView;
    }
}
