/*
 * Binds blocked-call records to list rows showing the number and how long ago the call was
 * blocked. It keeps the list passed in rather than a copy, so changes the activity makes to that
 * list appear after notifyDataSetChanged. Rows are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.cyvibex.supercleanpro.masterantivirus.callblocking.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.TimeUtils;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.BlockingHistoryRecord;

import java.util.ArrayList;

public class BlockingHistoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater = null;
    /**
     * The initializer's empty list is replaced by the constructor's argument; a null argument
     * would make getCount throw.
     */
    private ArrayList<BlockingHistoryRecord> records = new ArrayList<>();

    public BlockingHistoryAdapter(Context c, ArrayList<BlockingHistoryRecord> records) {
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
        // The id is just the position, so it changes for later rows when a record above them is
        // deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cb_blocking_history_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.numberView = (TextView) convertView.findViewById(R.id.blocking_history_item_number);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.blocking_history_item_time);
            // The holder is stored in the tag so recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BlockingHistoryRecord record = records.get(position);
        viewHolder.numberView.setText(record.number);
        // callTime is the millisecond string PhoneStateReceiver stores. A null or empty result is
        // written as "", so the time field is cleared rather than left unset.
        String formatDiff = TimeUtils.getFormatDiff(record.callTime);

        if (TextUtils.isEmpty(formatDiff)) {
            viewHolder.timeView.setText("");
        } else {
            viewHolder.timeView.setText(formatDiff);
        }
        return convertView;
    }

    static class ViewHolder {
        public TextView numberView;
        public TextView timeView;
    }

}
