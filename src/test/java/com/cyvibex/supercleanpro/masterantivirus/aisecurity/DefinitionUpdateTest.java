/*
 * Checks that the definition update reaches the local server, leaves its definitions in
 * virupdate.def, and that TavScanner then uses them. The server is started in @BeforeClass so it
 * is already up when the application object runs its update. Init must return 0 before the library
 * version is read and a file holding the server's test string is scanned.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.tav.TavDefManager;
import com.tencent.tav.TavScanner;

import localserver.ServerHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefinitionUpdateTest {

    /** Before MyApplication starts, so that its definition update reaches the server. */
    @BeforeClass
    public static void startServer() {
        ServerHelper.ensureStarted();
    }

    @Test
    public void startUpdateLeavesTheServersDefinitionsAndTheEngineUsesThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TavScanner scanner = new TavScanner();
        // Init returning 0 is the precondition for the library version and scan checks that
        // follow.
        assertEquals(0, scanner.Init(context));

        assertTrue(new File(context.getFilesDir(), "virupdate.def").isFile());
        assertEquals("20261215000000", new TavDefManager().GetLibVersion(context));
        File sample = new File(context.getCacheDir(), "sample.apk");
        try (FileOutputStream out = new FileOutputStream(sample)) {
            // The marker is wrapped in padding, so the match has to be found inside the file and
            // not only at its start.
            out.write("padding LOCALSERVER-DEFINITION-UPDATE-TEST-STRING padding".getBytes("UTF-8"));
        }
        scanner.Scan(sample.getPath());
        assertEquals("Test.Android.DefinitionUpdate", scanner.GetVirusName());
    }
}
