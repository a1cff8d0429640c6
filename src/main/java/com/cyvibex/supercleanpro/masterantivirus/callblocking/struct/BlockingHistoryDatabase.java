/*
 * Stores number and call-time rows, the blocking history, in the blocking_history table of the
 * same call.db file AddNumberDatabase uses, each class opening its own connection. getInstance
 * fills the static path and create statement, then constructs the instance that opens the file.
 * The table has no key, so one number can appear many times; getAllRecords returns at most 80 rows
 * with the greatest callTime, and deleteRecord removes by number and time together.
 */
package com.cyvibex.supercleanpro.masterantivirus.callblocking.struct;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.MyApplication;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BlockingHistoryDatabase {

    private static volatile BlockingHistoryDatabase instance = null;

    private static String dbPath = null;
    private static String createSql = null;
    private static final Map<String, String> columns = new HashMap<String, String>() {

        {
            put("number", "text not null default ''");
            put("callTime", "text not null default ''");
        }
    };

    private static final String[] columnNames = columns.keySet().toArray(new String[columns.size()]);

    private static String buildCreateTableSql(String table, Map<String, String> columns) {
        StringBuilder builder = new StringBuilder("create table if not exists " + table + "(");
        for (Map.Entry<String, String> entry : columns.entrySet()) {
            builder.append(String.format("%s %s,", entry.getKey(), entry.getValue()));
        }
        builder.setCharAt(builder.length() - 1, ')');
        Logger.d("BlockingHistoryDatabase", builder.toString());
        return builder.toString();
    }

    private SQLiteDatabase db = null;

    /**
     * Failures here are not caught: they propagate out of getInstance, instance stays null, and
     * the next call tries again.
     */
    public BlockingHistoryDatabase() {
        db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        db.execSQL(createSql);
    }

    public static void closeDatabase() {
        if (instance != null)
            instance.db.close();
        instance = null;
    }

    public static BlockingHistoryDatabase getInstance() {
        if (instance == null) {
            dbPath = MyApplication.sFilesDir + "/call.db";
            createSql = buildCreateTableSql("blocking_history", columns);
            instance = new BlockingHistoryDatabase();
        }
        return instance;
    }

    public ArrayList<BlockingHistoryRecord> getAllRecords() {
        ArrayList<BlockingHistoryRecord> numbers = new ArrayList<>();
        Cursor c = null;
        try {
            // The LIMIT rides on the order-by text, which query places after ORDER BY; callTime is
            // a text column, so rows are ordered by string comparison.
            c = db.query("blocking_history", columnNames, null, null, null, null, "callTime desc limit 80");
            while (c != null && c.moveToNext()) {
                BlockingHistoryRecord record = new BlockingHistoryRecord();
                record.number = c.getString(c.getColumnIndex("number"));
                record.callTime = c.getString(c.getColumnIndex("callTime"));
                numbers.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return numbers;
    }

    public void insertRecord(BlockingHistoryRecord record) {
        try {
            if (record != null && !TextUtils.isEmpty(record.number)) {
                String sql = String.format("INSERT INTO %s (number, callTime) VALUES (?,?)", "blocking_history");
                Logger.d("BlockingHistoryDatabase", "insertUrlRecord sql:" + sql);
                db.execSQL(sql, new Object[]{String.valueOf(record.number), String.valueOf(record.callTime)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every blocking_history row; add_number in the same file is untouched.
     */
    public void clearAll() {
        try {
            db.delete("blocking_history", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteRecord(BlockingHistoryRecord record) {
        try {
            if (!TextUtils.isEmpty(record.number)) {
                // Matching both columns removes only rows with this exact number and time; several
                // rows with the same pair all go.
                db.delete("blocking_history", "number=? and callTime=?", new String[]{record.number, record.callTime});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
