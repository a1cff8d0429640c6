/*
 * Stores numbers with a name and add time in the add_number table of call.db in the app's files
 * directory, one row per number. getInstance lazily fills the static path and create statement,
 * then builds the single instance, whose constructor reads them to open the file and create the
 * table. Callers pair hasNumber with updateRecord or insertRecord to add a number. closeDatabase
 * closes the connection and drops the instance, so the next getInstance reopens it.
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

public class AddNumberDatabase {
    private static volatile AddNumberDatabase instance = null;

    private static String dbPath = null;
    private static String createSql = null;
    /**
     * Column name to SQL definition; being a HashMap, the column order in the table and in
     * columnNames is unspecified, which does not matter because rows are read by name through
     * getColumnIndex.
     */
    private static final Map<String, String> columns = new HashMap<String, String>() {

        {
            put("number", "text primary key not null default ''");
            put("name", "text not null default ''");
            put("addTime", "text not null default ''");
        }
    };

    private static final String[] columnNames = columns.keySet().toArray(new String[columns.size()]);

    /**
     * Appends "name definition," for each column, then turns the final comma into the closing
     * parenthesis, giving "create table if not exists add_number(...,...,...)" with the three
     * definitions in map order.
     */
    private static String buildCreateTableSql(String table, Map<String, String> columns) {
        StringBuilder builder = new StringBuilder("create table if not exists " + table + "(");
        for (Map.Entry<String, String> entry : columns.entrySet()) {
            builder.append(String.format("%s %s,", entry.getKey(), entry.getValue()));
        }
        builder.setCharAt(builder.length() - 1, ')');
        Logger.d("AddNumberDatabase", builder.toString());
        return builder.toString();
    }

    private SQLiteDatabase db = null;

    /**
     * If opening or creating fails the exception is swallowed and db stays null; the instance
     * methods then hit that null inside their own try blocks, so reads return an empty list or
     * false and writes do nothing.
     */
    public AddNumberDatabase() {
        try {
            db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            db.execSQL(createSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeDatabase() {
        if (instance != null)
            instance.db.close();
        instance = null;
    }

    public static AddNumberDatabase getInstance() {
        if (instance == null) {
            // dbPath and createSql must be set before the constructor runs, because it reads both
            // statics.
            dbPath = MyApplication.sFilesDir + "/call.db";
            createSql = buildCreateTableSql("add_number", columns);
            instance = new AddNumberDatabase();
        }
        return instance;
    }

    public ArrayList<AddNumberRecord> getAllRecords() {
        ArrayList<AddNumberRecord> numbers = new ArrayList<>();
        try {
            Cursor c = db.query("add_number", columnNames, null, null , null, null, null);
            while (c != null && c.moveToNext()) {
                AddNumberRecord record = new AddNumberRecord();
                record.number = c.getString(c.getColumnIndex("number"));
                record.name = c.getString(c.getColumnIndex("name"));
                // addTime is stored as the decimal text of the milliseconds and read back with
                // getLong, which converts the text to a number.
                record.addTime = c.getLong(c.getColumnIndex("addTime"));
                numbers.add(record);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return numbers;
    }

    public void insertRecord(AddNumberRecord record) {
        try {
            // A null record or empty number writes nothing; a number already in the table makes
            // the insert fail on the primary key, and that exception is caught and printed.
            if (record != null && !TextUtils.isEmpty(record.number)) {
                String sql = String.format("INSERT INTO %s (number,name,addTime) VALUES (?,?,?)", "add_number");
                Logger.d("AddNumberDatabase", "insertUrlRecord sql:" + sql);
                // values are bound so quotes in names cannot break the statement
                db.execSQL(sql, new Object[]{String.valueOf(record.number), String.valueOf(record.name), String.valueOf(record.addTime)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasNumber(String number) {
        boolean exists = false;
        try {
            Cursor c = db.query("add_number", columnNames, "number=?", new String[]{number}, null, null, null);
            if (c.moveToNext())
                exists = true;
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    public void updateRecord(AddNumberRecord record) {
        try {
            if (record != null && !TextUtils.isEmpty(record.number)) {
                String sql = String.format("UPDATE %s SET name=?,addTime=? where number=?", "add_number");
                Logger.d("AddNumberDatabase", "insertUrlRecord sql:" + sql);
                db.execSQL(sql, new Object[]{String.valueOf(record.name), String.valueOf(record.addTime), String.valueOf(record.number)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when some stored number ends with the given text: "1234" becomes the pattern "%1234",
     * which matches a stored "0801234".
     */
    public boolean hasNumberSuffix(String number) {
        boolean exists = false;
        try {
            Cursor c = db.query("add_number", columnNames, "number like ?", new String[]{"%" + number}, null, null, null);
            if (c.moveToNext())
                exists = true;
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    public void deleteRecord(AddNumberRecord record) {
        try {
            // Rows are matched by number alone, so the record's name and addTime need not match.
            if (!TextUtils.isEmpty(record.number)) {
                db.delete("add_number", "number=?", new String[]{record.number});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
