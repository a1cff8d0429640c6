/*
 * List adapter over AppInfo rows held by an AppLockListStore, taking the list reference once in
 * the constructor. getView reuses row views through ViewHolder tags and fills in the label,
 * lock-state icon and package icon. Rows whose type is "head" also show a header with the store's
 * recommend count.
 */
package com.cyvibex.supercleanpro.masterantivirus.applock.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelterel.library.applock.model.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.applock.struct.AppLockListStore;

import java.util.ArrayList;

public class AppLockAdapter extends BaseAdapter
{
    private ArrayList<AppInfo> appList;
    private Context context;
    private LayoutInflater inflater;

    private AppLockListStore store;


    public AppLockAdapter(Context context, AppLockListStore store) {
        this.store = store;
        this.appList = store.getAppList();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * true gives item_selected and false gives item_select.
     */
    public static Drawable getLockStatusIcon(Context context, boolean status)
    {
        int iconId = status ? R.drawable.item_selected : R.drawable.item_select;
        return context.getResources().getDrawable(iconId);
    }


    /**
     * Looks up the icon by package name each time a row binds. A package that is not installed
     * logs the stack trace and returns null, which leaves the ImageView empty.
     */
    public Drawable getAppIcon(String pkgName) {
        Drawable app_icon = null;
        try {
            app_icon = context.getPackageManager().getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return app_icon;
    }

    public ArrayList<AppInfo> getAppList()
    {
        return appList;
    }


    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions or a null list give null rather than throwing.
        return (appList != null && position >= 0 && position < getCount()) ? appList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    public static class ViewHolder
    {
        public ImageView lockStatusView;
        public ImageView iconView;
        public TextView labelView;
        public LinearLayout typeLayout;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // Inflates and caches the child views only for a new row; recycled rows reuse the holder
        // stored in the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_app_list, null);

            holder.iconView = (ImageView) view.findViewById(R.id.app_icon);
            holder.lockStatusView = (ImageView) view.findViewById(R.id.app_lock_status);
            holder.labelView = (TextView) view.findViewById(R.id.app_label);
            holder.typeLayout = (LinearLayout) view.findViewById(R.id.app_type_name);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        AppInfo appInfo = (AppInfo) getItem(position);

        String packageName = appInfo.getPackageName();
        String label = appInfo.getLabel();
        String type = appInfo.getType();
        boolean lock = appInfo.isLocked();

        holder.labelView.setText(label);
        holder.lockStatusView.setImageDrawable(getLockStatusIcon(context, lock));
        holder.iconView.setImageDrawable(getAppIcon(packageName));

        // The header must be hidden in the else branch because a recycled row may have been a head
        // row. Example: with a recommend count of 3, the string is formatted with "3".
        if(type.equals("head")) {
            holder.typeLayout.setVisibility(View.VISIBLE);
            TextView lockText = (TextView) holder.typeLayout.findViewById(R.id.lock_text);

            lockText.setText(String.format(context.getResources().getString(R.string.applock_info_issues), store.getRecommendCount() + ""));
            // The empty listener makes the header clickable, so taps on it go to this handler.
            holder.typeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        else {
            holder.typeLayout.setVisibility(View.GONE);
        }
        return view;
    }
}
