/*
 * Exercises AppLockService against shadowed usage stats in which the chat app is the most recently
 * used. The service runs a monitor on a looper thread named AppLockerMonitorThread. tick advances
 * the fake clock and idles that looper for one round, and each lock screen shows up as a started
 * LockActivity intent. Robolectric only records intents that app code sends to the service, so
 * send hands them to onStartCommand by hand. After each test, every live monitor looper is quit
 * and joined so no thread outlives the test.
 */
package com.pelterel.library.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.robolectric.RuntimeEnvironment;

import com.pelterel.library.applock.config.LockAppShare;
import com.pelterel.library.applock.service.AppLockService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

/** The lock service watching the foreground app through usage stats. */
@RunWith(RobolectricTestRunner.class)
public class AppLockServiceTest {
    private static final String LOCK_ACTIVITY = "com.cyvibex.supercleanpro.masterantivirus.applock.activity.LockActivity";
    private static final String CHAT = "com.example.chat";

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AppLockService> controller;

    @Before
    public void foregroundChat() {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Chat was last used at 2000, later than notes at 1000, so chat counts as the foreground
        // app. Timestamps from 0 to Long.MAX_VALUE keep both inside any queried range.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(CHAT).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(2000).build());
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.notes").setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(1000).build());
    }

    private void startService() {
        // Runs create, then one start command with start id 1; the controller is kept for send and
        // destroy.
        controller = Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
    }

    private void send(Intent intent) {
        // Calls onStartCommand directly because a startService made by app code is only recorded
        // by the shadow application, not delivered.
        controller.get().onStartCommand(intent, 0, 2);
    }

    private static Looper monitorLooper() {
        // Matches by thread name and liveness, so a monitor that has already quit is skipped.
        // Returns null when none is running, which makes tick fail.
        for (Looper looper : ShadowLooper.getAllLoopers())
            if (looper.getThread().getName().equals("AppLockerMonitorThread") && looper.getThread().isAlive())
                return looper;
        return null;
    }

    /** Lets the monitor loop run one more round. */
    private void tick() {
        // The test relies on 300 ms of fake time covering one delay of the monitor loop; idle then
        // runs every message that is due.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        shadowOf(monitorLooper()).idle();
    }

    @After
    public void stopMonitor() throws InterruptedException {
        // Looks the monitor up again after each join, because a test can start more than one
        // service and so more than one monitor. The join waits until the thread is dead, so the
        // next lookup skips it.
        for (Looper looper = monitorLooper(); looper != null; looper = monitorLooper()) {
            looper.quit();
            looper.getThread().join();
        }
    }

    private String nextLockedPackage() {
        // Consumes one started-activity intent. Any started activity must be the lock screen, and
        // its data extra names the locked package.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null)
            return null;
        assertEquals(LOCK_ACTIVITY, started.getComponent().getClassName());
        return started.getStringExtra("ACTION_DATA_KEY");
    }

    @Test
    public void lockedForegroundAppGetsLockScreenUntilUnlockedThenUntilScreenOff() {
        // Marked locked before the service starts, so the first round already sees it.
        new LockAppShare(app).putBoolean(CHAT, true);
        startService();
        tick();
        assertEquals(CHAT, nextLockedPackage());
        // a round run before the start command, which clears the shown flag, may have shown it once more
        while (nextLockedPackage() != null);

        // the right password marks it unlocked: no lock screen while the screen stays on
        shadowOf(app).clearStartedServices();
        // Records a service intent for chat, which is then forwarded to the running service with
        // send.
        new LockAppShare(app).sendActionData(CHAT);
        send(shadowOf(app).getNextStartedService());
        tick();
        // Two rounds without a lock screen show that the unlock holds rather than lasting only one
        // round.
        tick();
        assertNull(nextLockedPackage());

        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // One round with the screen off, then one with it on. The unlock is expected to be dropped
        // at screen-off, so chat gets locked again.
        shadowOf(power).setIsScreenOn(false);
        tick();
        shadowOf(power).setIsScreenOn(true);
        tick();
        assertEquals(CHAT, nextLockedPackage());
    }

    @Test
    public void appsLockedWhileServiceRunsAreWatched() {
        startService();
        tick();
        assertNull(nextLockedPackage());

        shadowOf(app).clearStartedServices();
        // lockApps both saves the lock and records a service intent. Forwarding it tells the
        // running service, and its next round shows the lock screen.
        new LockAppShare(app).lockApps(new String[]{CHAT});
        send(shadowOf(app).getNextStartedService());
        tick();
        assertEquals(CHAT, nextLockedPackage());
    }

    private boolean lockServiceStarted() {
        // Drains started-service intents until one targets AppLockService; any later ones stay
        // queued.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService())
            if (AppLockService.class.getName().equals(started.getComponent().getClassName()))
                return true;
        return false;
    }

    @Test
    public void serviceComesBackAtBootAndAfterItIsStopped() throws InterruptedException {
        shadowOf(app).clearStartedServices();
        // The boot broadcast is delivered on the main looper, so it must idle before checking that
        // a receiver started the service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lockServiceStarted());

        startService();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        boolean restartAlarm = false;
        // Looks for an alarm whose PendingIntent starts AppLockService, scheduled once the service
        // has been created and started.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            restartAlarm |= alarm.operation != null && shadowOf(alarm.operation).isServiceIntent()
                    && AppLockService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(restartAlarm);
        // Captured before destroy, since monitorLooper skips dead threads and may return null
        // afterwards.
        Thread monitor = monitorLooper().getThread();
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lockServiceStarted());
        // the destroyed service's monitor stops watching
        monitor.join(1000);
        assertFalse(monitor.isAlive());
    }
}
