/*
 * Starts the app's background services when a broadcast arrives. On boot completion it first
 * schedules the alarm through AlarmHelper. For any action it then starts MonitorService, and it
 * also starts NotificationService unless the notification preference has been switched off.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelterel.library.applock.helper.DebugLog;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AlarmHelper;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.ansomware.service.MonitorService;
import com.cyvibex.supercleanpro.masterantivirus.notification.service.NotificationService;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log("---------------", "---------------" + intent.getAction());
        // Only the boot action sets the alarm; any other broadcast this receiver gets still starts
        // the services below.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AlarmHelper.setAlarm(context);
        }
        Intent service = new Intent(context, MonitorService.class);
        context.startService(service);
        // The notification preference defaults to true, so with no stored value
        // NotificationService is started.
        if (AppUtils.getPreferences(context, AppConstants.NOTIFICATION_IS_OPEN, true)) {
            Intent service2 = new Intent(context, NotificationService.class);
            context.startService(service2);
        }
    }

}
