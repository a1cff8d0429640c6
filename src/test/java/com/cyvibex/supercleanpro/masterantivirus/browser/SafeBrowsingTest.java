/*
 * Robolectric tests for the safe-browsing screens. They cover the switch on BrowserActivity, which
 * flips the SAFE_BROWSING preference and starts or stops MonitorService, and the ignored-site list
 * opened from it through WhiteListActivity. They also cover the TrafficPoller thread that a
 * created MonitorService runs. Each test builds its activities or service from scratch, and
 * UrlDatabase is shut down after every test so the next test opens it afresh.
 */
package com.cyvibex.supercleanpro.masterantivirus.browser;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.browser.activity.BrowserActivity;
import com.cyvibex.supercleanpro.masterantivirus.browser.activity.WhiteListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SafeBrowsingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        // Runs after every test so that UrlDatabase.getInstance() in the next test does not reuse
        // state from this one; the ignored-site test expects exactly the one row it inserts.
        UrlDatabase.Uninit();
    }

    @Test
    public void switchTurnsProtectionOnAndOff() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ImageView switchImage = browser.findViewById(R.id.safe_browsing_switch_img);
        // Protection starts off: before any click, the switch shows the off drawable.
        assertEquals(R.drawable.settings_btn_off, shadowOf(switchImage.getDrawable()).getCreatedFromResId());
        // Drops services started while the activity was set up, so getNextStartedService below
        // sees only what the first click starts.
        shadowOf(app).clearStartedServices();

        browser.findViewById(R.id.safe_browsing_switch).performClick();
        // The default passed is false, so this passes only if the click really stored true.
        assertTrue(AppUtils.getPreferences(app, "SAFE_BROWSING", false));
        assertEquals(R.drawable.settings_btn_on, shadowOf(switchImage.getDrawable()).getCreatedFromResId());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MonitorService.class.getName(), started.getComponent().getClassName());

        browser.findViewById(R.id.safe_browsing_switch).performClick();
        // Here the default is true, so only a stored false passes.
        assertFalse(AppUtils.getPreferences(app, "SAFE_BROWSING", true));
        assertEquals(R.drawable.settings_btn_off, shadowOf(switchImage.getDrawable()).getCreatedFromResId());
        // Turning protection off must start nothing new and must instead stop MonitorService.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void ignoredSiteIsListedAndRemoved() {
        // Inserted before the activity exists, so the list already holds it when the screen is set
        // up.
        UrlDatabase.getInstance().insertIgnoreUrl("unsafe.example");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        browser.findViewById(R.id.browser_white).performClick();
        // The intent the click started is used to build WhiteListActivity, so anything the list
        // needs must travel in that intent.
        Intent open = shadowOf(browser).getNextStartedActivity();
        WhiteListActivity whiteList = Robolectric.buildActivity(WhiteListActivity.class, open).setup().get();

        ListView sites = whiteList.findViewById(R.id.white_list);
        assertEquals(1, sites.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row bound to position 0.
        View row = sites.getAdapter().getView(0, null, sites);
        assertEquals("unsafe.example", ((TextView) row.findViewById(R.id.while_url)).getText().toString());
        // Removing must update both the adapter's count and the database.
        row.findViewById(R.id.white_remove).performClick();
        assertEquals(0, sites.getAdapter().getCount());
        assertTrue(UrlDatabase.getInstance().queryAllIgnoreRecords().isEmpty());
    }

    /** Threads now running the monitor's traffic poller. */
    private static int trafficPollers() {
        int count = 0;
        // Counts threads whose current stack has a frame of MonitorService's nested TrafficPoller
        // class; Arrays.toString prints each frame with its class name, so a substring match finds
        // it. Each call takes a new snapshot, so the count can change between calls.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            if (Arrays.toString(stack).contains(MonitorService.class.getName() + "$TrafficPoller")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void stoppedMonitorLeavesNoTrafficPollerRunning() throws Exception {
        // Pollers from earlier tests may still be running, so the test compares against this
        // baseline rather than against zero.
        int before = trafficPollers();
        ServiceController<MonitorService> monitor = Robolectric.buildService(MonitorService.class).create();
        // The poller starts asynchronously, so the test polls every 50 ms, for at most 100 rounds
        // (about 5 s), until the count rises.
        for (int i = 0; i < 100 && trafficPollers() == before; i++) {
            Thread.sleep(50);
        }
        assertEquals(before + 1, trafficPollers());
        monitor.destroy();
        // After destroy the thread gets up to 200 × 50 ms = 10 s to end.
        for (int i = 0; i < 200 && trafficPollers() > before; i++) {
            Thread.sleep(50);
        }
        assertEquals(before, trafficPollers());
    }
}
