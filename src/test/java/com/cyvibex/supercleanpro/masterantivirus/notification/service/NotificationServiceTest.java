/*
 * Tests NotificationService's toolbar notification, id 20, which is posted when the service is
 * created in setUp. Each test inflates the notification's RemoteViews, clicks a button or changes
 * the style setting, and then reads the posted notification again. The torch test registers a
 * camera with a flash first, so the torch button has something to switch.
 */
package com.cyvibex.supercleanpro.masterantivirus.notification.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Creating the service posts the toolbar notification that every test reads.
        Robolectric.buildService(NotificationService.class).create();
    }

    private Notification toolbar() {
        // The notification is fetched by id on every call, so callers always get the version most
        // recently posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(20);
    }

    @Test
    public void torchButtonTurnsTheTorchOnAndOff() {
        // Registers camera "0" with a flash unit in the shadow CameraManager, so the torch can be
        // toggled on it.
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);

        // Applying the RemoteViews inflates the toolbar into a FrameLayout. Clicking no_light runs
        // the action bound to that button, and idle() then delivers what it posted to the main
        // looper.
        toolbar().contentView.apply(app, new FrameLayout(app)).findViewById(R.id.no_light).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        // The notification is read and inflated again before the second click, so the click uses
        // the toolbar as it stands after the first toggle.
        toolbar().contentView.apply(app, new FrameLayout(app)).findViewById(R.id.no_light).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void toolbarStyleFollowsTheSetting() {
        // With no style preference stored, the light layout is used.
        assertEquals(R.layout.notification_layout, toolbar().contentView.getLayoutId());

        // The preference is written before the broadcast, because the service reads the setting
        // when it receives NOTIFICATION_STYLE_CHANGE. idle() lets the receiver run and post the
        // notification again.
        AppUtils.setPreferences(app, "NOTIFICATION_STYLE", "NOTIFICATION_STYLE_DARK");
        app.sendBroadcast(new Intent(NotificationService.NOTIFICATION_STYLE_CHANGE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.layout.notification_layout_dark, toolbar().contentView.getLayoutId());
    }
}
