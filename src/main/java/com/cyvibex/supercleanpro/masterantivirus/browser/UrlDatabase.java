/*
 * Keeps two SQLite tables in url.db under the app files directory: url_recent caches a per-URL
 * safety result keyed by an MD5 string, and url_ignore holds URLs the user chose to ignore, keyed
 * by the lowercase MD5 of the URL. getInstance must run before the constructor, because it sets
 * the file path and CREATE TABLE statements that the constructor reads. Recent rows count as live
 * for three days after their times value: queryRecentRecord filters by that window and
 * deleteExpiredRecentRecords purges older rows. Uninit closes the connection and clears the
 * singleton, so the next getInstance reopens the file.
 */
package com.cyvibex.supercleanpro.masterantivirus.browser;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.MyApplication;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.browser.struct.UrlEntry;
import com.cyvibex.supercleanpro.masterantivirus.browser.struct.UrlRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlDatabase
{

	private static volatile UrlDatabase instance = null;
	private SQLiteDatabase database = null;

	private static String dbPath = null;

	/**
	 * Appends "name type," for each map entry, then overwrites the trailing comma with the closing
	 * parenthesis; one entry (url, text) gives "create table if not exists t(url text)". Column
	 * order follows HashMap iteration, not the order of the put calls.
	 */
	private final static String buildCreateTableSql(String table, final Map<String,String> cols)
	{
		StringBuilder sql = new StringBuilder("create table if not exists "+table+"(");
		for(Map.Entry<String,String> entry: cols.entrySet()){
			sql.append(String.format("%s %s,", entry.getKey(), entry.getValue()));
		}
		sql.setCharAt(sql.length()-1, ')');
		Logger.d("UrlDatabase", sql.toString());
		return sql.toString();
	}

	private static String recentTableSql = null;
	private final static String recentTableName = "url_recent";
	private final static Map<String,String> recentColumns = new HashMap<String,String>(){{
		put("urlMd5", "text primary key not null default ''");
		put("url", "text not null default ''");
		put("times", "text not null default ''");
		put("safeType", "integer default 0");
		put("timesShow", "text not null default ''");
	}};
	/**
	 * Key order is HashMap order; every reader looks columns up by name with getColumnIndex, so
	 * the order here does not matter.
	 */
	private final static String[] recentColumnNames = recentColumns.keySet().toArray(new String[recentColumns.size()]);

	private static String ignoreTableSql = null;
	private final static String ignoreTableName = "url_ignore";
	private final static Map<String,String> ignoreColumns = new HashMap<String,String>(){{
		put("urlMd5", "text primary key not null default ''");
		put("url", "text not null default ''");
		put("times", "text not null default ''");
		put("memo", "text not null default ''");
	}};
	private final static String[] ignoreColumnNames = ignoreColumns.keySet().toArray(new String[ignoreColumns.size()]);

	/**
	 * Sets the static path and SQL before constructing, since the constructor reads them; after
	 * Uninit, the next call repeats this and reopens the file.
	 */
	public static UrlDatabase getInstance()
	{
		if(instance==null){
			dbPath = MyApplication.sFilesDir + "/url.db";
			recentTableSql = buildCreateTableSql(recentTableName, recentColumns);
			ignoreTableSql = buildCreateTableSql(ignoreTableName, ignoreColumns);
			instance = new UrlDatabase();
		}
		return instance;
	}

	public UrlDatabase()
	{
		// "create table if not exists" makes these statements harmless when the file already holds
		// the tables.
		database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		database.execSQL(recentTableSql);
		database.execSQL(ignoreTableSql);
	}

	public static void Uninit()
	{
		if(instance!=null)
			instance.database.close();
		instance = null;
	}

	/**
	 * Returns an empty record, never null, when no row from the last three days matches or the
	 * query throws. Fields come back as updateRecentRecord writes them: lastVisitTime holds times,
	 * lastModifiedTime holds timesShow, and the others their own columns.
	 */
	public UrlRecord queryRecentRecord(String key)
	{
		UrlRecord record = new UrlRecord();
		// 3*24*3600*1000 = 259,200,000 ms, which fits in an int before it is subtracted from the
		// long clock. The times column has text affinity, so the comparison is textual; it orders
		// correctly while both millisecond strings have the same digit count.
		String threeDaysAgo = String.valueOf(System.currentTimeMillis() - 3*24*3600*1000);
		try {
			Cursor c = database.query(recentTableName, recentColumnNames,
					"urlMd5=? and times>=?", new String[]{key, threeDaysAgo}, null, null, null);
			if (c.moveToNext()) {
				record.urlMd5 = c.getString(c.getColumnIndex("urlMd5"));
				record.url = c.getString(c.getColumnIndex("url"));
				record.lastVisitTime = c.getLong(c.getColumnIndex("times"));
				record.safeType = c.getInt(c.getColumnIndex("safeType"));
				record.lastModifiedTime = c.getLong(c.getColumnIndex("timesShow"));
				Logger.d("UrlDatabase", "queryRecentRecord: "+record.url+"|"+record.lastVisitTime+"|"+record.safeType+"|"+record.lastModifiedTime);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return record;
	}

	public void deleteExpiredRecentRecords(){
		String threeDaysAgo = String.valueOf(System.currentTimeMillis() - 3*24*3600*1000);
		// Uses <= while queryRecentRecord uses >=, so a row exactly at the threshold is both
		// readable and deletable.
		database.delete(recentTableName, "times<=?", new String[]{threeDaysAgo});
	}

	/**
	 * The row is keyed on record.urlMd5, the primary key column. INSERT OR REPLACE overwrites the
	 * whole row for an existing key. A null record is ignored.
	 */
	public void updateRecentRecord(final UrlRecord record)
	{
		if (record != null) {
			String sql = String.format("INSERT OR REPLACE INTO %s (urlMd5, url, times, safeType, timesShow) VALUES (?, ?, ?, ?, ?)",
					recentTableName);
			Logger.d("UrlDatabase", "updateRecentRecord: " + sql);
			database.execSQL(sql, new Object[]{
					String.valueOf(record.urlMd5),
					String.valueOf(record.url),
					String.valueOf(record.lastVisitTime),
					String.valueOf(record.safeType),
					String.valueOf(record.lastModifiedTime)});
		}
	}

	///////////////////////////////////////////////////////////////////////////
	/// url_ignore (also referred to "white list")
	///////////////////////////////////////////////////////////////////////////

	public String queryIgnoreRecord(String url)
	{
		String result = null;
		try {
			// Key derivation matches insertIgnoreUrl and deleteIgnoreUrl: the lowercase MD5 of the
			// exact URL string. Returns the matched key, or null when the URL is absent or on any
			// exception.
			String urlMd5 = AppUtils.getStringMd5(url).toLowerCase();
			Cursor c = database.query(ignoreTableName, ignoreColumnNames,
					"urlMd5=?", new String[]{urlMd5}, null, null, null);
			if (c.moveToNext()) {
				result = c.getString(c.getColumnIndex("urlMd5"));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<UrlEntry> queryAllIgnoreRecords()
	{
		List<UrlEntry> result = new ArrayList<UrlEntry>();

		try {
			Cursor c = database.query(ignoreTableName, ignoreColumnNames, null, null, null, null, null);
			while(c != null && c.moveToNext()){
				UrlEntry entry = new UrlEntry();
				entry.urlMd5 = c.getString(c.getColumnIndex("urlMd5"));
				entry.url = c.getString(c.getColumnIndex("url"));
				entry.addedTime = c.getLong(c.getColumnIndex("times"));
				// memo is read as an int into flags; insertIgnoreUrl never writes memo, so the
				// rows it creates keep the column default.
				entry.flags = c.getInt(c.getColumnIndex("memo"));
				result.add(entry);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void insertIgnoreUrl(String url)
	{
		try {
			if(!TextUtils.isEmpty(url)){
				// Replacing an existing key rewrites the whole row, resetting times to now and
				// memo to its default. Null or empty URLs are skipped, and failures are only
				// printed.
				String sql = String.format("INSERT OR REPLACE INTO %s (urlMd5,url,times) VALUES (?,?,?)",
						ignoreTableName);
				Logger.d("UrlDatabase", "insertUrlRecord sql:" + sql);
				database.execSQL(sql, new Object[]{
						AppUtils.getStringMd5(url).toLowerCase(),
						url,
						String.valueOf(System.currentTimeMillis())});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteIgnoreUrl(String url)
	{
		// Unlike the other ignore-list methods, this one has no try/catch, so a failure from
		// hashing or delete reaches the caller.
		String key = AppUtils.getStringMd5(url).toLowerCase();
		database.delete(ignoreTableName, "urlMd5=?", new String[]{key});
	}
}
