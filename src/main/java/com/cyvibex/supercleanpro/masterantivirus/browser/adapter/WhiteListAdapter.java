/*
 * Lists the URL entries from UrlDatabase's ignore records, one row each with the url text and a
 * remove icon. Pressing remove deletes that url from the database, drops the entry from the
 * adapter's own list and calls notifyDataSetChanged so the rows redraw.
 */
package com.cyvibex.supercleanpro.masterantivirus.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.browser.UrlDatabase;
import com.cyvibex.supercleanpro.masterantivirus.browser.struct.UrlEntry;

import java.util.List;

public class WhiteListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<UrlEntry> urls;
    public WhiteListAdapter(Context context){
        // Loaded once here; getCount and getView index into this list, and each removal changes it
        // in place.
        urls = UrlDatabase.getInstance().queryAllIgnoreRecords();
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder=null;
        // A new row is inflated once and its views are kept in a ViewHolder tag, so recycled rows
        // skip findViewById.
        if(view==null){
            holder=new ViewHolder();
            view = inflater.inflate(R.layout.item_white_list, null);
            holder.title = (TextView) view.findViewById(R.id.while_url);
            holder.removeButton=(ImageView)view.findViewById(R.id.white_remove);
            view.setTag(holder);
        }
        else{
            holder = (ViewHolder)view.getTag();
        }
        holder.title.setText(urls.get(position).url);
        // Set on every bind, because a recycled row still holds the listener for its old position.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlDatabase.getInstance().deleteIgnoreUrl(urls.get(position).url);
                // Removing shifts later entries down by one; the redraw rebinds rows so each
                // listener captures its new position.
                urls.remove(position);
                notifyDataSetChanged();
            }
        });
        return view;
    }
    public static class ViewHolder{
        public TextView title;
        public ImageView removeButton;
    }
}
