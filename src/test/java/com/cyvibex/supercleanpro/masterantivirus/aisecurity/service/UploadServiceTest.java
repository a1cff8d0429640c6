/*
 * Checks that UploadService sends a queued scan result to the local server's /cloud/scan. A
 * package with version code 7 is installed and a small file is written for it. An AppScanResult
 * marked black with uploadStatus 1 is then put in the static uploadList and onHandleIntent is run
 * directly. The server must have received one line of @-separated fields that starts with the
 * file's MD5, the package name, the certificate and the version code.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;

import localserver.ServerHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    @Test
    public void queuedVerdictArrivesAtTheServer() throws Exception {
        ServerHelper.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.uploaded";
        info.versionCode = 7;
        shadowOf(context.getPackageManager()).installPackage(info);
        File apk = new File(context.getCacheDir(), "uploaded.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("uploaded app".getBytes("UTF-8"));
        }

        // as AIScanner queues a cloud verdict (the queue is static: other tests' scans may be in it)
        UploadService.uploadList.clear();
        AppScanResult result = new AppScanResult();
        result.packageName = info.packageName;
        result.filePath = apk.getPath();
        // This fixed certificate string must appear unchanged in the uploaded line.
        result.certificate = "DA0551F157FAD951D00BB74B276839FC";
        result.safeType = AppScanResult.SAFE_TYPE_BLACK;
        result.uploadStatus = 1;
        UploadService.uploadList.add(result);
        // onHandleIntent runs on the test thread, so the upload has finished when it returns.
        Robolectric.buildService(UploadService.class).create().get().onHandleIntent(new Intent());

        // Only the MD5 is computed, from the file written above; the remaining fields are expected
        // exactly as written.
        String sent = AppUtils.getFileMd5(apk.getPath()) + "@com.example.uploaded@DA0551F157FAD951D00BB74B276839FC@7@12@0@2";
        assertTrue(ServerHelper.received("/cloud/scan").contains(sent));
    }
}
