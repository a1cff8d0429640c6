/*
 * Shows the apps stored as ignored in the record database and lets the user take each one off that
 * list. onCreate loads the ignored records into items, keeps the layout inflater, then attaches
 * the adapter, which reads items and inflater for every row. Pressing a row's delete icon drops
 * the entry from the shown list and from the ignored records, adds it back to the normal records
 * when its file still exists and no record exists for its package, and then redraws the list.
 */
package com.cyvibex.supercleanpro.masterantivirus.scan.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;

import java.io.File;
import java.util.List;

public class IgnorelistActivity extends BaseActivity {

    private ListView listView = null;
    private LayoutInflater inflater = null;
    /**
     * Null until onCreate fills it, so the adapter must not be attached or queried before that;
     * the delete handler removes from this same list, which keeps the adapter's count in step with
     * the rows.
     */
    private List<AppScanResult> items = null;
    private BaseAdapter adapter = new BaseAdapter() {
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
            // Every row reports id 0, so ids cannot be used to tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_ignore, null);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
                viewHolder.label = (TextView) convertView.findViewById(R.id.text_label);
                viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.image_delete);
                // The listener is set once per inflated row and reads its target from the button's
                // tag, which each bind below overwrites, so a recycled row deletes the item it
                // currently shows rather than the one it was first built for.
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppScanResult result = (AppScanResult) v.getTag();
                        if (result != null) {

                            items.remove(result);

                            DatabaseManager.getInstance().recordDatabase.removeIgnoredRecord(result.packageName);
                            File file = new File(result.filePath);

                            // Still present on disk and not yet recorded: put it back into the records
                            if (file.exists() && !DatabaseManager.getInstance().recordDatabase.existsRecord(result.packageName)) {
                                DatabaseManager.getInstance().recordDatabase.addRecord(result);
                            }

                            // Needed after removing from items so that getCount and the drawn rows
                            // match the shortened list.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

                convertView.setTag(viewHolder);
            }

            AppScanResult result = items.get(position);

            if (result != null) {
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                viewHolder.deleteButton.setTag(result);
                viewHolder.icon.setBackground(result.icon);
                viewHolder.label.setText(result.label);
            }
            return convertView;
        }


        class ViewHolder {
            public ImageView icon;
            public TextView label;
            public ImageView deleteButton;
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ignorelist);

        TextView textView = (TextView) findViewById(R.id.text_title);
        textView.setText(getResources().getString(R.string.title_ignore_list));

        LinearLayout backBtn = (LinearLayout) findViewById(R.id.button_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before the adapter is attached below, since getCount and getView read items.
        items = DatabaseManager.getInstance().recordDatabase.getIgnoredRecords();
        inflater = getLayoutInflater();


        listView = (ListView) findViewById(R.id.listview_ignore);
        listView.setAdapter(adapter);
    }
}
