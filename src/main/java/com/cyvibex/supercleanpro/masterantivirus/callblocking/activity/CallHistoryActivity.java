/*
 * Reads the device call log into a list, at most 80 entries with a number, and saves a tapped
 * entry to AddNumberDatabase. onCreate fills callLogs through loadCallLog before handing that same
 * list to the adapter, so list positions and callLogs indices line up. A tap writes the entry's
 * number and cached name, updating the row if the number is already stored and inserting it
 * otherwise, then closes the screen.
 */
package com.cyvibex.supercleanpro.masterantivirus.callblocking.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.adapter.CallHistoryAdapter;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.AddNumberDatabase;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.AddNumberRecord;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.CallLogEntry;

import java.util.ArrayList;

public class CallHistoryActivity extends BaseActivity {
    /**
     * Filled once in onCreate and shared by reference with the adapter and the click listener.
     */
    private ArrayList<CallLogEntry> callLogs = new ArrayList<>();

    private void loadCallLog() {
        try {
            // The loop stops at 80 rows, newest first under the default date-descending order (the
            // call log provider refuses a LIMIT in the sort order).
            Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME},
                    null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            if (cursor != null) {
                // Rows with an empty number are skipped without counting toward 80, so the loop
                // may read past 80 rows; for example, if 5 of the first 85 rows lack a number and
                // the rest have one, all 85 are read to collect 80 entries.
                while (callLogs.size() < 80 && cursor.moveToNext()) {
                    CallLogEntry entry = new CallLogEntry();
                    entry.number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    if (TextUtils.isEmpty(entry.number))
                        continue;
                    entry.name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    if (TextUtils.isEmpty(entry.name))
                        entry.name = "";
                    entry.type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                    // DATE holds milliseconds since the epoch; it is kept as the decimal text the
                    // cursor returns.
                    entry.date = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
                    callLogs.add(entry);
                }
                cursor.close();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_history);
        TextView titleView = (TextView) findViewById(R.id.text_title);
        titleView.setText(getResources().getString(R.string.title_call_history));
        LinearLayout backView = (LinearLayout) findViewById(R.id.button_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallHistoryActivity.this.finish();
            }
        });

        ListView numberList = (ListView) findViewById(R.id.call_history_lv);
        loadCallLog();
        CallHistoryAdapter adapter = new CallHistoryAdapter(CallHistoryActivity.this, callLogs);
        numberList.setAdapter(adapter);
        numberList.setOnItemClickListener(new CallHistoryItemClickListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class CallHistoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CallLogEntry entry = callLogs.get(position);
            if (entry == null)
                return;
            // The number is stored as the call log gives it, without the space removal
            // CallListActivity applies to picked contacts; addTime is set to the current time by
            // the record's field initializer.
            AddNumberRecord numberRecord = new AddNumberRecord(entry.number, entry.name);
            // number is the table's primary key, so a number already present is updated, because
            // an insert of it would fail.
            if (AddNumberDatabase.getInstance().hasNumber(entry.number)) {
                AddNumberDatabase.getInstance().updateRecord(numberRecord);
            } else {
                AddNumberDatabase.getInstance().insertRecord(numberRecord);
            }
            // Closing brings CallListActivity back to the front, and its onResume rereads the
            // table and shows the new entry.
            CallHistoryActivity.this.finish();
        }
    }
}
