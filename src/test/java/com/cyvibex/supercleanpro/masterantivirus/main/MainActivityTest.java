/*
 * Checks MainActivity's start screen under Robolectric. It covers the safe or danger state card,
 * which is driven by black records in DatabaseManager's record database. It also covers the update
 * dialog, fed by the local server when a network is up, and the drawer rows that start other
 * screens, including the call blocking gate. setUp turns the network off and clears the first-scan
 * flag before any activity is built, and the network test turns it back on for itself.
 */
package com.cyvibex.supercleanpro.masterantivirus.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.dialog.CustomDialog;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.ansomware.activity.AntiRansomWareActivity;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.activity.CallBlockingEnableActivity;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.activity.CallListActivity;
import com.cyvibex.supercleanpro.masterantivirus.main.activity.MainActivity;
import com.cyvibex.supercleanpro.masterantivirus.main.model.DrawerMenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import localserver.ServerHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Offline: no update message is asked for.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Stored before MainActivity is built, so every test starts with SETTING_IS_FIRST_SCAN
        // already false.
        AppUtils.setPreferences(app, "SETTING_IS_FIRST_SCAN", false);
    }

    /**
     * Reads the current text of a TextView in the activity by id.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void stateCardShowsSafeWithoutBlackRecordsAndDangerWithOne() {
        // setup() runs create, start and resume, so the state card is filled before the first
        // check.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(app.getString(R.string.antivirus_in_safe), text(controller.get(), R.id.text_state));
        assertEquals(app.getString(R.string.antivirus_in_protection), text(controller.get(), R.id.text_state_description));

        AppScanResult virus = new AppScanResult();
        virus.packageName = "com.example.bad";
        virus.label = "Bad App";
        virus.safeType = AppScanResult.SAFE_TYPE_BLACK;
        DatabaseManager.getInstance().recordDatabase.addRecord(virus);
        // The record is added after the card was drawn. The pause and resume cycle makes the
        // activity read the records again, and one black record turns the card to danger.
        controller.pause().resume();
        assertEquals(app.getString(R.string.antivirus_in_danger), text(controller.get(), R.id.text_state));
        // The risk count goes into the format as the string "1", so the check expects exactly that
        // text.
        assertEquals(String.format(app.getString(R.string.antivirus_risks), "1"), text(controller.get(), R.id.text_state_description));
    }

    @Test
    public void withTheNetworkUpTheUpdateMessageFromTheServerShowsInItsDialog() throws Exception {
        // The local server from ServerHelper must be running before MainActivity asks for the
        // update message.
        ServerHelper.ensureStarted();
        // Replaces the null network from setUp with a connected WiFi network, so the update
        // request is made.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(MainActivity.class).setup();
        // The reply comes back on another thread. The loop idles the main looper in 100 ms steps
        // and sleeps 10 ms of real time, and it gives up after 20 seconds. When it times out the
        // latest dialog may not be a CustomDialog, and the lookups below then fail.
        long end = System.currentTimeMillis() + 20000;
        while (!(ShadowDialog.getLatestDialog() instanceof CustomDialog) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A new version of Security is available. Update now?",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The positive button starts an activity whose data is the app's store page.
        dialog.findViewById(R.id.positive_button).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.cyvibex.supercleanpro.masterantivirus",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** Taps the drawer row with the given title and returns the screen it starts. */
    private String openDrawerRow(MainActivity main, int title) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Walks every adapter item and compares the DrawerMenuItem title with the string for the
        // given id. The click uses a null view, with position and id both i. When no row matches,
        // null comes back and the caller's assertEquals fails.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (app.getString(title).equals(((DrawerMenuItem) drawer.getAdapter().getItem(i)).title)) {
                drawer.performItemClick(null, i, i);
                // getNextStartedActivity takes the intent off the queue, so a later call sees only
                // activities started after this one.
                return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
            }
        }
        return null;
    }

    @Test
    public void drawerOpensAntiRansomwareAndTheCallBlockingGateUntilItsShareIsMade() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(AntiRansomWareActivity.class.getName(), openDrawerRow(main, R.string.menu_ansomware));

        assertEquals(CallBlockingEnableActivity.class.getName(), openDrawerRow(main, R.string.title_call_blocking));
        // The gate is built directly rather than from the drawer's intent. Nothing is started on
        // setup, so the gate stays on screen until the share is made.
        ActivityController<CallBlockingEnableActivity> gate = Robolectric.buildActivity(CallBlockingEnableActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
        gate.get().findViewById(R.id.call_blocking_enable_share).performClick();
        // The share button first starts the system share, which is cleared so the next started
        // activity seen is the one the gate starts.
        shadowOf(app).clearNextStartedActivities(); // the system share
        // Coming back from the share, the gate's resume starts CallListActivity and finishes the
        // gate.
        gate.pause().resume();
        assertEquals(CallListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.get().isFinishing());
    }
}
