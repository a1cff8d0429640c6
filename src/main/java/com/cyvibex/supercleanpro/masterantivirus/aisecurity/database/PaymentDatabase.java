/*
 * Keeps a per-package payment flag in the "payment" table and reads app lists by left-joining
 * "appicon" with "payment". The appicon packageName is aliased to pName so fromCursor can read it
 * apart from payment's own packageName column. Apps with no payment row get state "0". Insert and
 * update are separate calls, and existsPayment tells the caller which one applies. All access goes
 * through DatabaseManager's static database, which must already be open.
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
 * Payment 表操作
 */

public class PaymentDatabase {
    /**
     * Column names mapped to SQL type fragments. DatabaseManager turns them into the "payment"
     * CREATE TABLE statement, with column order left to the HashMap.
     */
    static final Map<String, String> paymentColumns = new HashMap<String, String>() {{
        put("packageName", "text primary key not null default ''");
        put("isPayment", "text not null default ''");
    }};

    private final String[] paymentColumnNames = paymentColumns.keySet().toArray(new String[paymentColumns.size()]);

    /**
     * Valid only for joined cursors that include pName and the appicon columns. A null isPayment
     * from an unmatched LEFT JOIN row is normalised to "0".
     */
    private AppInfo fromCursor(Cursor cursor) {
        AppInfo record = new AppInfo();
        record.setPackageName(cursor.getString(cursor.getColumnIndex("pName")));
        record.setAppName(cursor.getString(cursor.getColumnIndex("label")));
        record.setInstallDate(cursor.getString(cursor.getColumnIndex("installTime")));
        record.setVersionName(cursor.getString(cursor.getColumnIndex("versionName")));
        record.setIconBytes(cursor.getBlob(cursor.getColumnIndex("imageBytes")));
        record.setPaymentState(cursor.getString(cursor.getColumnIndex("isPayment")));
        if (record.getPaymentState() == null) {
            record.setPaymentState("0");
        }
        return record;
    }

    private ContentValues toContentValues(String pkg, String paymentState){
        ContentValues values = new ContentValues();
        values.put("packageName", pkg);
        values.put("isPayment", paymentState);
        return values;
    }

    public List<AppInfo> getPaymentApps() {
        List<AppInfo> records = new ArrayList<>();
        // The formatted SQL reads "SELECT appicon.packageName AS pName,* FROM appicon LEFT JOIN
        // payment ON appicon.packageName = payment.packageName WHERE isPayment = '1'". Apps
        // without a payment row have a null isPayment and are therefore excluded.
        String SQL = String.format("SELECT %s.%s AS %s,* FROM %s LEFT JOIN %s ON %s.%s = %s.%s WHERE %s = '1'", "appicon", "packageName", "pName", "appicon", "payment", "appicon", "packageName", "payment", "packageName", "isPayment");
        // Errors are printed, and the rows read so far are returned.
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
        // Selects every appicon row whose type is 'APPMANAGER_USER_TYPE', whatever its payment
        // state. Unmatched apps read as "0".
        String SQL = String.format("SELECT %s.%s AS %s,* FROM %s LEFT JOIN %s ON %s.%s = %s.%s WHERE %s = '%s'", "appicon", "packageName", "pName", "appicon", "payment", "appicon", "packageName", "payment", "packageName", "type", "APPMANAGER_USER_TYPE");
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

    public void insertPayment(String pkg, String paymentState) {
        Logger.e("RecordDatabase", "insertPaymentRecord:" + pkg);
        // A row that already exists for pkg is not replaced. Use updatePayment for known packages.
        DatabaseManager.database.insert("payment", null, toContentValues(pkg, paymentState));
    }

    public void updatePayment(String pkg, String paymentState) {
        Logger.e("RecordDatabase", "updatePaymentRecord:" + pkg);
        // Updates zero rows when pkg has no payment row, so existsPayment must be checked first.
        DatabaseManager.database.update("payment", toContentValues(pkg, paymentState), "packageName=?", new String[]{pkg});
    }

    public boolean existsPayment(String pkg) {
        Logger.e("RecordDatabase", "existPaymentRecord:" + pkg);
        Cursor cursor = DatabaseManager.database.query("payment", paymentColumnNames, "packageName=?", new String[]{pkg}, null, null, null);
        // moveToNext succeeds only when a row for pkg exists.
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }

}
