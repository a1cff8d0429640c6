/*
 * Lists the block-list numbers with their names and a remove button on each row. It keeps the list
 * passed in, and a remove takes the record out of both that list and AddNumberDatabase before
 * refreshing. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.cyvibex.supercleanpro.masterantivirus.callblocking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.AddNumberDatabase;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.AddNumberRecord;

import java.util.ArrayList;

public class NumberListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<AddNumberRecord> numbers = new ArrayList<>();

    /**
     * The caller's list is used directly, so removals here also change the list the owning screen
     * holds.
     */
    public NumberListAdapter(Context c, ArrayList<AddNumberRecord> numbers) {
        context = c;
        this.numbers = numbers;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public Object getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it shifts for every row below a removed one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cb_number_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.numberView = (TextView) convertView.findViewById(R.id.cb_list_in_item_number);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.cb_list_in_item_name);
            viewHolder.removeButton = (ImageView) convertView.findViewById(R.id.cb_list_in_item_menu);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The record is captured as a final local, so the listener removes the object bound now,
        // not whatever sits at this position after earlier removals shift the list.
        final AddNumberRecord record = numbers.get(position);
        // A null record leaves the row's text, background and listener from the view's last use.
        if (record != null) {
            viewHolder.numberView.setText(record.number);
            viewHolder.nameView.setText(record.name);
            // The background is set on every bind, so each recycled row shows the remove icon.
            viewHolder.removeButton.setBackgroundResource(R.drawable.red_minus_big);
            // A new listener is set on each bind, replacing the one left from the view's previous
            // row.
            viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the record this row shows from the list and from the database, so a
                    // second tap before the rows re-bind removes nothing else. Both happen before
                    // notifyDataSetChanged so the list and the database agree.
                    numbers.remove(record);
                    AddNumberDatabase.getInstance().deleteRecord(record);
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        TextView numberView;
        TextView nameView;
        ImageView removeButton;
    }

}
