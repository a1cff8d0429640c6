/*
 * Robolectric tests for call blocking. Numbers enter AddNumberDatabase in three ways: typed in
 * AddNumberActivity, picked from the call log, or inserted directly. A ringing broadcast sent by
 * ring() is checked against them, and a match is stored in BlockingHistoryDatabase, counted in the
 * CALL_BLOCKING_COUNT preference and announced by a notification that opens
 * BlockingHistoryActivity. Both databases are closed after every test. CallLogProvider serves a
 * fixed cursor under the call-log authority so that CallHistoryActivity has a call to list.
 */
package com.cyvibex.supercleanpro.masterantivirus.callblocking;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.activity.AddNumberActivity;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.activity.BlockingHistoryActivity;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.activity.CallHistoryActivity;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.activity.CallListActivity;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.AddNumberDatabase;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.AddNumberRecord;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.BlockingHistoryDatabase;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.BlockingHistoryRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallBlockingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabases() {
        // Runs after every test; the tests assert exact row counts such as 0 or 1, so each one
        // relies on starting from freshly opened databases.
        AddNumberDatabase.closeDatabase();
        BlockingHistoryDatabase.closeDatabase();
    }

    private String rowText(ListView list, int position, int id) {
        // Inflates a fresh row for the position (null convertView) and returns the text of the
        // given view id in it. Throws ClassCastException if that view is not a TextView, and
        // NullPointerException if the row has no such id.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The phone rings with the number, as the system tells the app. */
    private void ring(String number) {
        // Sets the shadow telephony state as well as sending the broadcast, so code that reads
        // TelephonyManager sees the same ringing number as code that reads the intent extras.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receivers before
        // ring returns, so assertions right after it see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedNumberIsListedAndItsRingingCallIsBlocked() {
        AddNumberActivity add = Robolectric.buildActivity(AddNumberActivity.class).setup().get();
        EditText phone = add.findViewById(R.id.add_number_phone);
        // Three digits are rejected: a toast asks the user to check the number, and the activity
        // stays open.
        phone.setText("555");
        add.findViewById(R.id.add_number_confirm).performClick();
        assertEquals(app.getString(R.string.cb_check_phone_number), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Seven digits are accepted, and the activity finishes after saving.
        phone.setText("5550100");
        add.findViewById(R.id.add_number_confirm).performClick();
        assertTrue(add.isFinishing());

        CallListActivity list = Robolectric.buildActivity(CallListActivity.class).setup().get();
        ListView numbers = list.findViewById(R.id.call_list_number_lv);
        assertEquals(1, numbers.getAdapter().getCount());
        assertEquals("5550100", rowText(numbers, 0, R.id.cb_list_in_item_number));

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A number not on the list rings through with no notification.
        ring("5550199");
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        ring("5550100");
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // Read with default 0, so a value of 1 means one blocked call was stored.
        assertEquals(1, AppUtils.getPreferences(app, "CALL_BLOCKING_COUNT", 0));

        // The notification's PendingIntent holds the intent that opens the history; building the
        // activity from it follows the path a tap on the notification would take.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        BlockingHistoryActivity history = Robolectric.buildActivity(BlockingHistoryActivity.class, open).setup().get();
        ListView calls = history.findViewById(R.id.blocking_history_lv);
        assertEquals(1, calls.getAdapter().getCount());
        assertEquals("5550100", rowText(calls, 0, R.id.blocking_history_item_number));
        // Opening the history resets the count to 0; the default of 1 makes sure the stored value,
        // not the default, is what gets read.
        assertEquals(0, AppUtils.getPreferences(app, "CALL_BLOCKING_COUNT", 1));

        history.findViewById(R.id.blocking_history_menu).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.blocking_history_popup_delete).performClick();
        // Looked up again after the delete, so the check reads whatever list the activity shows
        // now.
        calls = history.findViewById(R.id.blocking_history_lv);
        assertEquals(0, calls.getAdapter().getCount());
    }

    @Test
    public void historyListOnScreenShowsADeletedRowGoneAndACallBlockedWhileAway() {
        long now = System.currentTimeMillis();
        // Timestamps are in milliseconds: 5550100 is two hours old (7,200,000 ms) and 5550101 one
        // hour old. The list shows the newest first, so 5550101 is row 0.
        BlockingHistoryDatabase.getInstance().insertRecord(new BlockingHistoryRecord("5550100", String.valueOf(now - 7200000)));
        BlockingHistoryDatabase.getInstance().insertRecord(new BlockingHistoryRecord("5550101", String.valueOf(now - 3600000)));
        // 5550102 is on the block list but has no history yet; it is rung later while the screen
        // is paused.
        AddNumberDatabase.getInstance().insertRecord(new AddNumberRecord("5550102", ""));
        ActivityController<BlockingHistoryActivity> controller = Robolectric.buildActivity(BlockingHistoryActivity.class).setup();
        ListView calls = controller.get().findViewById(R.id.blocking_history_lv);
        // Tapping row 0 (5550101, the newer entry) opens a popup whose delete removes it, leaving
        // only 5550100.
        shadowOf(calls).performItemClick(0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.blocking_history_item_popup_delete).performClick();
        assertEquals(1, calls.getAdapter().getCount());
        assertEquals("5550100", rowText(calls, 0, R.id.blocking_history_item_number));

        // The call is blocked while the activity is paused; resume must reload the list so the
        // new, newest entry appears at row 0.
        controller.pause();
        ring("5550102");
        controller.resume();
        assertEquals(2, calls.getAdapter().getCount());
        assertEquals("5550102", rowText(calls, 0, R.id.blocking_history_item_number));
    }

    @Test
    public void secondTapOnARemoveButtonKeepsTheOtherNumber() {
        AddNumberDatabase.getInstance().insertRecord(new AddNumberRecord("5550100", ""));
        AddNumberDatabase.getInstance().insertRecord(new AddNumberRecord("5550101", ""));
        CallListActivity list = Robolectric.buildActivity(CallListActivity.class).setup().get();
        ListView numbers = list.findViewById(R.id.call_list_number_lv);
        View remove = numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.cb_list_in_item_menu);
        remove.performClick();
        // Both clicks go to the same view, bound to position 0. The second tap must not remove the
        // row that has since moved into position 0, so one of the two numbers remains.
        remove.performClick();
        assertEquals(1, numbers.getAdapter().getCount());
        assertEquals(1, AddNumberDatabase.getInstance().getAllRecords().size());
    }

    @Test
    public void listedEmergencyNumberRingsThroughWhileAStoredLongerFormBlocksItsSuffix() {
        // 112 is on the list but must still ring through without a history row. +15550100 is
        // stored in a longer form, and an incoming 5550100 matches it as a suffix and is blocked.
        AddNumberDatabase.getInstance().insertRecord(new AddNumberRecord("112", ""));
        AddNumberDatabase.getInstance().insertRecord(new AddNumberRecord("+15550100", ""));
        ring("112");
        assertTrue(BlockingHistoryDatabase.getInstance().getAllRecords().isEmpty());
        ring("5550100");
        // get(0) throws if nothing was recorded, so this also checks that a record exists.
        assertEquals("5550100", BlockingHistoryDatabase.getInstance().getAllRecords().get(0).number);
    }

    @Test
    public void callLogPickerAddsTheTappedNumber() {
        // The columns the call-history screen reads: duration, type, date (milliseconds as a
        // string), number and cached name.
        CallLogProvider.calls = new MatrixCursor(new String[]{CallLog.Calls.DURATION, CallLog.Calls.TYPE,
                CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME});
        CallLogProvider.calls.addRow(new Object[]{30, CallLog.Calls.INCOMING_TYPE,
                String.valueOf(System.currentTimeMillis()), "5550123", "Ann"});
        // Registers CallLogProvider under CallLog.AUTHORITY, so queries for the call log reach the
        // cursor set above.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);

        ActivityController<CallListActivity> controller = Robolectric.buildActivity(CallListActivity.class).setup();
        ListView numbers = controller.get().findViewById(R.id.call_list_number_lv);
        controller.get().findViewById(R.id.call_list_call_history).performClick();
        Intent pick = shadowOf(controller.get()).getNextStartedActivity();
        CallHistoryActivity history = Robolectric.buildActivity(CallHistoryActivity.class, pick).setup().get();
        ListView calls = history.findViewById(R.id.call_history_lv);
        assertEquals("5550123", rowText(calls, 0, R.id.cb_call_history_number));
        // The activity must close the cursor it was handed once it has read the rows.
        assertTrue(CallLogProvider.calls.isClosed());
        // Tapping the call adds its number and name to the block list and closes the picker.
        shadowOf(calls).performItemClick(0);
        assertTrue(history.isFinishing());

        // The number list is read again on resume and picks up the number the picker added,
        // together with the cached name Ann.
        controller.pause().resume();
        assertEquals(1, numbers.getAdapter().getCount());
        assertEquals("5550123", rowText(numbers, 0, R.id.cb_list_in_item_number));
        assertEquals("Ann", rowText(numbers, 0, R.id.cb_list_in_item_name));
    }

    /** The phone's call log, as the system's provider hands it out. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Static, so the test can set it before the provider instance exists. Every query returns
         * this same object whatever its uri, projection or selection, so once the cursor is closed
         * it stays closed for later queries.
         */
        static MatrixCursor calls;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return calls;
        }

        /**
         * The tests only read from this provider; the write methods change nothing and return null
         * or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
