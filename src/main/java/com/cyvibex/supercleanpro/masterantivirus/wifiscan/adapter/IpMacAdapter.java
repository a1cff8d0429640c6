/*
 * Feeds a list of scanned network devices into a list view, one row per IP_MAC entry, showing its
 * IP, its MAC in parentheses and its manufacturer. getView reuses rows through a tagged
 * ViewHolder. It also chooses an icon: the first entry always gets the self icon, and later
 * entries are matched on their manufacturer text.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.devicescan.IP_MAC;

import java.util.List;

public class IpMacAdapter extends BaseAdapter {

    private Context context;
    private List<IP_MAC> devices;

    static class ViewHolder {
        public TextView ip;
        public TextView mac;
        public TextView name;
        public ImageView icon;
    }

    private LayoutInflater inflater = null;

    public IpMacAdapter(Context context, List<IP_MAC> devices) {
        this.context = context;
        // Keeps the caller's list by reference, so changes to it appear after
        // notifyDataSetChanged.
        this.devices = devices;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id shifts when entries before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when no recycled view is offered. Its child views are looked up
        // once and stored as the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_wifi, null);
            holder.ip = (TextView) convertView.findViewById(R.id.item_wifi_ip);
            holder.mac = (TextView) convertView
                    .findViewById(R.id.item_wifi_mac);
            holder.name = (TextView) convertView
                    .findViewById(R.id.item_wifi_name);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.item_wifi_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.ip.setText(devices.get(position).mIp);
        holder.mac.setText("(" + devices.get(position).mMac + ")");
        holder.name.setText(devices.get(position).mManufacture);
        // matches requires the whole manufacturer string to fit the pattern, ignoring case, so
        // "APPLE" gets the Apple icon but "Apple Inc" does not. The cisco|h3c pattern accepts
        // exactly either name. The Mobile check is a case-sensitive substring test. Past position
        // 0, a null manufacturer throws here.
        if (position == 0) {
            holder.icon.setImageResource(R.drawable.icon_self);
        } else if (devices.get(position).mManufacture.matches("(?i)apple")) {
            holder.icon.setImageResource(R.drawable.icon_apple);
        } else if (devices.get(position).mManufacture.matches("(?i)cisco|h3c")) {
            // cisco or h3c
            holder.icon.setImageResource(R.drawable.icon_router);
        } else if (devices.get(position).mManufacture.matches("(?i)nokia")) {
            holder.icon.setImageResource(R.drawable.icon_windows);
        } else if (devices.get(position).mManufacture.contains("Mobile")) {
            holder.icon.setImageResource(R.drawable.icon_phone);
        } else {
            holder.icon.setImageResource(R.drawable.icon_devices);
        }

        return convertView;
    }

}
