/*
 * Schedules and cancels one repeating, inexact broadcast to HomeReceiver. Both methods build the
 * same PendingIntent, so a cancel always matches the alarm that setAlarm armed.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.receiver.HomeReceiver;

/**
 * The hourly alarm that wakes HomeReceiver's timed work (package sizes, automatic boost, app
 * manager refresh; each throttles itself). Re-armed after boot and on every home screen resume.
 */
public class AlarmHelper {

    private static PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(context, HomeReceiver.class);
        // Request code 0 and an explicit intent with no extras give the same PendingIntent
        // identity on every call, and that identity is what the AlarmManager uses to replace or
        // cancel the alarm.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Arms the alarm; the same PendingIntent replaces any alarm already set, so calling it again
     * is harmless.
     */
    public static void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake a sleeping device, so a firing can wait until the device wakes. The
        // first firing is about an hour from now, and inexact repeating lets the system batch it
        // with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, alarmIntent(context));
    }

    /**
     * Cancels the pending alarm.
     */
    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
    }
}
