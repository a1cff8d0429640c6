package com.cyvibex.supercleanpro.masterantivirus.aisecurity;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    @Test
    public void startCreatesRecordDbWithKeyedTablesAndInitialisesTheAppManager() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // Opened read-only, so the check cannot create the file or its tables itself; a missing
        // database makes openDatabase throw.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(MyApplication.sFilesDir + "/record.db", null, SQLiteDatabase.OPEN_READONLY);
        for (String table : Arrays.asList("record", "ignore", "size", "appicon", "boost", "payment")) {
            Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null);
            int keys = 0;
            while (cursor.moveToNext()) {
                // table_info returns one row per column, with pk above 0 for key columns. A table
                // with a composite key would count 2 and one with no key would count 0, and both
                // fail.
                keys += cursor.getInt(cursor.getColumnIndex("pk")) > 0 ? 1 : 0;
            }
            cursor.close();
            assertEquals(table + " has its primary key", 1, keys);
        }
        db.close();
        // Only the first started service is read, so the init intent must be the first service the
        // application starts.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("APPMANAGER_INIT", started.getAction());
    }

    @Test
    public void localScanMarksTheApkHoldingEicarBlackWithTheEngineVirusName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppScanResult infected = result(app, "com.example.infected", EICAR);
        AppScanResult clean = result(app, "com.example.clean", "nothing to see");

        new AIScanner(app, null).scan(Arrays.asList(infected, clean), 0, 100);

        assertEquals("black", infected.safeType);
        assertEquals("EICAR-Test-File", infected.virusName);
        // The clean app may end with any safeType, null included, as long as it is not black.
        assertNotEquals("black", clean.safeType);
    }

    private static AppScanResult result(Application app, String packageName, String dexText) throws Exception {
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            // ISO-8859-1 writes each character as one byte, so the ASCII test string lands in the
            // entry unchanged.
            zip.write(dexText.getBytes("ISO-8859-1"));
            zip.closeEntry();
        }
        AppScanResult result = new AppScanResult();
        result.packageName = packageName;
        result.filePath = apk.getAbsolutePath();
        return result;
    }
}
