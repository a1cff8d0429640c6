/*
 * Lists the numbers stored in AddNumberDatabase and offers three ways to add one: manual entry,
 * the call log and the contacts picker. The add button reveals those three options in a staggered
 * sequence. Manual entry and call history open their own activities, while a picked contact comes
 * back through onActivityResult and is written here after loadContact resolves its name and first
 * phone number. blockedNumbers is the one list the adapter holds, so onResume refreshes it in
 * place rather than replacing it. Another row opens BlockingHistoryActivity.
 */
package com.cyvibex.supercleanpro.masterantivirus.callblocking.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.adapter.NumberListAdapter;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.AddNumberDatabase;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.AddNumberRecord;

import java.util.ArrayList;

public class CallListActivity extends BaseActivity {
    /**
     * The adapter keeps this reference, so after onCreate the field must not be reassigned; only
     * its contents change.
     */
    private ArrayList<AddNumberRecord> blockedNumbers = new ArrayList<>();
    private ListView listView;
    private NumberListAdapter adapter;

    /**
     * Resolves a picked contact URI to a record: the contact row gives DISPLAY_NAME and _ID, then
     * the phone table is queried for rows with that CONTACT_ID and only the first row's number is
     * used. Returns null when the contact cursor is null, when that number is empty, or when
     * anything throws, for instance getString on an empty cursor after moveToFirst finds no row.
     * If the phone cursor itself is null the record keeps its default empty number, which
     * insertRecord and updateRecord both ignore.
     */
    private AddNumberRecord loadContact(Uri contact) {
        Cursor c = null;
        Cursor phones = null;
        try {
            AddNumberRecord record = new AddNumberRecord();
            ContentResolver contentResolver = getContentResolver();
            c = contentResolver.query(contact, null, null, null, null);
            if (c != null) {
                c.moveToFirst();
                record.name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String id = c.getString(c
                        .getColumnIndex(ContactsContract.Contacts._ID));
                phones = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);

                if (phones != null) {
                    phones.moveToFirst();
                    String phoneNumber = phones.getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (TextUtils.isEmpty(phoneNumber))
                        return null;
                    record.number = normalizeNumber(phoneNumber);
                }
            } else {
                record = null;
            }
            return record;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phones != null)
                phones.close();
            if (c != null)
                c.close();
        }
        return null;
    }

    /**
     * Removes runs of spaces only, so "12 34  56" becomes "123456" while "(12) 34-56" becomes
     * "(12)34-56"; an empty or null input gives null.
     */
    private String normalizeNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber))
            return null;
        return phoneNumber.replaceAll(" +", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 0 is the one the contacts row passes to startActivityForResult;
            // resultCode is not checked, so only a null data intent stops the write.
            case 0:
                if (data != null) {
                    AddNumberRecord record = loadContact(data.getData());
                    if (record != null) {
                        // An existing number is updated and a new one inserted, since number is
                        // the primary key. The list is not refreshed here because onResume runs
                        // after onActivityResult and reloads it.
                        if (AddNumberDatabase.getInstance().hasNumber(record.number)) {
                            AddNumberDatabase.getInstance().updateRecord(record);
                        } else {
                            AddNumberDatabase.getInstance().insertRecord(record);
                        }
                    }
                } else {
                    return;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_list);
        TextView titleView = (TextView) findViewById(R.id.call_list_title);
        titleView.setText(getResources().getString(R.string.title_call_blocking));
        LinearLayout backView = (LinearLayout) findViewById(R.id.call_list_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallListActivity.this.finish();
            }
        });

        LinearLayout blockingHistoryView = (LinearLayout) findViewById(R.id.call_list_blocking_history);
        blockingHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CallListActivity.this, BlockingHistoryActivity.class);
                CallListActivity.this.startActivity(intent);
            }
        });

        listView = (ListView) findViewById(R.id.call_list_number_lv);
        // The table is read here, and again on each resume. That way numbers added in
        // AddNumberActivity or CallHistoryActivity appear on return.
        blockedNumbers = AddNumberDatabase.getInstance().getAllRecords();
        adapter = new NumberListAdapter(CallListActivity.this, blockedNumbers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new CallListItemClickListener());

        // Held final so the Runnables posted below can reach them.
        final LinearLayout addClick = (LinearLayout) findViewById(R.id.call_list_add_clicked);
        final LinearLayout addNumber = (LinearLayout) findViewById(R.id.call_list_add_number_ll);
        final LinearLayout callHistory = (LinearLayout) findViewById(R.id.call_list_call_history_ll);
        final LinearLayout addContacts = (LinearLayout) findViewById(R.id.call_list_add_contacts_ll);
        // Toggles the three add options with a 32 ms stagger. They are shown contacts, history,
        // manual at 32/64/96 ms and hidden in the reverse order. addContacts's visibility picks
        // the direction; it changes first when showing and last when hiding.
        addClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addContacts.getVisibility() == View.GONE) {
                    // Each Handler is created in onClick on the main thread, so every posted
                    // Runnable runs on the UI thread once its delay passes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addContacts.setVisibility(View.VISIBLE);
                        }
                    }, 32);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callHistory.setVisibility(View.VISIBLE);
                        }
                    }, 64);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addNumber.setVisibility(View.VISIBLE);
                        }
                    }, 96);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addNumber.setVisibility(View.GONE);
                        }
                    }, 32);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callHistory.setVisibility(View.GONE);
                        }
                    }, 64);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addContacts.setVisibility(View.GONE);
                        }
                    }, 96);
                }
            }
        });

        LinearLayout addNumberView = (LinearLayout) findViewById(R.id.call_list_add_number);
        addNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onResume rereads the table when this screen comes back to the front, so anything
                // stored meanwhile is listed.
                Intent intent = new Intent(CallListActivity.this, AddNumberActivity.class);
                CallListActivity.this.startActivity(intent);
            }
        });

        LinearLayout callHistoryView = (LinearLayout) findViewById(R.id.call_list_call_history);
        callHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CallHistoryActivity saves the tapped entry to AddNumberDatabase and finishes,
                // after which onResume here shows it.
                Intent intent = new Intent(CallListActivity.this, CallHistoryActivity.class);
                CallListActivity.this.startActivity(intent);
            }
        });

        LinearLayout addContactView = (LinearLayout) findViewById(R.id.call_list_add_contacts);
        addContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    // ACTION_PICK on the contacts URI lets the user choose one contact; its
                    // content URI arrives as data.getData() in onActivityResult under request code
                    // 0.
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setData(ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, 0);

                } catch (Exception e) {
                    // Covers, among others, the ActivityNotFoundException raised when no app
                    // handles the pick; the tap then does nothing.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list the adapter holds is refilled from the table.
        blockedNumbers.clear();
        blockedNumbers.addAll(AddNumberDatabase.getInstance().getAllRecords());
        // Needed because the adapter's list was changed in place; without it the list view keeps
        // showing the old rows.
        adapter.notifyDataSetChanged();
    }

    private class CallListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }
}
