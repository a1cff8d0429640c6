package com.cyvibex.supercleanpro.masterantivirus.aisecurity.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class SizeRecordDatabase {
    /**
     * Column name to SQL column definition. packageName is the primary key, so each package has at
     * most one row.
     */
    static final Map<String, String> COLUMNS = new HashMap<String, String>() {
        {
            this.put("packageName", "text primary key not null default ''");
            this.put("packageSize", "text not null default ''");
        }
    };
    /**
     * The order follows HashMap iteration, which is not fixed. Read columns by name, not by
     * position, when a query uses this array.
     */
    static final String[] COLUMN_NAMES = COLUMNS.keySet().toArray(new String[COLUMNS.size()]);

    /**
     * The first argument goes into packageName and the second into packageSize.
     */
    static ContentValues buildValues(String record, String time) {
        final ContentValues values = new ContentValues();
        values.put("packageSize", time);
        values.put("packageName", record);
        return values;
    }

    /**
     * True when at least one row matches. The primary key allows at most one.
     */
    public boolean hasRecord(String number) {
        boolean has = false;
        Cursor cursor = DatabaseManager.database.query("size", COLUMN_NAMES,
                "packageName=?", new String[]{number}, null, null, null);
        while (cursor.moveToNext()) {
            has = true;
        }
        cursor.close();
        return has;
    }


    /**
     * Returns null when the package has no row.
     */
    public String getSize(String number) {
        String callTime = null;
        Cursor cursor = DatabaseManager.database.query("size",
                new String[]{"packageSize"},
                "packageName=?", new String[]{number}, null, null, null);
        if (cursor.moveToNext()) {
            callTime = cursor.getString(0);
        }
        cursor.close();
        return callTime;
    }

    /**
     * Rewrites both columns of the matching row. If no row matches, nothing changes.
     */
    public void updateSize(String number, String callTime) {
        Logger.d("RecordDatabase", "updateSizeRecord:" + number);
        DatabaseManager.database.update("size", SizeRecordDatabase.buildValues(number, callTime), "packageName=?",
                new String[]{number});
    }

    public void removeSize(String number) {
        Logger.d("RecordDatabase", "removeSizeRecord:" + number);
        DatabaseManager.database.delete("size", "packageName=?",
                new String[]{number});
    }

    /**
     * If packageName already has a row, the primary key rejects the insert and
     * SQLiteDatabase.insert returns -1. Use updateSize for existing rows.
     */
    public void addSize(String number, String callTime) {
        Logger.d("RecordDatabase", "addSizeRecord:" + number);
        DatabaseManager.database.insert("size", null,
                SizeRecordDatabase.buildValues(number, callTime));
    }
}
