/*
 * Opens record.db in the app's files directory, builds CREATE TABLE statements from each table
 * class's column map, and creates one helper for each table. The SQLiteDatabase lives in a static
 * field that every helper reads directly, so getInstance must run before any helper method is
 * used. When the boost table is missing, all six tables are dropped and recreated, and
 * AppManagerService is started with action APPMANAGER_INIT if a context was given. Otherwise the
 * same "if not exists" statements run and add only the tables that are missing. Uninit closes the
 * database and clears the singleton.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.database;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.MyApplication;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.service.AppManagerService;

import java.util.Map;

public class DatabaseManager {
    /**
     * Shared handle used by all the table helper classes; it is assigned in the constructor.
     */
    static SQLiteDatabase database = null;

    private static volatile DatabaseManager instance = null;
    private static String dbPath = null;
    private static String recordTableSql = null, ignoreTableSql = null, sizeTableSql = null, boostTableSql = null, paymentTableSql = null;
    /**
     * Package-visible so that AppIconDatabase.recreateTable can run the same statement.
     */
    static String appIconTableSql = null;
    public AppIconDatabase appIconDatabase = null;
    public SizeRecordDatabase sizeDatabase = null;
    public RecordDatabase recordDatabase = null;
    public BoostDatabase boostDatabase = null;
    public PaymentDatabase paymentDatabase = null;


    private DatabaseManager(Context context) {
        dbPath = MyApplication.sFilesDir + "/record.db";
        recordTableSql = buildCreateTableSql(RecordDatabase.recordColumns, "record");
        ignoreTableSql = buildCreateTableSql(RecordDatabase.recordColumns, "ignore");
        sizeTableSql = buildCreateTableSql(SizeRecordDatabase.COLUMNS, "size");
        appIconTableSql = buildCreateTableSql(AppIconDatabase.appIconColumns, "appicon");
        boostTableSql = buildCreateTableSql(BoostDatabase.boostColumns, "boost");
        paymentTableSql = buildCreateTableSql(PaymentDatabase.paymentColumns, "payment");
        database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        appIconDatabase = new AppIconDatabase();
        sizeDatabase = new SizeRecordDatabase();
        recordDatabase = new RecordDatabase();
        boostDatabase = new BoostDatabase();
        paymentDatabase = new PaymentDatabase();
        // Only the boost table is checked. A database that lacks it loses every stored table,
        // including records and ignores.
        if (needsRebuild()) {
            if (tableExists("record")) {
                database.execSQL("drop table record");
            }
            if (tableExists("ignore")) {
                database.execSQL("drop table ignore");
            }
            if (tableExists("size")) {
                database.execSQL("drop table size");
            }
            if (tableExists("appicon")) {
                database.execSQL("drop table appicon");
            }
            if (tableExists("boost")) {
                database.execSQL("drop table boost");
            }
            if (tableExists("payment")) {
                database.execSQL("drop table payment");
            }
            database.execSQL(recordTableSql);
            database.execSQL(ignoreTableSql);
            database.execSQL(sizeTableSql);
            database.execSQL(appIconTableSql);
            database.execSQL(boostTableSql);
            database.execSQL(paymentTableSql);
            // The no-argument getInstance passes null, so on that path the tables are rebuilt but
            // the service is not started.
            if (context != null) {
                Intent intent = new Intent();
                intent.setClass(context, AppManagerService.class);
                intent.setAction("APPMANAGER_INIT");
                context.startService(intent);
            }
        } else {
            // Each statement uses "if not exists", so existing tables keep their current columns
            // and data.
            database.execSQL(recordTableSql);
            database.execSQL(ignoreTableSql);
            database.execSQL(sizeTableSql);

            database.execSQL(appIconTableSql);
            database.execSQL(boostTableSql);
            database.execSQL(paymentTableSql);
        }
    }

    /**
     * Closes only when an instance exists. The next getInstance then reopens the file and rebuilds
     * the static SQL strings.
     */
    public static void Uninit() {
        if (instance != null) {
            database.close();
        }
        instance = null;
    }

    /**
     * For the boost map this produces "create table if not exists boost(packageName text primary
     * key not null default '',isBoost text not null default '')", with column order depending on
     * the HashMap. The trailing comma is overwritten with the closing parenthesis.
     */
    private static String buildCreateTableSql(Map<String, String> columns, String table) {
        StringBuilder sql = new StringBuilder("create table if not exists " + table + "(");
        for (Map.Entry<String, String> column : columns.entrySet()) {
            sql.append(String.format("%s %s,", column.getKey(), column.getValue()));
        }
        sql.setCharAt(sql.length() - 1, ')');
        return sql.toString();
    }

    /**
     * tableExists already catches its own errors and returns false, so a failed lookup counts as a
     * missing table and causes a rebuild.
     */
    private boolean needsRebuild() {
        try {
            if (!tableExists("boost")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean tableExists(String tableName) {
        try {
            // Every caller shown passes a fixed literal name. With DISTINCT, an existing table
            // gives exactly one row, even when indexes share its tbl_name.
            Cursor cursor = database.rawQuery(String.format("select distinct tbl_name from sqlite_master where tbl_name='%s'", tableName), null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static DatabaseManager getInstance() {
        // Not synchronized, so the instance is created by whichever call happens first, with or
        // without a context.
        if (instance == null) {
            instance = new DatabaseManager(null);
        }
        return instance;
    }

    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }
}
