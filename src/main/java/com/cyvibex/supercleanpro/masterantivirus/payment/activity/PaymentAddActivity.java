/*
 * Lists recently used apps whose payment state is "0" so the user can choose one to add. onCreate
 * builds the screen with an empty adapter, and onResume fills it each time the activity comes to
 * the front.
 */
package com.cyvibex.supercleanpro.masterantivirus.payment.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.util.AppManagerUtil;
import com.cyvibex.supercleanpro.masterantivirus.payment.adapter.PaymentAddAdapter;

import java.util.ArrayList;
import java.util.List;

public class PaymentAddActivity extends BaseActivity {

    private PaymentAddAdapter adapter;
    private List<AppInfo> apps;

    /**
     * Builds a new list from AppManagerUtil's recent apps, skipping null entries and keeping only
     * apps whose payment state is exactly "0".
     */
    private List<AppInfo> loadAddableApps() {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        AppManagerUtil util = new AppManagerUtil(this);
        List<AppInfo> recentApps = util.getRecentApps();
        for (AppInfo app : recentApps) {
            if (app != null && app.getPaymentState().equals("0")) {
                apps.add(app);
            }
        }
        return apps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_add);

        TextView titleView = (TextView) findViewById(R.id.text_title);
        titleView.setText(getResources().getString(R.string.ps_add_payment));

        LinearLayout backView = (LinearLayout) findViewById(R.id.button_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.payment_add_lv);
        adapter = new PaymentAddAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume, not once in onCreate, so state changes made on
        // other screens show up on return. The adapter used here always exists because onCreate
        // runs before onResume.
        apps = loadAddableApps();
        adapter.setItems(apps);
        adapter.notifyDataSetChanged();
    }
}
