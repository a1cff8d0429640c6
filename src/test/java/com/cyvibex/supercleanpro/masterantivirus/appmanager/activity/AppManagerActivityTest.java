/*
 * Checks the app manager screens against Robolectric's package manager. Tests install fake
 * packages, run AppManagerService by hand, poll until its background thread has stored the data,
 * and only then open AppManagerActivity or PreinstalledActivity to read the rows they render. The
 * APK test instead copies a real archive onto emulated external storage and waits for the manager
 * tab to list it.
 */
package com.cyvibex.supercleanpro.masterantivirus.appmanager.activity;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.service.AppManagerService;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.util.AppManagerUtil;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.lib.FloatingGroupExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import static com.cyvibex.supercleanpro.masterantivirus.clean.CleanTestSupport.awaitVisible;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

    /**
     * Builds a fresh view for each data row and reads its name; the index runs from the header
     * count to count minus footers, so 6 adapter rows with one header and one footer give 4 names.
     */
    private static List<String> shownNames(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.am_uninstaller_in_item_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void uninstallerListsUserAppsAndSortsThemByNameBothWays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String label : new String[]{"Beta", "alpha", "Gamma"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + label.toLowerCase();
            info.versionName = "1";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = label;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The system runs the service the start asked for; it fills the app table on its own thread.
        Robolectric.buildService(AppManagerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Polls up to 200 times at 50 ms, about 10 s, until three user apps are stored; on timeout
        // the loop just ends and the assertions below fail instead.
        for (int i = 0; i < 200 && new AppManagerUtil(app).getUserApps().size() < 3; i++) {
            Thread.sleep(50);
        }

        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        // Runs the tasks the activity posted to the main thread while loading, so the list holds
        // its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.am_uninstaller_in_lv);
        // Four rows: the three installed labels plus one more, labelled Security in the sort
        // checks; the summary line is formatted with the count as the string "4".
        assertEquals(4, shownNames(list).size());
        assertEquals(activity.getString(R.string.am_installed_apps_info, "4"),
                ((TextView) activity.findViewById(R.id.am_uninstaller_in_all_info)).getText().toString());

        View byName = activity.findViewById(R.id.am_uninstaller_in_sort_name);
        // The first tap sorts by name ascending without regard to case, so "alpha" comes before
        // "Beta"; a second tap on the same control reverses the order.
        byName.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("alpha", "Beta", "Gamma", "Security"), shownNames(list));
        byName.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Security", "Gamma", "Beta", "alpha"), shownNames(list));
    }

    @Test
    public void apkManagerFindsAnApkOnStorage() throws Exception {
        // The build's own resource APK is a real archive of this app (installed, same version).
        Properties config = new Properties();
        // The test classpath's test_config.properties names the build's resource APK under
        // android_resource_apk.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/security.apk");
        apk.getParentFile().mkdirs();
        // Files.copy throws if the target already exists, so the test needs a Download folder
        // without a security.apk in it.
        Files.copy(Paths.get(config.getProperty("android_resource_apk")), apk.toPath());

        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.app_manager_view_pager)).setCurrentItem(1);
        awaitVisible(activity.findViewById(R.id.am_manager_in_ll));

        FloatingGroupExpandableListView list = (FloatingGroupExpandableListView) activity.findViewById(R.id.am_manager_in_glv);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The copied archive is the only child of group 0, group 1 stays empty, and the row is
        // titled with app_name.
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals(0, adapter.getChildrenCount(1));
        View row = adapter.getChildView(0, 0, true, null, list);
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) row.findViewById(R.id.am_manager_in_child_title)).getText().toString());
    }

    @Test
    public void preinstalledListShowsTheSizeTheSystemReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.dialer";
        info.versionName = "1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // FLAG_SYSTEM makes this a preinstalled app; its stats report 3 × 1024 × 1024 code bytes,
        // which the row shows as "3.0 MB", so sizes use 1024-based megabytes with one decimal.
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.nonLocalizedLabel = "Dialer";
        PackageStats stats = new PackageStats(info.packageName);
        stats.codeSize = 3 * 1024 * 1024;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
        Robolectric.buildService(AppManagerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits, as the uninstaller test does, until the service has written at least one
        // system-type row to the icon database.
        for (int i = 0; i < 200 && DatabaseManager.getInstance().appIconDatabase.getAppIconsByType(AppManagerUtil.APPMANAGER_SYSTEM_TYPE).isEmpty(); i++) {
            Thread.sleep(50);
        }

        PreinstalledActivity activity = Robolectric.buildActivity(PreinstalledActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.pre_installed_lv);
        awaitVisible(list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dialer", ((TextView) row.findViewById(R.id.am_preinstalled_item_name)).getText().toString());
        assertEquals("3.0 MB", ((TextView) row.findViewById(R.id.am_preinstalled_item_size)).getText().toString());
    }
}
