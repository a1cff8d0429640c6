/*
 * Supports the scan tests with files, installed apps and waiting. writeFile puts text into a file
 * on disk. installApp zips the text into a cache-dir APK as classes.dex and registers a user app
 * pointing at that APK, giving each package its own signature and this app one too. idleUntil
 * drives the main looper while worker threads run, until a condition holds or a time limit passes.
 */
package com.cyvibex.supercleanpro.masterantivirus.scan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test set-up shared by the scan, full-scan and payment tests: user apps installed through
 * ShadowPackageManager, and a main looper driven while the scan threads run.
 */
public class ScanTestHelper {
    /**
     * The standard EICAR antivirus test string, which the tests expect to be reported as a threat
     * wherever it is found. The doubled backslash in the Java literal is a single backslash in the
     * value.
     */
    public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    /** Writes content to a file and returns it. */
    public static File writeFile(File file, String content) throws IOException {
        // Missing parent folders are created first, such as Download under external storage. If
        // the folder already exists, mkdirs returns false, and that return is ignored.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("US-ASCII"));
        out.close();
        return file;
    }

    /** Installs a user app whose APK file holds dexText as its classes.dex. */
    public static File installApp(String packageName, String label, String dexText) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // The APK is named after the package in the cache dir, so installing the same package
        // again overwrites its file.
        File apk = new File(context.getCacheDir(), packageName + ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        // ISO-8859-1 turns each char from 0 to 255 into exactly one byte, so the entry holds the
        // given text byte for byte.
        zip.write(dexText.getBytes("ISO-8859-1"));
        zip.close();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // sourceDir points to the zip just written, so code that opens the app's APK finds the
        // classes.dex entry.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.dataDir = context.getCacheDir().getPath();
        // The signature is built from the package name's bytes, so every installed package gets a
        // different one.
        info.signatures = new Signature[]{new Signature(packageName.getBytes())};
        shadowOf(context.getPackageManager()).installPackage(info);
        // Every installed package is signed on a device, this app's own too.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(context.getPackageName().getBytes())};
        return apk;
    }

    /** Runs the main looper in 100 ms steps (real time pauses let worker threads go on) until done. */
    public static void idleUntil(Callable<Boolean> done, int maxSeconds) throws Exception {
        // maxSeconds * 1000L is done in long arithmetic, so large limits cannot overflow int. With
        // 120, the deadline is 120000 ms from now.
        long end = System.currentTimeMillis() + maxSeconds * 1000L;
        // The condition is checked before each step. If it is already true, the method returns
        // without idling at all.
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor moves the looper clock ahead 100 ms and runs the tasks that fall due. The 5
            // ms real sleep gives worker threads time to make progress before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }
}
