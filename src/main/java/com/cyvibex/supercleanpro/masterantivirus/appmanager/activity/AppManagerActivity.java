/*
 * Hosts an uninstaller page and a manager page in a tabbed ViewPager and feeds the uninstaller the
 * user app list and sizes. loadAppList fetches the apps through AppManagerUtil, replaces the size
 * map and requests sizes; each size comes back through the AppManagerProxy callback getAppSize,
 * which stores it and pushes the whole map to the uninstaller. The app list loads in onCreate, and
 * again one second after the first tab is selected or request code 99 returns. The manager view
 * reloads on resume, after request code 98, or on switching to its tab while the static isExport
 * flag is set.
 */
package com.cyvibex.supercleanpro.masterantivirus.appmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.adapter.TitledPagerAdapter;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.util.AppManagerProxy;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.util.AppManagerUtil;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.view.AmManagerView;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.view.AmUninstallerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppManagerActivity extends BaseActivity implements AppManagerProxy {
    private ViewPager viewPager;
    private LayoutInflater layoutInflater;

    private AmUninstallerView uninstallerView;
    private AmManagerView managerView;
    private List<String> tabTitles = new ArrayList<>();
    private List<View> pageViews = new ArrayList<>();
    private TitledPagerAdapter pagerAdapter;

    private AppManagerUtil util;
    private List<AppInfo> appList;
    private HashMap<String, Long> appSizes;

    /**
     * Static, so it can be set without a reference to this activity; selecting page 1 reloads
     * managerView once and resets it to false.
     */
    public static boolean isExport = false;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    // The delayed reload runs on the looper of the thread that built the Handler,
                    // here the UI thread that delivers page selections.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            loadAppList();
                        }
                    }, 1000);
                    break;

                case 1:
                    if(isExport){
                        managerView.loadData();
                        isExport=false;
                    }
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so managerView loads on first show and on every
        // return.
        managerView.loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the request code is checked; the result code and data are ignored.
            case 98:
                managerView.loadData();
                break;
            case 99:
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        loadAppList();
                    }
                }, 1000);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);

        TextView titleView = (TextView) findViewById(R.id.text_title);
        titleView.setText(getResources().getString(R.string.title_app_manager));

        LinearLayout backBtn = (LinearLayout) findViewById(R.id.button_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TabLayout viewPagerTab = (TabLayout) findViewById(R.id.app_manager_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.app_manager_view_pager);

        layoutInflater= LayoutInflater.from(this);

        // Both pages are inflated with no root; their order in pageViews, uninstaller at 0 and
        // manager at 1, must match tabTitles and the cases in onPageSelected.
        uninstallerView = (AmUninstallerView) layoutInflater.inflate(R.layout.am_uninstaller, null);
        managerView = (AmManagerView) layoutInflater.inflate(R.layout.am_manager, null);

        pageViews.add(uninstallerView);
        pageViews.add(managerView);

        tabTitles.add(getResources().getString(R.string.am_title_uninstaller));
        tabTitles.add(getResources().getString(R.string.am_title_manager));
        viewPagerTab.setTabMode(TabLayout.MODE_FIXED);

        viewPagerTab.addTab(viewPagerTab.newTab().setText(tabTitles.get(0)));

        viewPagerTab.addTab(viewPagerTab.newTab().setText(tabTitles.get(1)));

        pagerAdapter = new TitledPagerAdapter(tabTitles, pageViews);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager rebuilds the tabs from the pager adapter, which was built from the
        // same two titles.
        viewPagerTab.setupWithViewPager(viewPager);

        loadAppList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    private void loadAppList() {
        // A new util per reload; it is given this activity as the proxy, so its size results
        // arrive in getAppSize.
        util = new AppManagerUtil(this, this);
        appList = util.getUserApps();
        uninstallerView.setList(appList);
        // The count shows even when no size callback comes back.
        uninstallerView.setAllInfo(appList != null ? appList.size() : 0L);
        // The map is replaced before requestUserAppSizes because getAppSize writes every reply for
        // this request into it.
        appSizes = new HashMap<>();
        util.requestUserAppSizes();
    }

    @Override
    public void getAppSize(String packageName, long size) {
        // Each reply adds or overwrites one package's size; a package reported twice keeps its
        // latest size. The full map is handed to the view each time.
        appSizes.put(packageName, size);
        uninstallerView.setSize(appSizes);
        uninstallerView.setAllInfo(appList != null ? appList.size() : 0L);
    }
}
