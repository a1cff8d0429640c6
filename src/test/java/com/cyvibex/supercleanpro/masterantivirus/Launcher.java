/*
 * Prepares a device under Robolectric: the host's memory figures, signatures, three installed apps
 * with icons and APK files, one run of the app-manager service, Wi-Fi and every requested
 * permission. Then it starts one activity, taps views by id name, builds each activity of this app
 * that a tap starts, and prints visible texts and started services after every screen. All state
 * is set before the first activity is built, so its setup already sees it.
 */
package com.cyvibex.supercleanpro.masterantivirus;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.appmanager.service.AppManagerService;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.util.AppManagerUtil;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.lib.MediaProviderStandIn;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.activity.WifiActivityTest;
import com.pelterel.library.applock.AppListViewTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host glue, not a test (surefire's default run skips it): starts the app under Robolectric as a
 * launcher would and prints what the screen shows. Run it with the README's start command.
 * -Dlaunch.activity=CLASS starts that activity instead of the manifest's launcher entry;
 * -Dlaunch.clicks=id1,id2 taps those views in turn (by resource id name) and prints each screen,
 * -Dlaunch.wait=MS of the screen's clock after each tap (10000; it runs five times as fast as the
 * real one) while the screens it opens do their background work;
 * -Dlaunch.png=FILE writes a picture of the last screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** The local server answers the app's requests from its start on. */
    @BeforeClass
    public static void startServer() {
        localserver.ServerHelper.ensureStarted();
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the system's media provider, which FileCleaner deletes through and this host lacks
        MediaProviderStandIn.register();
        // the device's memory, as the system reports it: this machine's
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Values in /proc/meminfo are in kB, hence the factor 1024: "MemTotal: 16318480 kB" splits
        // into name, number and unit. A missing line leaves its field 0.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] fields = line.split("\\s+");
            if (fields[0].equals("MemTotal:")) {
                memory.totalMem = Long.parseLong(fields[1]) * 1024;
            } else if (fields[0].equals("MemAvailable:")) {
                memory.availMem = Long.parseLong(fields[1]) * 1024;
            }
        }
        // Set on the shadow so getMemoryInfo in the app returns these figures.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // every installed package is signed on a device, this app's own too
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(app.getPackageName().getBytes())};
        // a phone's own apps, each with its launcher entry and APK file
        String[] labels = {"Camera", "Messages", "Notes"};
        // One colour per label, matched by index.
        int[] colours = {0xFFE53935, 0xFF43A047, 0xFFFDD835};
        for (int i = 0; i < labels.length; i++) {
            // Package names follow the label, e.g. "com.example.camera".
            installApp(app, "com.example." + labels[i].toLowerCase(), labels[i], colours[i]);
        }
        // the system runs the service the app's start asked for, which stores the installed apps
        Intent asked = shadowOf(app).peekNextStartedService();
        // peekNextStartedService leaves the intent queued, so print reports this start too; only
        // the app-manager service is run here, and any other request is only printed.
        if (asked != null && asked.getComponent().getClassName().equals(AppManagerService.class.getName())) {
            // create, then onStartCommand with flags 0 and start id 1, as the system would do
            // once.
            Robolectric.buildService(AppManagerService.class, asked).create().startCommand(0, 1);
            // Polls every 50 ms, at most 200 times (10 s), until getUserApps returns more than
            // three entries; past that it goes on regardless.
            for (int i = 0; i < 200 && new AppManagerUtil(app).getUserApps().size() <= labels.length; i++) {
                Thread.sleep(50);
            }
        }
        // on a named Wi-Fi network, with a loopback address so that the device scan probes this machine only
        WifiActivityTest.joinWifi(app, "HomeNet", "127.0.0.60");
        // GET_PERMISSIONS fills requestedPermissions; granting them all lets permission checks in
        // the app pass without a prompt.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        // The launcher query looks only inside this package; with no entry and no launch.activity,
        // get(0) throws.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = System.getProperty("launch.activity", "");
        if (name.isEmpty()) {
            List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(intent, 0);
            name = entries.get(0).activityInfo.name;
        }
        intent.setClassName(app, name);
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        print(app, activity);
        String clicks = System.getProperty("launch.clicks", "");
        for (String id : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            // An id name the current screen lacks gives a null view, and the tap fails with an
            // exception.
            View view = activity.getWindow().getDecorView().findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
            System.out.println("== tap " + id);
            view.performClick();
            // follow the screens it opens, letting each one's background work run and post its results
            for (int waited = 0; ; waited += 100) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Intent next = shadowOf(activity).getNextStartedActivity();
                // Only activities of this app are built and followed; intents for other apps are
                // printed. The old screen is printed first, since later taps look up views in the
                // new one.
                if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    print(app, activity);
                    // The previous activity is not finished; it just stops being the one printed
                    // and tapped.
                    activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                } else if (next != null) {
                    System.out.println("opens: " + next);
                }
                // Read each round, so a missing property means the 10000 default.
                if (waited >= Integer.getInteger("launch.wait", 10000)) {
                    break;
                }
                Thread.sleep(20);
            }
            print(app, activity);
        }
        String png = System.getProperty("launch.png", "");
        if (!png.isEmpty()) {
            try {
                View root = activity.getWindow().getDecorView();
                // Math.max keeps the size at least 1 x 1, since createBitmap refuses zero and a
                // view never laid out measures 0.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("picture: " + png);
            } catch (Throwable e) {
                System.out.println("no picture on this machine: " + e);
            }
        }
    }

    /**
     * Writes a small file as the APK, so sourceDir names a real file and codeSize is its length,
     * e.g. 10 bytes for "Camera app".
     */
    private static void installApp(Application app, String packageName, String label, int colour) throws Exception {
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        Files.write(apk.toPath(), (label + " app").getBytes("US-ASCII"));
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        // Signed with its own package name's bytes, like this app's own entry above.
        info.signatures = new Signature[]{new Signature(packageName.getBytes())};
        PackageStats stats = new PackageStats(packageName);
        stats.codeSize = apk.length();
        // addPackage registers the info together with its size stats.
        shadowOf(app.getPackageManager()).addPackage(info, stats);
        AppListViewTest.installLauncherApp(app, packageName);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(colour);
        // A 48 x 48 bitmap filled with the given colour becomes the icon.
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new BitmapDrawable(app.getResources(), icon));
    }

    private static void print(Application app, Activity activity) {
        System.out.println("== screen " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
        Intent service;
        // getNextStartedService removes each intent, so a service start is printed once, at the
        // first print after it.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("service started: " + service.getComponent().getClassName()
                    + (service.getAction() != null ? " " + service.getAction() : ""));
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
