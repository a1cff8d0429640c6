/*
 * Stores each app's label, install time, version name, icon bytes and a caller-supplied type in
 * the "appicon" table, converting between rows and AppInfo objects. Every method works through the
 * static database handle in DatabaseManager, so a DatabaseManager instance must be created before
 * any call here. Writes are built by toContentValues and reads by fromCursor. saveAppIcon is an
 * insert-or-update keyed by packageName. The column map also supplies the CREATE TABLE text that
 * DatabaseManager runs.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AppIcon 表操作
 */

public class AppIconDatabase {
    /**
     * Each key is a column name and each value is its SQL type and constraints;
     * DatabaseManager.buildCreateTableSql joins them. Because this is a HashMap, the column order
     * in the generated SQL is unspecified.
     */
    static final Map<String, String> appIconColumns = new HashMap<String, String>() {{
        put("packageName", "text primary key not null default ''");
        put("label", "text not null default ''");
        put("installTime", "text not null default ''");
        put("versionName", "text not null default ''");
        put("imageBytes", "blob");
        put("type", "text not null default ''");
    }};

    /**
     * Projection used by getAppIconsByType; it includes "type" even though fromCursor does not
     * read it back.
     */
    private final String[] appIconColumnNames = appIconColumns.keySet().toArray(new String[appIconColumns.size()]);

    /**
     * The type column is not copied into the AppInfo, so records read back carry no type.
     */
    private AppInfo fromCursor(Cursor cursor) {
        AppInfo record = new AppInfo();
        record.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
        record.setAppName(cursor.getString(cursor.getColumnIndex("label")));
        record.setInstallDate(cursor.getString(cursor.getColumnIndex("installTime")));
        record.setVersionName(cursor.getString(cursor.getColumnIndex("versionName")));
        record.setIconBytes(cursor.getBlob(cursor.getColumnIndex("imageBytes")));
        return record;
    }

    private ContentValues toContentValues(AppInfo record, String type){
        ContentValues values = new ContentValues();
        values.put("packageName", record.getPackageName());
        values.put("label", record.getAppName());
        values.put("installTime", record.getInstallDate());
        values.put("versionName", record.getVersionName());
        values.put("imageBytes", record.getIconBytes());
        values.put("type", type);
        return values;
    }

    /**
     * If the drop throws, for example because the table is missing, the create step is skipped and
     * the exception is only printed.
     */
    public void recreateTable() {
        try {
            DatabaseManager.database.execSQL("drop table appicon");
            DatabaseManager.database.execSQL(DatabaseManager.appIconTableSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addAppIcon(AppInfo record, String type) {
        Logger.d("RecordDatabase", "addAppIconRecord:" + record.getPackageName());
        // Plain insert reports a conflict as a -1 return instead of throwing, so adding a
        // packageName that already exists leaves the old row unchanged.
        DatabaseManager.database.insert("appicon", null, toContentValues(record, type));
    }

    public void removeAppIcon(String packageName) {
        Logger.d("RecordDatabase", "removeAppIconRecord:" + packageName);
        DatabaseManager.database.delete("appicon", "packageName=?", new String[]{packageName});
    }

    public void saveAppIcon(AppInfo record, String type) {
        Logger.d("RecordDatabase", "updateAppIconRecord:" + record.getPackageName());
        try {
            // insertOrThrow throws on a primary-key conflict, and the catch turns that into an
            // update. For example, saving "com.a" twice inserts the row the first time and
            // overwrites it the second time.
            DatabaseManager.database.insertOrThrow("appicon", null, toContentValues(record, type));
        } catch (Exception e) {
            DatabaseManager.database.update("appicon", toContentValues(record, type), "packageName=?", new String[]{record.getPackageName()});
        }
    }

    public List<AppInfo> getAppIconsByType(String type) {
        List<AppInfo> records = new ArrayList<>();
        // The rows are only those whose stored type equals the argument exactly.
        Cursor cursor = DatabaseManager.database.query("appicon", appIconColumnNames, "type=?", new String[]{type}, null, null, null);
        while (cursor.moveToNext()) {
            records.add(fromCursor(cursor));
        }
        cursor.close();
        return records;
    }
}
