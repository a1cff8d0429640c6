/*
 * Binds call-log entries to list rows showing a direction icon, the number, the name and a
 * relative time. Like the other adapters, it keeps the list passed in and recycles rows through a
 * ViewHolder in the view's tag.
 */
package com.cyvibex.supercleanpro.masterantivirus.callblocking.adapter;

import android.content.Context;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.TimeUtils;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.CallLogEntry;

import java.util.ArrayList;

public class CallHistoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<CallLogEntry> records = new ArrayList<>();

    /**
     * The caller's list is kept as is, so the owner must call notifyDataSetChanged after changing
     * it.
     */
    public CallHistoryAdapter(Context c, ArrayList<CallLogEntry> records) {
        context = c;
        this.records = records;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cb_call_history_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.cb_call_history_type);
            viewHolder.numberView = (TextView) convertView.findViewById(R.id.cb_call_history_number);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.cb_call_history_name);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.cb_call_history_time);
            // The holder is created only for fresh views; recycled views reuse the one in their
            // tag.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CallLogEntry entry = records.get(position);
        // A null entry skips all binding, so the row's views keep whatever they last showed.
        if (entry != null) {
            // Only OUTGOING_TYPE gets the outgoing icon. Incoming, missed and every other call
            // type get the incoming icon.
            if (entry.type == CallLog.Calls.OUTGOING_TYPE) {
                viewHolder.typeIcon.setImageResource(R.drawable.cb_call_out);
            } else {
                viewHolder.typeIcon.setImageResource(R.drawable.cb_call_in);
            }

            viewHolder.numberView.setText(entry.number);
            viewHolder.nameView.setText(entry.name);
            // entry.date goes to TimeUtils.getFormatDiff; a null or empty result clears the time
            // field instead of showing nothing stale.
            String formatDiff = TimeUtils.getFormatDiff(entry.date);

            if (TextUtils.isEmpty(formatDiff)) {
                viewHolder.timeView.setText("");
            } else {
                viewHolder.timeView.setText(formatDiff);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView typeIcon;
        TextView numberView;
        TextView nameView;
        TextView timeView;
    }

}
