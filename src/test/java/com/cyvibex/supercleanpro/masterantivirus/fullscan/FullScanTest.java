package com.cyvibex.supercleanpro.masterantivirus.fullscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.fullscan.activity.FullScanActivity;
import com.cyvibex.supercleanpro.masterantivirus.scan.ScanTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullScanTest {

    /**
     * The device's media provider as far as FileCleaner uses it: rows by _data path, and deleting
     * a row deletes its file.
     */
    public static class MediaProvider extends ContentProvider {
        private final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            int id = paths.indexOf(args[0]);
            if (id >= 0) cursor.addRow(new Object[]{id, args[0]});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString("_data"));
            return ContentUris.withAppendedId(uri, paths.size() - 1);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return new File(paths.get((int) ContentUris.parseId(uri))).delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
    }

    @Test
    public void fullScanFindsEicarFileAndItsDialogDeletesIt() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File eicar = ScanTestHelper.writeFile(
                new File(Environment.getExternalStorageDirectory(), "Download/eicar.com"), ScanTestHelper.EICAR);

        final Activity scan = Robolectric.buildActivity(FullScanActivity.class).setup().get();
        ScanTestHelper.idleUntil(() -> scan.findViewById(R.id.frame_fs).getVisibility() == View.VISIBLE, 120);

        // Group 0 is the header, group 1 the threats.
        ExpandableListView list = scan.findViewById(R.id.listview_full_scan);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(1, adapter.getChildrenCount(1));
        View row = adapter.getChildView(1, 0, true, null, list);
        assertEquals("eicar.com", ((TextView) row.findViewById(R.id.fs_child_title)).getText().toString());

        row.findViewById(R.id.fs_child_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fs_dialog_button1).performClick();

        assertFalse(eicar.exists());
        // Only the header and the protection-settings group remain.
        assertEquals(2, adapter.getGroupCount());
    }
}
