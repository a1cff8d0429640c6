/*
 * Tests the quick scan and its result screens under Robolectric. Apps are installed through
 * ScanTestHelper, and ScanVirusActivity is run until it finishes itself. The screen it starts
 * shows whether anything was flagged. Findings live in DatabaseManager's record database, so
 * DangerActivity and IgnorelistActivity built without intents still show them, and moving a
 * finding to or from the ignore list shows up in the next screen built. A last test checks that
 * the back button stops the scan's worker thread.
 */
package com.cyvibex.supercleanpro.masterantivirus.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.scan.activity.DangerActivity;
import com.cyvibex.supercleanpro.masterantivirus.scan.activity.IgnorelistActivity;
import com.cyvibex.supercleanpro.masterantivirus.scan.activity.SafeActivity;
import com.cyvibex.supercleanpro.masterantivirus.scan.activity.ScanVirusActivity;
import com.cyvibex.supercleanpro.masterantivirus.scan.core.InstalledAppScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuickScanTest {

    /** Runs a quick scan to its end and returns the screen it opens. */
    private Intent runQuickScan() throws Exception {
        // The scan runs on other threads and the activity finishes itself when it is done. The
        // wait pumps the main looper until then, for at most 120 seconds.
        final Activity scan = Robolectric.buildActivity(ScanVirusActivity.class).setup().get();
        ScanTestHelper.idleUntil(() -> scan.isFinishing(), 120);
        // The activity started as the scan finished is the result screen, DangerActivity or
        // SafeActivity.
        return shadowOf(scan).getNextStartedActivity();
    }

    /** Text of a view in row i of a list. */
    private static String rowText(ListView list, int i, int viewId) {
        // Builds the row with a null convertView and reads the TextView's current text.
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void scanWithInfectedAppEndsOnDangerListingIt() throws Exception {
        // Only the EICAR app should be listed, so the danger list is expected to hold exactly one
        // row.
        ScanTestHelper.installApp("com.example.clean", "Clean App", "plain content of a clean app");
        ScanTestHelper.installApp("com.example.bad", "Bad App", ScanTestHelper.EICAR);

        Intent next = runQuickScan();
        assertEquals(DangerActivity.class.getName(), next.getComponent().getClassName());

        Activity danger = Robolectric.buildActivity(DangerActivity.class, next).setup().get();
        ListView list = danger.findViewById(R.id.listview_dangers);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bad App", rowText(list, 0, R.id.item_danger_label));
    }

    @Test
    public void scanWithCleanAppsEndsOnSafe() throws Exception {
        ScanTestHelper.installApp("com.example.clean", "Clean App", "plain content of a clean app");

        Intent next = runQuickScan();
        assertEquals(SafeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void ignoringAFindingMovesItToTheIgnoreListAndBack() throws Exception {
        ScanTestHelper.installApp("com.example.bad", "Bad App", ScanTestHelper.EICAR);
        // Scans the installed apps directly, with a null third argument, so the finding is
        // recorded without running ScanVirusActivity.
        new InstalledAppScanner(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getPackageManager(), null).scanInstalledApps();

        // Ignore it on the danger screen: the list empties and the screen gives way to SafeActivity.
        Activity danger = Robolectric.buildActivity(DangerActivity.class).setup().get();
        ListView list = danger.findViewById(R.id.listview_dangers);
        // The row's ignore button opens a confirm dialog, and its positive button moves the
        // finding out of the danger list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_danger_ignore).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.danger_ignore_positive).performClick();
        assertEquals(0, list.getAdapter().getCount());
        // Once the list is empty, DangerActivity starts SafeActivity.
        assertEquals(SafeActivity.class.getName(),
                shadowOf(danger).getNextStartedActivity().getComponent().getClassName());

        // The ignore list shows it; deleting it there puts it back among the findings.
        Activity ignoreList = Robolectric.buildActivity(IgnorelistActivity.class).setup().get();
        ListView ignored = ignoreList.findViewById(R.id.listview_ignore);
        assertEquals(1, ignored.getAdapter().getCount());
        View row = ignored.getAdapter().getView(0, null, ignored);
        assertEquals("Bad App", ((TextView) row.findViewById(R.id.text_label)).getText().toString());
        // Deleting the entry on the ignore list also clears it from the record database's ignored
        // records, as the next check confirms.
        row.findViewById(R.id.image_delete).performClick();
        assertEquals(0, ignored.getAdapter().getCount());

        assertEquals(0, DatabaseManager.getInstance().recordDatabase.getIgnoredRecords().size());
        // A new DangerActivity reads the records again, so the finding shows up once more.
        Activity again = Robolectric.buildActivity(DangerActivity.class).setup().get();
        ListView relisted = again.findViewById(R.id.listview_dangers);
        assertEquals("Bad App", rowText(relisted, 0, R.id.item_danger_label));
    }

    /** Whether a thread other than the main one runs ScanVirusActivity's code. */
    private static boolean scanThreadRunning() {
        // Looks through the stacks of all live threads for a frame in a class whose name starts
        // with ScanVirusActivity plus "$", which means one of its nested or anonymous classes. The
        // main thread is running the test here, so its frames do not match.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(ScanVirusActivity.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void backDuringTheAppScanEndsTheScanThread() throws Exception {
        ScanTestHelper.installApp("com.example.clean", "Clean App", "plain content of a clean app");
        Activity scan = Robolectric.buildActivity(ScanVirusActivity.class).setup().get();
        // After back is pressed, idleUntil waits up to 20 seconds for no thread to be running that
        // code. It throws AssertionError if one still is, which fails the test.
        scan.findViewById(R.id.button_back).performClick();
        ScanTestHelper.idleUntil(() -> !scanThreadRunning(), 20);
    }
}
