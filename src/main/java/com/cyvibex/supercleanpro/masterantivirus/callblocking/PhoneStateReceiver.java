/*
 * Blocks incoming calls from numbers on the user's block list. When a phone-state broadcast
 * arrives while the phone is ringing, onReceive reads the caller's number and asks
 * isBlockedNumber. On a match it calls endCall, then showBlockedNotification, then stores a
 * history record, in that order. The incomingNumber field is set in onReceive before
 * showBlockedNotification reads it, so the notification shows the current caller. A running count
 * of blocked calls is kept in preferences under CALL_BLOCKING_COUNT; this receiver raises it, and
 * BlockingHistoryActivity resets it to zero when it is opened from the notification.
 */
package com.cyvibex.supercleanpro.masterantivirus.callblocking;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.android.internal.telephony.ITelephony;
import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.activity.BlockingHistoryActivity;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.AddNumberDatabase;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.BlockingHistoryDatabase;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.BlockingHistoryRecord;

import java.lang.reflect.Method;
import java.util.HashMap;

public class PhoneStateReceiver extends BroadcastReceiver {
    private TelephonyManager telephonyManager;
    /**
     * Holds the number of the last ringing call handled, shared between onReceive and
     * showBlockedNotification.
     */
    private String incomingNumber;

    /**
     * 拒绝并挂断电话
     */
    private void endCall() {
        try {
            // Reaches the hidden ServiceManager and ITelephony by reflection. Any failure, including
            // a framework whose ITelephony has no endCall, is only logged, so the call keeps
            // ringing, but the notification and history record below are still written.
            Method method = Class.forName("android.os.ServiceManager")
                    .getDeclaredMethod("getService", String.class);
            IBinder binder = (IBinder) method.invoke(null, "phone");
            ITelephony phone = ITelephony.Stub.asInterface(binder);
            phone.endCall();
        } catch (Throwable e) {
            Logger.e("jdoe", "endCall " + e.getLocalizedMessage());
        }
    }

    /**
     * 拦截电话后状态栏提示
     */
    private void showBlockedNotification(Context context) {
        // The count is raised and stored before the notification is built, so it grows even if
        // building the notification throws. Example: a stored 2 becomes 3, giving the title "3 "
        // plus the plural string.
        int count = AppUtils.getPreferences(context, "CALL_BLOCKING_COUNT", 0) + 1;
        AppUtils.setPreferences(context, "CALL_BLOCKING_COUNT", count);

        try {
            Notification notification;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // If setting the status-bar drawable throws, the application's own icon is used
            // instead.
            try {
                builder.setSmallIcon(R.drawable.icon_statusbar);
            } catch (Exception e) {
                builder.setSmallIcon(context.getApplicationInfo().icon);
            }

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.cb_block_notification);

            // A first block shows the singular title with the caller's number. Any later block
            // shows the count with the plural title and a general text, because the new
            // notification replaces the one before it.
            if (count == 1) {
                String title = "1 " + context.getResources().getString(R.string.cb_notification_title);
                remoteViews.setTextViewText(R.id.cb_block_notification_title, title);
                remoteViews.setTextViewText(R.id.cb_block_notification_text, incomingNumber);
            } else {
                String title = count + " " + context.getResources().getString(R.string.cb_notification_titles);
                remoteViews.setTextViewText(R.id.cb_block_notification_title, title);
                remoteViews.setTextViewText(R.id.cb_block_notification_text, context.getResources().getString(R.string.cb_notification_text));
            }

            builder.setContent(remoteViews);
            Intent intent = new Intent(context, BlockingHistoryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("formNotification", true);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every block and
            // refreshes its extras.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pIntent);
            builder.setAutoCancel(true);
            notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id makes each block replace the previous notification rather than add
            // another.
            notificationManager.notify(AppConstants.NOTIFICATION_PHONE_BLOCK, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否为已拦截的电话号码
     */
    private boolean isBlockedNumber(String number) {
        // Exact emergency numbers are never blocked. Any other number is blocked when the database
        // has it exactly or its suffix check matches. Any exception returns false, so the call
        // goes through.
        boolean result = false;
        try {
            HashMap<String, Integer> emergencyMap = new HashMap<>();
            emergencyMap.put("110", 0);
            emergencyMap.put("119", 0);
            emergencyMap.put("112", 0);
            emergencyMap.put("911", 0);
            emergencyMap.put("999", 0);

            // This is an exact string match, so "0110" or "+911" is not exempted and still goes to
            // the database checks.
            if (!emergencyMap.containsKey(number)) {
                boolean hasNumber = AddNumberDatabase.getInstance().hasNumber(number);

                if (hasNumber || AddNumberDatabase.getInstance().hasNumberSuffix(number)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Null or empty actions and outgoing-call broadcasts return at once; only other
            // broadcasts reach the call-state check.
            if (intent == null || TextUtils.isEmpty(intent.getAction())
                    || intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                return;
            }

            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // The state comes from TelephonyManager, not from the intent. Only RINGING is acted
            // on; every other state does nothing.
            switch (telephonyManager.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    incomingNumber = intent.getStringExtra("incoming_number");
                    // A missing or empty number skips all blocking, because there is nothing to
                    // match.
                    if (!TextUtils.isEmpty(incomingNumber)) {//判断来电号码是否为空
                        if (isBlockedNumber(incomingNumber)) {//判断该电话是否在规则内
                            endCall();//挂断电话
                            showBlockedNotification(context);

                            // The time is stored as a string of epoch milliseconds;
                            // BlockingHistoryAdapter later turns it into a relative time.
                            BlockingHistoryDatabase.getInstance().insertRecord(new BlockingHistoryRecord(incomingNumber, String.valueOf(System.currentTimeMillis())));
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
