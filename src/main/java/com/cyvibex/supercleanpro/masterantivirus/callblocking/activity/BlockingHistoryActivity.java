/*
 * Shows the blocked-call history from BlockingHistoryDatabase. Tapping a row opens a popup to
 * delete the record, call the number back or text it, and a menu popup clears everything. records
 * is one list shared with BlockingHistoryAdapter: onCreate hands it over, and every later change
 * clears and refills that same list and then calls notifyDataSetChanged. The tapped row is kept in
 * selectedRecord for the popup actions. onResume reloads the list and, when the screen was opened
 * from the block notification, resets the counter PhoneStateReceiver uses in its notification
 * title.
 */
package com.cyvibex.supercleanpro.masterantivirus.callblocking.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.DensityUtil;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.adapter.BlockingHistoryAdapter;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.BlockingHistoryDatabase;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.BlockingHistoryRecord;

import java.util.ArrayList;

public class BlockingHistoryActivity extends BaseActivity {

    private ListView listView;
    private BlockingHistoryAdapter adapter;

    /**
     * Both popups are built once in onCreate and reused. The dismiss helpers check for null, so
     * they can run before the popups exist.
     */
    private PopupWindow itemPopup = null;
    private PopupWindow menuPopup = null;

    /**
     * Set by ItemClickListener on each tap; the delete, call and SMS actions read it and do
     * nothing while it is null.
     */
    private BlockingHistoryRecord selectedRecord = null;

    /**
     * The initializer's empty list is replaced in onCreate by the database list. After that the
     * reference must stay the same, or the adapter would keep showing the old list.
     */
    private ArrayList<BlockingHistoryRecord> records = new ArrayList<>();

