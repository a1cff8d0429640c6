/*
 * Adapter over a caller-owned list of AppEntry objects that inflates item_share cells and fills
 * each cell's icon and name. It reuses recycled cells.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppEntry;

import java.util.List;

/**
 * Grid cells of ShareSelectDialog: each AppEntry's icon and, in its packageName field, its display
 * label.
 */
public class ShareAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<AppEntry> items;

    /**
     * The list reference is kept as given, so the caller must call notifyDataSetChanged after
     * changing it.
     */
    public ShareAdapter(Context context, List<AppEntry> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids are not stable when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already has the item_share layout, so only its contents are overwritten
        // below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_share, parent, false);
        }
        AppEntry item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.item_share_icon)).setImageDrawable(item.icon);
        ((TextView) convertView.findViewById(R.id.item_share_name)).setText(item.packageName);
        return convertView;
    }
}
