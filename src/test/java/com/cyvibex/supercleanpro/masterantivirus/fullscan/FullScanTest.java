/*
 * Runs a full scan end to end under Robolectric and removes what it finds. An EICAR file is
 * written into the external storage download folder, and FullScanActivity is driven until its
 * result frame shows. The test then checks that the threat group lists the file and deletes it
 * through the row's dialog.
 */
package com.cyvibex.supercleanpro.masterantivirus.fullscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.lib.MediaProviderStandIn;
import com.cyvibex.supercleanpro.masterantivirus.fullscan.activity.FullScanActivity;
import com.cyvibex.supercleanpro.masterantivirus.scan.ScanTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FullScanTest {

    @Test
    public void fullScanFindsEicarFileAndItsDialogDeletesIt() throws Exception {
        MediaProviderStandIn.register();
        File eicar = ScanTestHelper.writeFile(
                new File(Environment.getExternalStorageDirectory(), "Download/eicar.com"), ScanTestHelper.EICAR);

        final Activity scan = Robolectric.buildActivity(FullScanActivity.class).setup().get();
        // The scan runs on worker threads, so idleUntil pumps the main looper for up to 120
        // seconds of real time. It stops once frame_fs is visible, which is when the results list
        // is filled.
        ScanTestHelper.idleUntil(() -> scan.findViewById(R.id.frame_fs).getVisibility() == View.VISIBLE, 120);

        // Group 0 is the header, group 1 the threats.
        ExpandableListView list = scan.findViewById(R.id.listview_full_scan);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(1, adapter.getChildrenCount(1));
        // Passing a null convertView makes the adapter build a fresh row with its click listeners
        // bound. Clicking views in that detached row therefore reaches the same handlers a shown
        // row would.
        View row = adapter.getChildView(1, 0, true, null, list);
        assertEquals("eicar.com", ((TextView) row.findViewById(R.id.fs_child_title)).getText().toString());

        row.findViewById(R.id.fs_child_layout).performClick();
        // The click on the child layout opens a dialog, so its first button is reached through the
        // latest dialog Robolectric recorded.
        ShadowDialog.getLatestDialog().findViewById(R.id.fs_dialog_button1).performClick();

        // Both the file on disk and the threat group must be gone. Two groups remain because the
        // threat group is dropped once its last child is deleted.
        assertFalse(eicar.exists());
        // Only the header and the protection-settings group remain.
        assertEquals(2, adapter.getGroupCount());
    }
}
