/*
 * Stores one size string per package name in the "size" table of the shared handle
 * DatabaseManager.database, with lookup, insert, update and delete all keyed by packageName. The
 * column map gives each column's SQL definition, and buildValues fills both columns for writes.
 * Each method runs its statement at once and keeps no state of its own.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class SizeRecordDatabase {
    static final Map<String, String> COLUMNS = new HashMap<String, String>() {
        {
            this.put("packageName", "text primary key not null default ''");
            this.put("packageSize", "text not null default ''");
        }
    };
    /**
     * Names come from HashMap iteration, so their order need not match the put order; cursors
     * built from this projection should be read by column name, not by position.
     */
    static final String[] COLUMN_NAMES = COLUMNS.keySet().toArray(new String[COLUMNS.size()]);

    static ContentValues buildValues(String packageName, String size) {
        final ContentValues values = new ContentValues();
        values.put("packageSize", size);
        values.put("packageName", packageName);
        return values;
    }

    /**
     * True when at least one row matches; the loop only steps through the rows, and the cursor is
     * closed before returning.
     */
    public boolean hasRecord(String packageName) {
        boolean has = false;
        Cursor cursor = DatabaseManager.database.query("size", COLUMN_NAMES,
                "packageName=?", new String[]{packageName}, null, null, null);
        while (cursor.moveToNext()) {
            has = true;
        }
        cursor.close();
        return has;
    }


    public String getSize(String packageName) {
        String size = null;
        Cursor cursor = DatabaseManager.database.query("size",
                new String[]{"packageSize"},
                "packageName=?", new String[]{packageName}, null, null, null);
        // Index 0 is packageSize, the only projected column; with no matching row the method
        // returns null.
        if (cursor.moveToNext()) {
            size = cursor.getString(0);
        }
        cursor.close();
        return size;
    }

    public void updateSize(String packageName, String size) {
        Logger.d("RecordDatabase", "updateSizeRecord:" + packageName);
        // Changes nothing when no row has this packageName; rows are created only by addSize.
        DatabaseManager.database.update("size", SizeRecordDatabase.buildValues(packageName, size), "packageName=?",
                new String[]{packageName});
    }

    public void removeSize(String packageName) {
        Logger.d("RecordDatabase", "removeSizeRecord:" + packageName);
        DatabaseManager.database.delete("size", "packageName=?",
                new String[]{packageName});
    }

    public void addSize(String packageName, String size) {
        Logger.d("RecordDatabase", "addSizeRecord:" + packageName);
        DatabaseManager.database.insert("size", null,
                SizeRecordDatabase.buildValues(packageName, size));
    }
}
