/*
 * Shows the apps from the payment database's getPaymentApps in a grid. Each item's popup menu,
 * wired through PaymentInAdapter, reports clicks to menuItemListener. Menu item 0 removes
 * protection from the selected app: it sets state "0" on the object, stores "0" in the payment
 * database, and reloads the grid from the database. onResume also reloads it, so the grid follows
 * the database rather than in-memory edits.
 */
package com.cyvibex.supercleanpro.masterantivirus.payment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.payment.adapter.PaymentInAdapter;

import java.util.List;

public class PaymentInActivity extends BaseActivity {

    private GridView gridView;
    private PaymentInAdapter adapter;
    private List<AppInfo> apps;
    /**
     * Only item id 0 is handled. Any other id returns false, so the popup treats that click as not
     * consumed.
     */
    private PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean result = false;
            switch (item.getItemId()) {
                case 0:
                    // Remove the selected app from payment protection
                    AppInfo info = adapter.getSelectedApp();
                    info.setPaymentState("0");
                    // Updates the row if the package already has one and inserts one otherwise, so
                    // the stored state ends up "0" either way.
                    boolean exists = DatabaseManager.getInstance().paymentDatabase.existsPayment(info.getPackageName());
                    if (exists) {
                        DatabaseManager.getInstance().paymentDatabase.updatePayment(info.getPackageName(), "0");
                    } else {
                        DatabaseManager.getInstance().paymentDatabase.insertPayment(info.getPackageName(), "0");
                    }
                    // The list is refilled from the database on the main thread, which is where
                    // adapter data and notifyDataSetChanged must be changed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            apps = loadApps();
                            adapter.setItems(apps);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    result = true;
                    break;
            }
            return result;
        }
    };

    private List<AppInfo> loadApps() {
        return DatabaseManager.getInstance().paymentDatabase.getPaymentApps();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_in);

        TextView titleView = (TextView) findViewById(R.id.text_title);
        titleView.setText(getResources().getString(R.string.title_payment_security));

        LinearLayout backView = (LinearLayout) findViewById(R.id.button_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        gridView = (GridView) findViewById(R.id.payment_in_gv);
        adapter = new PaymentInAdapter(this);
        adapter.setMenuItemClickListener(menuItemListener);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it. The grid itself is refreshed by
        // onResume, which follows onNewIntent.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        apps = loadApps();
        adapter.setItems(apps);
        adapter.notifyDataSetChanged();
    }
}
