/*
 * Checks StartActivity on first and later runs. On the first launch it starts the notification
 * service but not the browsing MonitorService, shows the start button and stays open. Clicking the
 * button broadcasts an install-shortcut intent for BoostActivity, starts MainActivity and finishes
 * the screen. A second launch in the same test finishes at once and goes to MainActivity, so
 * whatever the first click stored must outlast the first activity instance.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.boost.activity.BoostActivity;
import com.cyvibex.supercleanpro.masterantivirus.browser.MonitorService;
import com.cyvibex.supercleanpro.masterantivirus.main.activity.MainActivity;
import com.cyvibex.supercleanpro.masterantivirus.notification.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void firstRunButtonOpensHomeAndSendsTheBoostShortcutAndLaterRunsGoStraightOn() {
        Application app = RuntimeEnvironment.getApplication();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The notification toolbar is switched on by default; safe browsing is off.
        List<String> services = new ArrayList<>();
        // The whole queue is drained, including services the application itself started, so the
        // checks use contains rather than order.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.contains(NotificationService.class.getName()));
        assertFalse(services.contains(MonitorService.class.getName()));
        View button = start.findViewById(R.id.button_start);
        assertTrue(button.isShown());
        assertFalse(start.isFinishing());

        button.performClick();
        Intent shortcut = null;
        // The last install-shortcut broadcast wins; if none was sent, shortcut stays null and the
        // next assertion throws.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                shortcut = intent;
            }
        }
        assertEquals("Boost", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(BoostActivity.class.getName(), target.getComponent().getClassName());
        // getNextStartedActivity consumes the entry, so the second launch's check reads only its
        // own start.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());

        // This runs in the same test, so what the first run stored is still present when the new
        // instance is created.
        StartActivity later = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
