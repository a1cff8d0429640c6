/*
 * Runs WifiService twice on the same shadowed Wi-Fi network. The first run must download from the
 * local server, post notification 0x15 and stop itself; tapping that notification opens
 * WifiShowActivity with the network name and the formatted speed. The second run, straight after,
 * must stop without posting. Both runs share the notification manager and the
 * ConnectionClassManager instance, so the two halves must run in this order.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.facebook.network.connectionclass.ConnectionClassManager;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.network.NetworkUtils;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.activity.WifiShowActivity;

import localserver.ServerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiServiceTest {

    @Test
    public void postsTheSpeedOnceAndNotAgainWithinThreeHoursForTheSameNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Only BSSID and SSID are set, and the second run sees the same pair, so it counts as the
        // same network.
        shadowOf(info).setBSSID("02:00:00:00:01:00");
        shadowOf(info).setSSID("LoopNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ServerHelper.ensureStarted(); // the speed test's hosts answer there
        double before = ConnectionClassManager.getInstance().getDownloadKBitsPerSecond();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        WifiService first = Robolectric.buildService(WifiService.class).create().get();
        // Polls for up to 30 s, running main-looper work between sleeps, until the first
        // notification appears. On timeout nothing is posted, and assertNotNull fails.
        long end = System.currentTimeMillis() + 30000;
        while (shadowOf(nm).size() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Notification posted = shadowOf(nm).getNotification(0x15);
        assertNotNull(posted);
        assertTrue(shadowOf(first).isStoppedBySelf());
        Intent show = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(WifiShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("LoopNet", show.getStringExtra("wifiName"));
        double speed = ConnectionClassManager.getInstance().getDownloadKBitsPerSecond();
        assertTrue(speed > 0 && speed != before); // a sample of this download was added
        // The extra must equal what makeSpeed gives for the manager's current average, so the
        // notification shows the same number the manager reports.
        assertEquals(NetworkUtils.makeSpeed(speed), show.getStringExtra("wifiSpeed"));

        // Clearing first means a size of 0 afterwards shows that the second run posted nothing.
        nm.cancelAll();
        WifiService second = Robolectric.buildService(WifiService.class).create().get();
        // A single idle is enough here because the second run is expected to stop itself without
        // waiting on a download.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(second).isStoppedBySelf());
        assertEquals(0, shadowOf(nm).size());
    }
}
