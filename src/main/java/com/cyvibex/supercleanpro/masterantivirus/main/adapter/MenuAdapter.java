/*
 * Supplies drawer menu rows to a list view from a list of DrawerMenuItem. The first row is a
 * non-clickable header inflated from a tag layout, and every later row shows one item's title and
 * icon. getView asks getItemViewType which layout to use. isEnabled and areAllItemsEnabled
 * together keep the header from being selected, and setItems replaces the whole backing list.
 */
package com.cyvibex.supercleanpro.masterantivirus.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.main.model.DrawerMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名: MenuAdapter
 * @描述: 菜单列表适配器
 */
public class MenuAdapter extends BaseAdapter {

    /**
     * View type ids must be distinct and lie in 0..getViewTypeCount()-1, so with a count of 2 only
     * 0 and 1 are valid.
     */
    private int itemType = 0;
    private int tagType = 1;
    private LayoutInflater inflater = null;
    private Context context = null;
    private List<DrawerMenuItem> items = new ArrayList<>();

    public MenuAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so a list already showing
     * the adapter picks up the new rows only once it is notified or the adapter is set again.
     */
    public void setItems(List<DrawerMenuItem> items) {
        this.items = items;
    }

    /**
     * Returning false makes the ListView consult isEnabled row by row, which is how the header at
     * position 0 stays unclickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so an item's id changes if the list is reordered.
        return position;
    }

    /**
     * Row 0 is always the tag header, even if items holds a DrawerMenuItem at that index. All other
     * rows use the menu item layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return tagType;
        }

        return itemType;
    }

    @Override
    public int getViewTypeCount() {
        // Separate recycling pools for header and menu rows mean the item branch of getView never
        // receives a recycled header view.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);

        if (itemViewType == tagType){
            // convertView is ignored here and a fresh header view is inflated on every call, with
            // no data bound to it.
            convertView = inflater.inflate(R.layout.item_menu_tag, parent, false);
        }else if (itemViewType == itemType){
            ViewHolder viewHolder;
            // The ViewHolder is attached only on first inflation. Recycled views of the item type
            // always carry one because the type pools are kept apart.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_menu, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.text = (TextView) convertView.findViewById(R.id.item_menu_text);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.item_menu_image);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Rows and items share one index, so items.get(0) is never displayed. A null entry
            // leaves the recycled view's previous text and icon in place.
            DrawerMenuItem item = items.get(position);
            if (item != null) {
                viewHolder.text.setText(item.title);
                viewHolder.image.setBackgroundResource(item.iconRes);
            }
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return position == 0 ? false : true;
    }

    private static class ViewHolder {
        public TextView text;
        public ImageView image;
    }

}