    private View.OnClickListener onDeleteItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The popup is closed first, so it goes away even if the delete throws.
                dismissItemPopup();
                if (selectedRecord != null) {
                    BlockingHistoryDatabase.getInstance().deleteRecord(selectedRecord);
                    // The list the adapter holds is refilled from the table.
                    records.clear();
                    records.addAll(BlockingHistoryDatabase.getInstance().getAllRecords());
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener onCallClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                dismissItemPopup();
                if (selectedRecord != null) {
                    // ACTION_CALL dials directly and needs CALL_PHONE. Without that permission, or
                    // with no app that places calls, the exception is caught and nothing happens.
                    Uri uri = Uri.parse("tel:" + selectedRecord.number);
                    Intent intent = new Intent(Intent.ACTION_CALL, uri);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener onSmsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                dismissItemPopup();
                if (selectedRecord != null) {
                    // SENDTO with an smsto: URI opens a messaging app addressed to the number; the
                    // empty sms_body starts the message blank.
                    Intent smsIntent = new Intent();
                    smsIntent.setAction("android.intent.action.SENDTO");
                    smsIntent.setData(Uri.parse("smsto:" + selectedRecord.number));
                    smsIntent.putExtra("sms_body", "");
                    startActivity(smsIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener onClearClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                dismissMenuPopup();
                // Clears the whole history; the list is then refilled, as after a single delete.
                BlockingHistoryDatabase.getInstance().clearAll();
                records.clear();
                records.addAll(BlockingHistoryDatabase.getInstance().getAllRecords());
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void initItemPopup() {
        View popView = getLayoutInflater().inflate(R.layout.cb_blocking_history_item_popup, null);
        // The fourth constructor argument makes the popup focusable, so it takes focus while it is
        // shown.
        itemPopup = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        itemPopup.setTouchable(true);
        itemPopup.setOutsideTouchable(true);

        LinearLayout itemPopupContent = (LinearLayout) popView.findViewById(R.id.blocking_history_item_popup_ll);
        TextView deleteButton = (TextView) popView.findViewById(R.id.blocking_history_item_popup_delete);
        deleteButton.setOnClickListener(onDeleteItemClick);

        TextView callButton = (TextView) popView.findViewById(R.id.blocking_history_item_popup_call);
        callButton.setOnClickListener(onCallClick);

        TextView smsButton = (TextView) popView.findViewById(R.id.blocking_history_item_popup_message);
        smsButton.setOnClickListener(onSmsClick);

        // A touch on the content layout that no child button takes closes the popup. Returning
        // false leaves the event unconsumed.
        itemPopupContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissItemPopup();
                return false;
            }
        });
    }

    /**
     * The isShowing check makes this a no-op when the popup is hidden, so every action and
     * lifecycle method can call it freely.
     */
    private void dismissItemPopup() {
        if (itemPopup != null && itemPopup.isShowing()) {
            itemPopup.dismiss();
        }
    }

    private void initMenuPopup() {
        View popView = getLayoutInflater().inflate(R.layout.cb_blocking_history_popup, null);
        // Built the same way as the item popup, but it holds only the clear-all action.
        menuPopup = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);

        LinearLayout menuPopupContent = (LinearLayout) popView.findViewById(R.id.blocking_history_popup_ll);
        TextView clearButton = (TextView) popView.findViewById(R.id.blocking_history_popup_delete);
        clearButton.setOnClickListener(onClearClick);

        menuPopupContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissMenuPopup();
                return false;
            }
        });
    }

    private void dismissMenuPopup() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blocking_history);

        TextView titleView = (TextView) findViewById(R.id.blocking_history_title);
        titleView.setText(getResources().getString(R.string.title_blocking_history));

        LinearLayout backButton = (LinearLayout) findViewById(R.id.blocking_history_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.blocking_history_lv);

        // The database list becomes the shared list before the adapter is created, so the activity
        // and the adapter hold one ArrayList.
        records = BlockingHistoryDatabase.getInstance().getAllRecords();
        adapter = new BlockingHistoryAdapter(BlockingHistoryActivity.this, records);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());

        // Both popups must exist before any tap, because the menu button and ItemClickListener use
        // them without null checks.
        initItemPopup();

        initMenuPopup();

        LinearLayout menuButton = (LinearLayout) findViewById(R.id.blocking_history_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content is measured with UNSPECIFIED specs to get its natural width before
                // it has ever been laid out on screen.
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                menuPopup.getContentView().measure(w, h);
                int width = menuPopup.getContentView().getMeasuredWidth();
                // The measured width goes through DensityUtil.dip2px and is used as the horizontal
                // offset from the menu button, with no vertical offset.
                menuPopup.showAsDropDown(v, DensityUtil.dip2px(BlockingHistoryActivity.this, width), 0);
            }
        });

    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // records is the same list the adapter shows, so the position maps to the tapped
            // record.
            selectedRecord = records.get(position);
            if (selectedRecord != null) {
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                itemPopup.getContentView().measure(w, h);
                int width = itemPopup.getContentView().getMeasuredWidth();
                // The negative 50dp vertical offset raises the popup so it overlaps the tapped row
                // instead of hanging below it.
                itemPopup.showAsDropDown(view, DensityUtil.dip2px(BlockingHistoryActivity.this, width), -DensityUtil.dip2px(BlockingHistoryActivity.this, 50.0F));
            }

        }

    }

    @Override
    public void onDestroy() {
        // Both popups are closed before the activity goes away, so neither window stays shown over
        // a destroyed activity.
        dismissItemPopup();
        dismissMenuPopup();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a launch from the block notification carries formNotification as true. That case
        // sets the counter back to 0, so the next blocked call's notification starts again at 1.
        if (getIntent().getBooleanExtra("formNotification", false)) {
            AppUtils.setPreferences(BlockingHistoryActivity.this, "CALL_BLOCKING_COUNT", 0);
        }
        // Every resume reloads the list, so calls blocked while the screen was away show.
        dismissItemPopup();
        dismissMenuPopup();
        // Clear plus addAll keeps the adapter's reference to the same list.
        records.clear();
        records.addAll(BlockingHistoryDatabase.getInstance().getAllRecords());
        adapter.notifyDataSetChanged();
    }
}
