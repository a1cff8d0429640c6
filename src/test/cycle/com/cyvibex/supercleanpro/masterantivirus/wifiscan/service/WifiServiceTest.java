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

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.activity.WifiShowActivity;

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
        shadowOf(info).setBSSID("02:00:00:00:01:00");
        shadowOf(info).setSSID("LoopNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        AppConstants.URL_TEST[0] = "http://127.0.0.1:1/";
        AppConstants.URL_TEST[1] = "http://127.0.0.1:1/";
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        WifiService first = Robolectric.buildService(WifiService.class).create().get();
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
        assertTrue(show.getStringExtra("wifiSpeed").endsWith("bps"));

        nm.cancelAll();
        WifiService second = Robolectric.buildService(WifiService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(second).isStoppedBySelf());
        assertEquals(0, shadowOf(nm).size());
    }
}
