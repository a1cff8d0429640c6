/*
 * Hosts a tab bar and a ViewPager that show a single page, a PsMyPaymentView. The titles and pages
 * lists go to TitledPagerAdapter in matching order, so title i labels page i. onResume reloads the
 * page's app list from the payment database on every return.
 */
package com.cyvibex.supercleanpro.masterantivirus.payment.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.lib.report.ReportManager;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.payment.adapter.TitledPagerAdapter;
import com.cyvibex.supercleanpro.masterantivirus.payment.view.PsMyPaymentView;

import java.util.ArrayList;
import java.util.List;

public class PaymentHomeActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private LayoutInflater inflater;
    private List<String> titles = new ArrayList<String>();
    private List<View> pages = new ArrayList<View>();
    private TitledPagerAdapter pagerAdapter;

    private PsMyPaymentView myPaymentView;

    /**
     * Returns the apps under payment protection (payment state "1").
     */
    private List<AppInfo> loadAppList() {
        // The database holds the state; this activity only reads it.
        return DatabaseManager.getInstance().paymentDatabase.getPaymentApps();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_home);
        // The returned instance is not used. onDestroy later unregisters a receiver through
        // ReportManager with this same activity.
        ReportManager.getInstance(this);
        tabLayout = (TabLayout) findViewById(R.id.payment_home_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.payment_home_view_pager);

        inflater = LayoutInflater.from(this);

        // Inflated with a null root. The root element of ps_my_payment must be a PsMyPaymentView,
        // or this cast throws.
        myPaymentView = (PsMyPaymentView) inflater.inflate(R.layout.ps_my_payment, null);

        pages.add(myPaymentView);

        titles.add(getResources().getString(R.string.ps_title_my_payment));

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));

        pagerAdapter = new TitledPagerAdapter(titles, pages);
        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager repopulates the tabs from the pager adapter, so the tab added
        // manually above is rebuilt from the adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReportManager.unRegisterGameReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume means apps added or removed on other screens appear when the user
        // comes back.
        myPaymentView.setAddList(loadAppList());
    }
}
