/*
 * Keeps a per-package boost flag in the "boost" table and reads app lists by left-joining
 * "appicon" with "boost". fromCursor reads the appicon columns plus isBoost, so it only works on
 * those joined cursors. appicon.packageName is aliased to pName because both tables have a
 * packageName column. Writes use separate insert and update methods, so callers must check
 * existsBoost to choose between them.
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
 * Boost 表操作
 */

public class BoostDatabase {
    static final Map<String, String> boostColumns = new HashMap<String, String>() {{
        put("packageName", "text primary key not null default ''");
        put("isBoost", "text not null default ''");
    }};

    private final String[] boostColumnNames = boostColumns.keySet().toArray(new String[boostColumns.size()]);

    /**
     * Expects a joined cursor that has the pName alias. When an app has no boost row, the LEFT
     * JOIN yields a null isBoost, and that is stored as "0".
     */
    private AppInfo fromCursor(Cursor cursor) {
        AppInfo record = new AppInfo();
        record.setPackageName(cursor.getString(cursor.getColumnIndex("pName")));
        record.setAppName(cursor.getString(cursor.getColumnIndex("label")));
        record.setInstallDate(cursor.getString(cursor.getColumnIndex("installTime")));
        record.setVersionName(cursor.getString(cursor.getColumnIndex("versionName")));
        record.setIconBytes(cursor.getBlob(cursor.getColumnIndex("imageBytes")));
        record.setBoostState(cursor.getString(cursor.getColumnIndex("isBoost")));
        if (record.getBoostState() == null) {
            record.setBoostState("0");
        }
        return record;
    }

    private ContentValues toContentValues(String pkg, String boostState){
        ContentValues values = new ContentValues();
        values.put("packageName", pkg);
        values.put("isBoost", boostState);
        return values;
    }

    public List<AppInfo> getBoostedApps() {
        List<AppInfo> records = new ArrayList<>();
        // The formatted SQL reads "SELECT appicon.packageName AS pName,* FROM appicon LEFT JOIN
        // boost ON appicon.packageName = boost.packageName WHERE isBoost = '1'". Filtering on the
        // right-hand table excludes apps with no boost row, so the list holds only apps explicitly
        // flagged "1".
        String SQL = String.format("SELECT %s.%s AS %s,* FROM %s LEFT JOIN %s ON %s.%s = %s.%s WHERE %s = '1'", "appicon", "packageName", "pName", "appicon", "boost", "appicon", "packageName", "boost", "packageName", "isBoost");
        // A query failure is printed and returns whatever rows were collected, possibly an empty
        // list.
        try {
            Cursor cursor = DatabaseManager.database.rawQuery(SQL, new String[]{});
            while (cursor.moveToNext()) {
                records.add(fromCursor(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    public List<AppInfo> getUserTypeApps() {
        List<AppInfo> records = new ArrayList<>();
        // Filters on appicon's type = 'APPMANAGER_USER_TYPE' and returns every such app, boosted
        // or not. Apps with no boost row come back with state "0".
        String SQL = String.format("SELECT %s.%s AS %s,* FROM %s LEFT JOIN %s ON %s.%s = %s.%s WHERE %s = '%s'", "appicon", "packageName", "pName", "appicon", "boost", "appicon", "packageName", "boost", "packageName", "type", "APPMANAGER_USER_TYPE");
        try {
            Cursor cursor = DatabaseManager.database.rawQuery(SQL, new String[]{});
            while (cursor.moveToNext()) {
                records.add(fromCursor(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.e(records.toString());
        return records;
    }

    public void insertBoost(String pkg, String boostState) {
        Logger.e("RecordDatabase", "insertBoostRecord:" + pkg);
        // Plain insert does not replace an existing row, so a second insert for the same package
        // has no effect.
        DatabaseManager.database.insert("boost", null, toContentValues(pkg, boostState));
    }

    public void updateBoost(String pkg, String boostState) {
        Logger.e("RecordDatabase", "updateBoostRecord:" + pkg);
        // Changes nothing if the package has no boost row yet.
        DatabaseManager.database.update("boost", toContentValues(pkg, boostState), "packageName=?",  new String[]{pkg});
    }

    public boolean existsBoost(String pkg) {
        Logger.e("RecordDatabase", "existBoostRecord:" + pkg);
        Cursor cursor = DatabaseManager.database.query("boost", boostColumnNames, "packageName=?", new String[]{pkg}, null, null, null);
        // True when at least one row matches. Because packageName is the primary key, at most one
        // row can match.
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }
}
