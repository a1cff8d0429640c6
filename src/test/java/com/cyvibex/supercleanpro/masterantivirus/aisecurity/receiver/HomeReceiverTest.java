/*
 * Checks the boot and unlock chain around HomeReceiver. startedServices drains the queue of
 * started services into strings of class name, action and the INTENT_ACTION extra, with null where
 * one is missing, so each check can use contains. Booting must start the ransomware MonitorService
 * and schedule an alarm whose PendingIntent targets HomeReceiver. The first unlock then starts
 * RemoveService with UNLOCK, HomeService and the app manager re-init, and a second unlock straight
 * after starts nothing.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.service.HomeService;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.service.RemoveService;
import com.cyvibex.supercleanpro.masterantivirus.ansomware.service.MonitorService;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.service.AppManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeReceiverTest {

    private static List<String> startedServices(Application app) {
        List<String> services = new ArrayList<>();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(service.getComponent().getClassName() + " " + service.getAction() + " " + service.getStringExtra("INTENT_ACTION"));
        }
        return services;
    }

    @Test
    public void bootArmsTheAlarmForHomeReceiverWhoseTimedWorkRunsOnUnlock() {
        Application app = RuntimeEnvironment.getApplication();
        // This drains what the application started on launch, so the later lists hold only what
        // the broadcasts started.
        startedServices(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedServices(app).contains(MonitorService.class.getName() + " null null"));
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm is read first, then the intent saved in its PendingIntent; if
        // no alarm was set, this throws.
        Intent alarm = shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(HomeReceiver.class.getName(), alarm.getComponent().getClassName());

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> work = startedServices(app);
        assertTrue(work.contains(RemoveService.class.getName() + " null UNLOCK"));
        assertTrue(work.contains(HomeService.class.getName() + " null null"));
        assertTrue(work.contains(AppManagerService.class.getName() + " APPMANAGER_RE_INIT null"));

        // Within the hour the next unlock starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        // The size check counts every service started, so even an unrelated start would fail it.
        assertEquals(0, startedServices(app).size());
    }
}
