/*
 * Persists app scan results in two tables with the same columns: "record" for current results and
 * "ignore" for packages the user has set aside. AppScanResult objects are converted to rows by
 * toContentValues, and fromCursor converts them back, decoding stored icon bytes into a drawable.
 * Moving a package to the ignore list inserts it into "ignore" and then deletes it from "record".
 * removeMissingRecords prunes records whose file no longer exists. All access goes through
 * DatabaseManager's static database.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.BitmapUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RecordDatabase {
    /**
     * DatabaseManager uses this map to build both the "record" and "ignore" tables. Because
     * packageName is the primary key, each table holds at most one row per package.
     */
    static final Map<String, String> recordColumns = new HashMap<String, String>() {{
        put("certificate", "text not null default ''");
        put("dexSha1", "text not null default ''");
        put("filePath", "text not null default ''");
        put("imageBytes", "blob");
        put("label", "text not null default ''");
        put("md5", "text not null default ''");
        put("packageName", "text primary key not null default ''");
        put("virusName", "text not null default ''");
        put("safeType", "text not null default ''");
    }};

    /**
     * Static projection shared by the queries on "record".
     */
    static final String[] recordColumnNames = recordColumns.keySet().toArray(new String[recordColumns.size()]);

    static ContentValues toContentValues(AppScanResult record) {
        ContentValues values = new ContentValues();
        values.put("certificate", record.certificate);
        values.put("dexSha1", record.dexSha1);
        values.put("filePath", record.filePath);
        values.put("imageBytes", record.iconBytes);
        values.put("label", record.label);
        values.put("md5", record.md5);
        values.put("packageName", record.packageName);
        values.put("virusName", record.virusName);
        values.put("safeType", record.safeType);
        return values;
    }

    /**
     * Columns are looked up by name, so the cursor may come from either table. If reading
     * imageBytes throws, iconBytes is set to null and no icon is built.
     */
    static AppScanResult fromCursor(Cursor cursor) {
        AppScanResult record = new AppScanResult();
        record.certificate = cursor.getString(cursor.getColumnIndex("certificate"));
        record.dexSha1 = cursor.getString(cursor.getColumnIndex("dexSha1"));
        record.filePath = cursor.getString(cursor.getColumnIndex("filePath"));
        try {
            record.iconBytes = cursor.getBlob(cursor.getColumnIndex("imageBytes"));
        }
        catch (Exception e) {
            record.iconBytes = null;
        }
        record.label = cursor.getString(cursor.getColumnIndex("label"));
        record.md5 = cursor.getString(cursor.getColumnIndex("md5"));
        record.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
        record.virusName = cursor.getString(cursor.getColumnIndex("virusName"));
        record.safeType = cursor.getString(cursor.getColumnIndex("safeType"));
        if (record.iconBytes != null) {
            Bitmap bitmap;
            try {
                // Only a thrown error or exception falls through to BitmapUtils.byte2Bitmap. A
                // null return from decodeByteArray is passed on unchanged.
                bitmap = BitmapFactory.decodeByteArray(record.iconBytes, 0, record.iconBytes.length);
            } catch (OutOfMemoryError | Exception e) {
                // fall back to the helper decoder when the direct decode fails
                bitmap = BitmapUtils.byte2Bitmap(record.iconBytes);
            }
            // The icon is set only when bytes were present. Otherwise record.icon keeps whatever
            // value AppScanResult starts with.
            record.icon = new BitmapDrawable(bitmap);
        }
        return record;
    }

    public List<AppScanResult> getAllRecords() {
        List<AppScanResult> records = new LinkedList<>();
        // With no selection, every row is returned, in the order SQLite yields them.
        Cursor cursor = DatabaseManager.database.query("record", recordColumnNames, null, null, null, null, null);
        while (cursor.moveToNext()) {
            records.add(fromCursor(cursor));
        }
        cursor.close();
        return records;
    }

    public List<AppScanResult> getIgnoredRecords() {
        List<AppScanResult> records = new LinkedList<>();
        // A null projection returns all columns. Because "ignore" has the same columns as
        // "record", fromCursor maps them the same way.
        Cursor cursor = DatabaseManager.database.query("ignore", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            records.add(fromCursor(cursor));
        }
        cursor.close();
        return records;
    }

    public boolean existsRecord(String packageName) {
        Cursor cursor = DatabaseManager.database.query("record", recordColumnNames, "packageName=?", new String[]{packageName}, null, null, null);
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }

    public boolean existsIgnoredRecord(String packageName) {
        Cursor cursor = DatabaseManager.database.query("ignore", null, "packageName=?", new String[]{packageName}, null, null, null);
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }

    /**
     * A record is removed only when it has a non-empty path that no longer exists on disk. Records
     * with a null or empty filePath are kept.
     */
    public void removeMissingRecords() {
        // getAllRecords loads the whole list and closes its cursor first, so deleting rows inside
        // the loop does not affect the iteration.
        for (AppScanResult record : getAllRecords()) {
            if (record.filePath != null && record.filePath.length() > 0 && !new File(record.filePath).exists()) {
                deleteRecord(record);
            }
        }
    }

    public void addRecord(AppScanResult record) {
        Logger.d("RecordDatabase", "addRecord:" + record.packageName);
        // Insert does not overwrite an existing row. For a package that is already stored, the
        // call leaves the old row in place, and updateRecord should be used instead.
        DatabaseManager.database.insert("record", null, toContentValues(record));
    }

    public void addIgnoredRecord(AppScanResult record) {
        // If the package is already ignored, the method does nothing, and any row in "record"
        // stays. The ignore insert comes before the record delete.
        if (!existsIgnoredRecord(record.packageName)) {
            DatabaseManager.database.insert("ignore", null, toContentValues(record));
            if (existsRecord(record.packageName)) {
                removeRecord(record.packageName);
            }
        }
    }

    public void updateRecord(AppScanResult record) {
        Logger.d("RecordDatabase", "updateRecord:" + record.packageName);
        // Matches by packageName. A package with no row is left unchanged, and no row is inserted.
        DatabaseManager.database.update("record", toContentValues(record), "packageName=?", new String[]{record.packageName});
    }

    public void removeRecord(String packageName) {
        Logger.d("RecordDatabase", "removeRecord:" + packageName);
        DatabaseManager.database.delete("record", "packageName=?", new String[]{packageName});
    }

    public void removeIgnoredRecord(String packageName) {
        DatabaseManager.database.delete("ignore", "packageName=?", new String[]{packageName});
    }

    /**
     * Only the packageName of the argument is used. The row is deleted whatever the other fields
     * hold.
     */
    public void deleteRecord(AppScanResult record) {
        removeRecord(record.packageName);
    }

    public List<AppScanResult> getRecordsBySafeType(String type) {
        List<AppScanResult> records = new LinkedList<>();
        Cursor cursor = DatabaseManager.database.query("record", recordColumnNames, "safeType=?", new String[]{type}, null, null, null);
        while (cursor.moveToNext()) {
            records.add(fromCursor(cursor));
        }
        cursor.close();
        return records;
    }

    public int countBySafeType(String type) {
        // count(*) always yields exactly one row, so moveToFirst succeeds, and getInt(0) gives the
        // count, which is 0 when nothing matches.
        Cursor cursor = DatabaseManager.database.rawQuery(String.format("select count(*) from %s where safeType=?", "record"), new String[]{type});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
