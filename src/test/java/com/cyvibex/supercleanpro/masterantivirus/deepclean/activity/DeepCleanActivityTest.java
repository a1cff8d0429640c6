/*
 * Robolectric tests for DeepCleanActivity. MediaProviderStandIn is registered under the media
 * authority, and an APK file and a leftover folder are written to storage. After the scan, each
 * test ticks one row in the expandable list and presses clean. It then checks that only the ticked
 * item was deleted, and what the result intent or screen reports.
 */
package com.cyvibex.supercleanpro.masterantivirus.deepclean.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.CleanResultActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.FileUtils;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.lib.FloatingGroupExpandableListView;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.lib.MediaProviderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.cyvibex.supercleanpro.masterantivirus.clean.CleanTestSupport.awaitStarted;
import static com.cyvibex.supercleanpro.masterantivirus.clean.CleanTestSupport.awaitVisible;
import static com.cyvibex.supercleanpro.masterantivirus.clean.CleanTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeepCleanActivityTest {

    @Test
    public void deepCleanFindsLeftoverAndApkAndDeletesTheTickedOne() throws Exception {
        // Registered first, so the activity's media queries and deletes reach a fresh provider
        // whose delete removes the file on disk.
        MediaProviderStandIn.register();
        File apk = write(new File(Environment.getExternalStorageDirectory(), "Download/old.apk"), 3000);
        // The folder is placed under the path in the SECONDARY_STORAGE environment variable; if
        // that variable is unset, getenv returns null and the folder resolves relative to the
        // working directory.
        File leftover = new File(System.getenv("SECONDARY_STORAGE"), "com.gone.app");
        write(new File(leftover, "data.bin"), 500);

        DeepCleanActivity activity = Robolectric.buildActivity(DeepCleanActivity.class).setup().get();
        View cleanButton = activity.findViewById(R.id.button_dclean);
        awaitVisible(cleanButton);
        assertEquals(View.VISIBLE, cleanButton.getVisibility());

        FloatingGroupExpandableListView list = (FloatingGroupExpandableListView) activity.findViewById(R.id.listview_dclean_junk);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group 1 holds the single leftover folder and group 2 the single APK; the children are
        // counted without expanding the groups.
        assertEquals(1, adapter.getChildrenCount(1));
        assertEquals(1, adapter.getChildrenCount(2));
        View apkRow = adapter.getChildView(2, 0, true, null, list);
        assertEquals("old.apk", ((TextView) apkRow.findViewById(R.id.dp_child_title)).getText().toString());
        ((View) apkRow.findViewById(R.id.dp_child_select).getParent()).performClick();
        cleanButton.performClick();

        Intent result = awaitStarted(activity);
        assertFalse(apk.exists());
        assertTrue(leftover.exists());
        CleanResultActivity resultActivity = Robolectric.buildActivity(CleanResultActivity.class, result).setup().get();
        TextView freed = (TextView) resultActivity.findViewById(R.id.clean_result_freed);
        assertNotNull(freed);
        // The freed size is the APK's 3000 bytes alone, formatted with the same helper the screen
        // uses.
        assertEquals(resultActivity.getString(R.string.clean_result_freed, ConvertUtils.makeSizeToString(3000)), freed.getText().toString());
        // The shared result screen shows the deep-clean title, so it must be told which cleaner
        // opened it.
        assertEquals(resultActivity.getString(R.string.title_deep_clean),
                ((TextView) resultActivity.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void tickedLeftoverFolderIsReportedWithWhatItHeld() throws Exception {
        MediaProviderStandIn.register();
        File leftover = new File(System.getenv("SECONDARY_STORAGE"), "com.gone.app");
        write(new File(leftover, "data.bin"), 500);
        write(new File(leftover, "cache/img.bin"), 7000);
        // Measured before the clean, since the folder is gone afterwards; it covers 500 + 7000
        // bytes of files plus whatever getFolderSize counts for the folders themselves.
        long folderSize = FileUtils.getFolderSize(leftover);

        DeepCleanActivity activity = Robolectric.buildActivity(DeepCleanActivity.class).setup().get();
        View cleanButton = activity.findViewById(R.id.button_dclean);
        awaitVisible(cleanButton);
        FloatingGroupExpandableListView list = (FloatingGroupExpandableListView) activity.findViewById(R.id.listview_dclean_junk);
        // Group 1, child 0 is the leftover folder.
        View leftoverRow = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        ((View) leftoverRow.findViewById(R.id.dp_child_select).getParent()).performClick();
        cleanButton.performClick();

        Intent result = awaitStarted(activity);
        assertFalse(leftover.exists());
        // INTENT_STORAGE_FREED carries the freed total; the default of -1 makes a missing extra
        // fail.
        assertEquals(folderSize, result.getLongExtra("INTENT_STORAGE_FREED", -1));
    }
}
