/*
 * Checks that AIScanner, run against the local test server, turns certificate and cloud verdicts
 * into each app's safeType and uploadStatus. The app helper writes a small file into the cache
 * directory for each package and stores the MD5 of a signature string as its certificate. The
 * server can then judge the white and black apps by that hash and the EICAR app by its file
 * content. One scan over all three results fills in the fields the assertions read.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;

import localserver.ServerHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AIScannerServerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** An installed app as the scanners describe it: its file and the MD5 of its signature. */
    private AppScanResult app(String packageName, String signature, String content) throws Exception {
        AppScanResult app = new AppScanResult();
        app.packageName = packageName;
        app.filePath = new File(context.getCacheDir(), packageName + ".apk").getPath();
        // The certificate is the MD5 of the signature string's UTF-8 bytes, so the same text
        // always gives the same hash.
        app.certificate = AppUtils.getByteMd5(signature.getBytes("UTF-8"));
        try (FileOutputStream out = new FileOutputStream(app.filePath)) {
            out.write(content.getBytes("UTF-8"));
        }
        return app;
    }

    @Test
    public void certificateAndCloudVerdictsBecomeTheSafeType() throws Exception {
        // The verdicts come from the server, so it must be running before the scan starts.
        ServerHelper.ensureStarted();
        AppScanResult white = app("com.example.white", "test white signer", "white app");
        AppScanResult black = app("com.example.blacksigner", "test black signer", "black app");
        // the EICAR test file, whose MD5 the server's file list holds
        AppScanResult eicar = app("com.example.eicar", "other signer",
                "X5O!P%@AP[4\\PZX54(P^)7CC)7}$" + "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*");

        new AIScanner(context, null).scan(new ArrayList<>(Arrays.asList(white, black, eicar)), 0, 100);

        assertEquals(AppScanResult.SAFE_TYPE_WHITE, white.safeType);
        assertEquals(AppScanResult.SAFE_TYPE_BLACK, black.safeType);
        // A black verdict from the signer leaves uploadStatus at 0, while the EICAR verdict sets
        // it to 1, so this field tells the two routes to black apart.
        assertEquals(0, black.uploadStatus);
        assertEquals(AppScanResult.SAFE_TYPE_BLACK, eicar.safeType);
        assertEquals(1, eicar.uploadStatus);
    }
}
