/*
 * Exercises the ransomware protection: the switch on AntiRansomWareActivity, the MonitorService
 * that reacts to screen-on broadcasts, and the AnransomService rescue overlay. Switching on asks
 * the system for device admin through AdminReceiver. Once the shadow reports the admin active and
 * the result arrives, protection starts MonitorService and, with no screen lock yet, shows a
 * PinDialog. Switching off drops the admin and stops the monitor. The rescue test clicks views
 * added straight to the WindowManager, which window() finds by view id.
 */
package com.cyvibex.supercleanpro.masterantivirus.ansomware.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.ansomware.dialog.PinDialog;
import com.cyvibex.supercleanpro.masterantivirus.ansomware.model.HotKeyEventModel;
import com.cyvibex.supercleanpro.masterantivirus.ansomware.receiver.AdminReceiver;
import com.cyvibex.supercleanpro.masterantivirus.ansomware.service.AnransomService;
import com.cyvibex.supercleanpro.masterantivirus.ansomware.service.MonitorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AntiRansomWareActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
    /**
     * The component that the device-policy shadow marks active and the activity checks.
     */
    private final ComponentName admin = new ComponentName(app, AdminReceiver.class);

    /** The overlay window that holds the given view id. */
    private static View window(int id) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).findViewById(id) != null) {
                return views.get(i);
            }
        }
        return null;
    }

    @Test
    public void switchingOnActivatesTheAdminAndStartsTheMonitorAndOffUndoesIt() {
        Activity activity = Robolectric.buildActivity(AntiRansomWareActivity.class).setup().get();
        View toggle = activity.findViewById(R.id.ansomware_switch);
        shadowOf(app).clearStartedServices(); // those the application starts itself

        toggle.performClick();
        // The switch must ask for device admin through startActivityForResult; the test then
        // answers in place of the system screen.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        shadowOf(dpm).setActiveAdmin(admin); // the user accepts on the system screen
        // The admin is made active before the result is delivered, just as it would already be
        // when the system screen returns.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);

        assertTrue(AntiRansomWareActivity.isStart(activity));
        assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PinDialog); // the screen has no lock yet

        toggle.performClick();
        // Switching off must deactivate the admin, clear the start flag and stop the monitor.
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(AntiRansomWareActivity.isStart(activity));
        assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void adminGrantedWhileTheScreenWasRecreatedTurnsProtectionOn() {
        shadowOf(dpm).setActiveAdmin(admin); // the user accepted on the system screen
        // the system recreated the screen, and hands it the result before it resumes
        AntiRansomWareActivity activity = Robolectric.buildActivity(AntiRansomWareActivity.class).create().start().get();
        // The reply is delivered with request code 0 and RESULT_OK.
        shadowOf(activity).callOnActivityResult(0, Activity.RESULT_OK, null);

        assertTrue(AntiRansomWareActivity.isStart(activity));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PinDialog);
    }

    @Test
    public void threeScreenOnsOpenTheRescueScreen() {
        AppUtils.setPreferences(app, "ANTI_ANSOMWARE", true);
        // A new HotKeyEventModel goes into the static field, so state left from earlier tests does
        // not count towards the three screen-ons.
        MonitorService.mHotKeyEventModel = new HotKeyEventModel();
        Robolectric.buildService(MonitorService.class).create();
        shadowOf(app).clearStartedServices(); // those the application starts itself

        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two screen-ons start nothing; only the third starts AnransomService.
        assertNull(shadowOf(app).getNextStartedService());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AnransomService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aPinTypedOnTheRescueScreenResetsThePassword() {
        shadowOf(dpm).setActiveAdmin(admin);
        Robolectric.buildService(AnransomService.class).create();

        // Each button and field is looked up in whichever overlay window holds it, since the help,
        // password and confirm views sit in separate windows.
        window(R.id.button_help).findViewById(R.id.button_help).performClick();
        View main = window(R.id.password_editview);
        ((EditText) main.findViewById(R.id.password_editview)).setText("4321");
        main.findViewById(R.id.button_reset_password).performClick();
        window(R.id.button_alert_yes).findViewById(R.id.button_alert_yes).performClick();

        // The typed PIN must reach the device-policy password reset, the success icon must show
        // and the confirm window must be gone.
        assertEquals("4321", shadowOf(dpm).getLastSetPassword());
        ImageView result = (ImageView) main.findViewById(R.id.password_result);
        assertEquals(R.drawable.anransom_success_icon, shadowOf(result.getDrawable()).getCreatedFromResId());
        assertNull(window(R.id.button_alert_yes));
    }
}
