/*
 * Inflates the app-lock main layout in a plain activity and taps one app's row twice. Beforehand
 * it installs a fake launcher app, allows usage-stats access, and sets and logs in a password.
 * Each tap must flip the app's entry in LockAppShare and start a service. That service intent
 * carries an action code (0 after locking, 1 after unlocking) and the package name.
 */
package com.pelterel.library.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.pelterel.library.applock.config.LockAppShare;
import com.pelterel.library.applock.config.SettingShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lock list of the app-lock main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppListViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers an activity with a MAIN/LAUNCHER filter in the shadow package manager, so queries
     * for launchable apps return packageName. The activity name is just packageName plus ".Main".
     */
    public static void installLauncherApp(Context context, String packageName) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void tappingAnAppTogglesItsLockAndTellsTheService() {
        installLauncherApp(app, "com.example.chat");
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        SettingShare settings = new SettingShare(app);
        settings.putString(SettingShare.PASSWORD_KEY, "0-1-2-5");
        settings.login();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_applock, null);
        ListView list = root.findViewById(R.id.app_list);

        // Scans the adapter for the row whose label contains "chat", and row keeps that view so
        // the click below gets the matching view and position. If nothing matches, position stays
        // -1 and the assertion fails.
        int position = -1;
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.app_label)).getText().toString().contains("chat"))
                position = i;
            if (position == i)
                break;
        }
        assertTrue(position >= 0);
        // Drops services started during setup, so getNextStartedService returns the one the click
        // caused.
        shadowOf(app).clearStartedServices();
        list.performItemClick(row, position, position);
        assertTrue(new LockAppShare(app).getLockedApps().contains("com.example.chat"));
        Intent lock = shadowOf(app).getNextStartedService();
        assertEquals(0, lock.getIntExtra("ACTION_KEY", -1));
        assertEquals("com.example.chat", lock.getStringExtra("ACTION_DATA_KEY"));

        // A second tap on the same row undoes the lock, and its service intent is next in the
        // queue after the first.
        list.performItemClick(row, position, position);
        assertFalse(new LockAppShare(app).getLockedApps().contains("com.example.chat"));
        assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("ACTION_KEY", -1));
    }
}
