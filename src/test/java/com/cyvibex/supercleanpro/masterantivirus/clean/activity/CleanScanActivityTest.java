/*
 * Robolectric tests for CleanScanActivity's junk scan and clean. Each test creates an installed
 * package and cache files under external storage, then waits for the scan to show the clean
 * button. It checks the listed rows and the total size, cleans, and checks which files were
 * deleted and what the result screen reports.
 */
package com.cyvibex.supercleanpro.masterantivirus.clean.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.CleanResultActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static com.cyvibex.supercleanpro.masterantivirus.clean.CleanTestSupport.awaitStarted;
import static com.cyvibex.supercleanpro.masterantivirus.clean.CleanTestSupport.write;
import static com.cyvibex.supercleanpro.masterantivirus.clean.CleanTestSupport.awaitVisible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CleanScanActivityTest {

    /**
     * Bytes the junk scan counts for a folder: its own length and that of everything under it.
     */
    private static long measured(File file) {
        long size = file.length();
        File[] children = file.listFiles();
        // listFiles returns null for a regular file or an unreadable folder; the empty array stops
        // the recursion there.
        for (File child : children != null ? children : new File[0]) {
            size += measured(child);
        }
        return size;
    }

    @Test
    public void junkCleanRemovesCacheFoldersAndReportsTheirSize() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.cachy";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Installs com.example.cachy in the shadow package manager, so the scan finds a package
        // whose Android/data folder holds the files below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.cachy");
        // 20000 + 7000 bytes of cache in two folders, plus 9000 bytes under files/ that the clean
        // must keep.
        write(new File(data, "cache/a.bin"), 20000);
        write(new File(data, "cache/img/b.bin"), 7000);
        File kept = write(new File(data, "files/keep.bin"), 9000);
        // Measured from disk rather than taken as 27000, because the lengths of the folder entries
        // are counted too.
        long junk = measured(new File(data, "cache"));

        CleanScanActivity activity = Robolectric.buildActivity(CleanScanActivity.class).setup().get();
        View cleanButton = activity.findViewById(R.id.button_clean);
        awaitVisible(cleanButton);
        ListView list = (ListView) activity.findViewById(R.id.listview_junk);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(ConvertUtils.makeSizeToString(junk),
                ((TextView) activity.findViewById(R.id.text_junk_size)).getText().toString());

        cleanButton.performClick();
        Intent result = awaitStarted(activity);
        // The whole cache folder goes, while files/keep.bin, which lies outside it, survives.
        assertFalse(new File(data, "cache").exists());
        assertTrue(kept.exists());
        CleanResultActivity resultActivity = Robolectric.buildActivity(CleanResultActivity.class, result).setup().get();
        // The result screen formats the freed size with the same helper, so the strings match
        // exactly.
        assertEquals(resultActivity.getString(R.string.clean_result_freed, ConvertUtils.makeSizeToString(junk)),
                ((TextView) resultActivity.findViewById(R.id.clean_result_freed)).getText().toString());
    }

    @Test
    public void backButtonDuringTheCleanLeavesWithoutAResultScreen() throws Exception {
        // Puts 20000 bytes in the app's own cache, so the scan finds junk and shows the clean
        // button.
        write(new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/cache/a.bin"), 20000);
        CleanScanActivity activity = Robolectric.buildActivity(CleanScanActivity.class).setup().get();
        View cleanButton = activity.findViewById(R.id.button_clean);
        awaitVisible(cleanButton);

        cleanButton.performClick();
        // Back is pressed right after the clean starts, before its animation ends.
        activity.findViewById(R.id.button_back).performClick();
        // the rows' slide-out would open the result screen within a second
        for (int i = 0; i < 40; i++) {
            // 40 steps of 50 ms looper time and 50 ms real time come to about 2 s, well past the
            // slide-out's second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // getNextStartedActivity would return any result intent queued during the wait, so null
        // means none was ever started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
