/*
 * Opens one SQLite database file, game.db, under the application's files directory and makes sure
 * its GAME_SHOW table exists. getInstance works out the path and the create statement from the
 * columns map before it constructs the instance. Uninit closes the database and drops the
 * instance, so the next getInstance reopens it.
 */
package com.cyvibex.supercleanpro.masterantivirus.gameboost.util;

import android.database.sqlite.SQLiteDatabase;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.MyApplication;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class GameDatabase {
    private SQLiteDatabase database = null;
    private static volatile GameDatabase instance = null;
    private static String dbPath = null;
    private static String createSql = null;

    public static final String GAME_SHOW = "GAME_SHOW";
    public static final String GAME_CLICK = "GAME_CLICK";
    /**
     * A HashMap, so the column order in the create statement and in columnNames follows hash
     * iteration order, not the order of the put calls.
     */
    private static final Map<String, String> columns = new HashMap<String, String>() {
        {
            put("packageName", "text primary key not null default ''");
            put("imageBytes", "blob");
            put("label", "text not null default ''");
            put("weeklyInstall", "text not null default ''");
            put("gameTag", "text not null default ''");
            put("showTime", "text not null default ''");
        }
    };
    private static final String[] columnNames = columns.keySet().toArray(new String[columns.size()]);
    private GameDatabase() {
        database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        database.execSQL(createSql);
    }
    public static void Uninit() {
        if (null != instance) {
            instance.database.close();
        }
        instance = null;
    }
    private static String buildCreateSql(String table, Map<String, String> columns) {
        StringBuilder sb = new StringBuilder("create table if not exists " + table + "(");
        for (Map.Entry<String, String> entry: columns.entrySet()) {
            sb.append(String.format("%s %s,", entry.getKey(), entry.getValue()));
        }
        // Turns the comma after the last column into the closing parenthesis; with an empty map it
        // would overwrite the opening parenthesis instead.
        sb.setCharAt(sb.length() - 1, ')');
        Logger.d("GameDatabase", sb.toString());
        return sb.toString();
    }
    public static GameDatabase getInstance() {
        if (null == instance) {
            // dbPath and createSql are static and must be set before the constructor runs, since
            // it reads both.
            dbPath = MyApplication.sFilesDir + "/game.db";
            createSql = buildCreateSql(GAME_SHOW, columns);
            instance = new GameDatabase();
        }
        return instance;
    }
}
