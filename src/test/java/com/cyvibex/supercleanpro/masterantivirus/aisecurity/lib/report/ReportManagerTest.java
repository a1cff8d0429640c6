/*
 * Checks that a click report still reaches the local server after the game receiver has been
 * unregistered. ReportManager is created and its receiver removed, and then sendReport hands the
 * work on to ReportService. The test finds that service start, runs onHandleIntent directly and
 * reads the last body the server received on /cloud/apps.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.lib.report;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import localserver.ServerHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    @Test
    public void clickReportArrivesAfterAScreenUnregisteredTheReceiver() {
        ServerHelper.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        // The manager is created first, so there is a registered receiver to remove.
        ReportManager.getInstance(app);
        // the game-boost home screen closes, then another screen reports a click
        ReportManager.unRegisterGameReceiver(app);
        ReportManager.getInstance(app).sendReport("1", "com.example.hotgame");
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        // Other services the application started are skipped. If ReportService was never started,
        // the queue runs dry and the null intent makes this throw.
        while (!started.getComponent().getClassName().equals(ReportService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(ReportService.class, started).create().get().onHandleIntent(started);
        List<String> clicks = ServerHelper.received("/cloud/apps");
        // Only the last body is checked, since earlier posts to the same path may be listed; it
        // must begin with the package name, then "1", each followed by @.
        assertTrue(clicks.toString(), clicks.get(clicks.size() - 1).startsWith("com.example.hotgame@1@"));
    }
}
