/*
 * Keeps click records in a local SQLite table GAME_CLICK in report.db under
 * MyApplication.sFilesDir, so clicks can be stored and read back later. getInstance must run
 * first: it builds the file path and the create statement from the column map, then the
 * constructor opens the file and creates the table if needed. countRows, loadRecords and addRecord
 * all use the one database held by the instance. Uninit closes it and clears the instance, so the
 * next getInstance opens it again.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.lib.report;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.MyApplication;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GameClickDatabase {

    private static volatile GameClickDatabase instance = null;

    /**
     * Both are set by getInstance just before the constructor reads them; they stay null until the
     * first getInstance call.
     */
    private static String dbPath = null;
    private static String createSql = null;

    //将数据库的创建字符串和查询列名字符串结合在一起，每加一个列就会少很多代码量
    private static final Map<String, String> columns = new HashMap<String, String>() {
        {
            put("clickTime", "text primary key not null default ''");
            put("packageName", "text not null default ''");
            put("type", "text not null default ''");
        }
    };
    /**
     * Query columns in the HashMap's iteration order; readRecord looks each column up by name, so
     * this order does not matter.
     */
    private static final String[] columnNames = columns.keySet().toArray(new String[columns.size()]);


    private SQLiteDatabase database = null;


    //私有构造函数，打开/创建一个数据库，如果不存在则创建数据库，然后创建对应的数据库表
    private GameClickDatabase() {
        database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        database.execSQL(createSql);
    }


    /**
     * After this, a reference kept from an earlier getInstance still points at the closed
     * database; only a new getInstance call yields a usable one.
     */
    public static void Uninit() {
        if (instance != null) {
            instance.database.close();
        }

        instance = null;
    }

    private ClickRecord readRecord(Cursor cursor) {
        ClickRecord node = new ClickRecord();
        node.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
        node.setType(cursor.getString(cursor.getColumnIndex("type")));
        node.setClickTime(cursor.getString(cursor.getColumnIndex("clickTime")));

        return node;
    }

    //自动生成创建数据表的查询语句，每加一列就不用修改代码
    private static String buildCreateTable(String tableName, Map<String, String> tableColumns) {
        StringBuilder resultStringBuilder = new StringBuilder("create table if not exists " + tableName + "(");
        for (Map.Entry<String, String> e : tableColumns.entrySet()) {
            resultStringBuilder.append(String.format("%s %s,", e.getKey(), e.getValue()));
        }

        // Overwrites the trailing comma with the closing parenthesis, e.g. {a: "text"} and table T
        // give "create table if not exists T(a text)".
        resultStringBuilder.setCharAt(resultStringBuilder.length() - 1, ')');

        Logger.d("GameDatabase", resultStringBuilder.toString());
        return resultStringBuilder.toString();
    }


    //初始化数据库存储路径，执行创建数据表操作，返回类实例
    public static GameClickDatabase getInstance() {
        if (instance == null) {
            // Must be set before the constructor runs, because the constructor opens or creates
            // the file at this path.
            dbPath = MyApplication.sFilesDir + "/report.db";

            // 一次性生成创建的表的sql
            createSql = buildCreateTable("GAME_CLICK", columns);

            // create the table if it is not exist
            instance = new GameClickDatabase();
        }
        return instance;
    }

    //查询表中的行数
    int countRows(String tableName) {
        int result = 0;

        String sql = "select count(*) from " + tableName;
        try {
            // The table name is concatenated into the SQL; on any exception the count stays 0, so
            // callers see an error as an empty table.
            Cursor cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            result = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    List<ClickRecord> loadRecords() {
        List<ClickRecord> clickRecords = new LinkedList<ClickRecord>();

        // With no selection and no orderBy, every row comes back in whatever order SQLite yields;
        // loading leaves the rows in the table.
        Cursor cursor = database.query("GAME_CLICK", columnNames , null, new String[]{}, null, null, null);
        while (cursor.moveToNext()) {
            clickRecords.add(readRecord(cursor));
        }
        cursor.close();

        return clickRecords;
    }

    void addRecord(String packageName, String type) {

        Logger.e("addRecord:"+packageName);

        ContentValues values = new ContentValues();
        // The time is taken here rather than from the caller; the column's text affinity stores
        // the long as decimal text, which readRecord reads with getString.
        values.put("clickTime", System.currentTimeMillis());
        values.put("packageName", packageName);
        values.put("type", type);

        // clickTime is the primary key, so a second insert in the same millisecond conflicts;
        // insert then stores nothing and returns -1, and the result is not checked.
        database.insert("GAME_CLICK", null, values);
    }
}
