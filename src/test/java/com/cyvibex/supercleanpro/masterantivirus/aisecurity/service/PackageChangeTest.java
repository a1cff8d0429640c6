/*
 * Drives the package-change flow with the network switched off. install writes an APK file and
 * registers the package with its label, source path, signature and code size. broadcast delivers a
 * package intent to the manifest receivers and picks out the service start they made. The test
 * then builds that service and lets its worker threads run while idleUntil steps the main looper,
 * until an activity, a notification or a database value appears. Between them the tests cover the
 * virus dialog, the safe notification, sizes for two installs handled by one service, and a single
 * dialog for two quick removals.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.AppShowActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.UninstallDialogActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.VirusDialogActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The background jobs on package broadcasts: PackageChangeReceiver hands installs to ScanService
 * and removals to RemoveService, which run on their own worker threads as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageChangeTest {
    private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    private Application app;
    /**
     * Both are set afresh in setUp; shadowApp holds the queues of started services and activities
     * that the helpers consume.
     */
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // Offline: the scan stays on the local engine.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Installs a user app whose APK holds content and whose storage comes to size bytes. */
    private void install(String packageName, String label, String content, long size) throws Exception {
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        // The content strings are plain ASCII, so each character is written as one byte.
        out.write(content.getBytes("US-ASCII"));
        out.close();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Only FLAG_INSTALLED is set, so the package does not carry the system flag.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.dataDir = app.getCacheDir().getPath();
        // The signature bytes are the package name, so each test app gets its own certificate.
        info.signatures = new Signature[]{new Signature(packageName.getBytes())};
        PackageStats stats = new PackageStats(packageName);
        stats.codeSize = size;
        // Registering the PackageStats lets size lookups return codeSize; its other size fields
        // stay 0, so 5 * 1024 * 1024 comes back as 5242880.
        shadowOf(app.getPackageManager()).addPackage(info, stats);
    }

    /**
     * Delivers a package broadcast to the receivers the manifest registers for its action (Robolectric
     * registers them without their data scheme) and returns the service intent started for cls.
     */
    private Intent broadcast(String action, String packageName, Class<?> cls) {
        Intent broadcast = new Intent(action, Uri.parse("package:" + packageName));
        // Receivers are looked up by action alone, which matches how they were registered, and
        // each then gets the full intent with its package URI.
        for (BroadcastReceiver receiver : shadowApp.getReceiversForIntent(new Intent(action))) {
            receiver.onReceive(app, broadcast);
        }
        Intent found = null;
        // Every started service is drained; the last matching one wins, and null is returned when
        // none matched, which the removal test relies on.
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                found = intent;
            }
        }
        return found;
    }

    /** Runs the main looper in small steps, letting the worker threads go on, until done. */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // The limit is 30 s. Each round moves the looper clock 100 ms forward, so delayed messages
        // also run, and sleeps 10 ms of real time so the worker threads can post their results.
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private Intent awaitActivity() throws Exception {
        // peek leaves the entry queued, so get can still return it.
        idleUntil(() -> shadowApp.peekNextStartedActivity() != null);
        return shadowApp.getNextStartedActivity();
    }

    @Test
    public void installingAnInfectedAppOpensTheVirusDialogWhoseUninstallButtonWorks() throws Exception {
        // The file holds PK followed by the EICAR string, so the local engine finds the test
        // signature in it.
        install("com.example.bad", "Bad App", "PK" + EICAR, 4096);
        Intent scan = broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.bad", ScanService.class);
        // The receiver's intent is delivered through startCommand; the scan finishes off the main
        // thread, hence the wait for an activity.
        Robolectric.buildService(ScanService.class, scan).create().startCommand(0, 1);

        Intent dialogIntent = awaitActivity();
        assertEquals(VirusDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        VirusDialogActivity dialog = Robolectric.buildActivity(VirusDialogActivity.class, dialogIntent).setup().get();
        assertEquals("Bad App", ((TextView) dialog.findViewById(R.id.text_label)).getText().toString());

        // Uninstall must start ACTION_DELETE for the package's URI and then finish the dialog.
        dialog.findViewById(R.id.text_uninstall).performClick();
        Intent delete = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.bad", delete.getDataString());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void installingACleanAppPostsTheSafeNotificationThatOpensAppShow() throws Exception {
        install("com.example.good", "Good App", "PK clean", 2 * 1024 * 1024);
        Intent scan = broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.good", ScanService.class);
        Robolectric.buildService(ScanService.class, scan).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The safe result is expected under notification id 2, and no dialog activity may have
        // been started instead.
        idleUntil(() -> shadowOf(manager).getNotification(2) != null);
        assertNull(shadowApp.peekNextStartedActivity());
        Notification notification = shadowOf(manager).getNotification(2);
        // The intent saved in the content PendingIntent builds AppShowActivity the way a tap on
        // the notification would.
        Intent show = shadowOf(notification.contentIntent).getSavedIntent();
        AppShowActivity appShow = Robolectric.buildActivity(AppShowActivity.class, show).setup().get();
        assertEquals("Good App is safe", ((TextView) appShow.findViewById(R.id.app_show_name)).getText().toString());
        assertEquals("Size: " + ConvertUtils.makeSizeToString(2 * 1024 * 1024),
                ((TextView) appShow.findViewById(R.id.app_show_size)).getText().toString());
    }

    @Test
    public void aSecondInstallScannedByTheSameServiceStoresItsOwnSize() throws Exception {
        install("com.example.first", "First", "PK first", 1024 * 1024);
        install("com.example.second", "Second", "PK second", 5 * 1024 * 1024);
        Intent first = broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.first", ScanService.class);
        Intent second = broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.second", ScanService.class);
        // Both intents go to one service instance with start ids 1 and 2. If the first app's size
        // carried over to the second, the stored value would read 1048576 instead of 5242880.
        Robolectric.buildService(ScanService.class, first).create().startCommand(0, 1)
                .withIntent(second).startCommand(0, 2);

        idleUntil(() -> DatabaseManager.getInstance().recordDatabase.existsRecord("com.example.second"));
        assertEquals("5242880", DatabaseManager.getInstance().sizeDatabase.getSize("com.example.second"));
    }

    @Test
    public void removingTwoAppsWithinTheBatchWindowShowsOneDialogWithBoth() throws Exception {
        install("com.example.one", "One", "PK one", 1024 * 1024);
        install("com.example.two", "Two", "PK two", 3 * 1024 * 1024);
        // The sizes are recorded as HomeReceiver's hourly work does.
        Intent sizes = new Intent(app, RemoveService.class).putExtra("INTENT_ACTION", "UNLOCK");
        // The UNLOCK run records sizes for installed apps; the wait ends once Two's 3 * 1024 *
        // 1024, that is 3145728, has been stored.
        Robolectric.buildService(RemoveService.class, sizes).create().startCommand(0, 1);
        idleUntil(() -> "3145728".equals(DatabaseManager.getInstance().sizeDatabase.getSize("com.example.two")));

        // The package is removed before its broadcast, so it is no longer installed when the
        // service runs.
        shadowOf(app.getPackageManager()).removePackage("com.example.one");
        Intent first = broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.one", RemoveService.class);
        Robolectric.buildService(RemoveService.class, first).create().startCommand(0, 1);
        // The test waits until the RemoveSwitch preference reads true before removing the second
        // app; the broadcast that follows must then start no RemoveService.
        idleUntil(() -> AppUtils.getPreferences(app, RemoveService.RemoveSwitch, false));
        shadowOf(app.getPackageManager()).removePackage("com.example.two");
        assertNull(broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.two", RemoveService.class));

        Intent dialogIntent = awaitActivity();
        assertEquals(UninstallDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        // One dialog only: nothing else may be queued after it.
        assertNull(shadowApp.peekNextStartedActivity());
        UninstallDialogActivity dialog = Robolectric.buildActivity(UninstallDialogActivity.class, dialogIntent).setup().get();
        // 1048576 + 3145728 = 4194304 bytes, which is 4 MiB freed, taken from the sizes recorded
        // before the removals.
        assertEquals("Space freed: " + ConvertUtils.makeSizeToString(4 * 1024 * 1024),
                ((TextView) dialog.findViewById(R.id.uninstall_size)).getText().toString());
    }
}
