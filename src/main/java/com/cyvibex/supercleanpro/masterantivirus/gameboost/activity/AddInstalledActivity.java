/*
 * Lists installed apps not yet added to game boost, filtered from AppManagerUtil's cached app list
 * and shown through AddInstalledAdapter. The list is rebuilt on every onResume and handed to the
 * adapter, so boost changes made elsewhere show up when the screen returns.
 */
package com.cyvibex.supercleanpro.masterantivirus.gameboost.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.util.AppManagerUtil;
import com.cyvibex.supercleanpro.masterantivirus.gameboost.adapter.AddInstalledAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddInstalledActivity extends BaseActivity {

    private List<AppInfo> apps;
    private AddInstalledAdapter adapter;


    /**
     * 获取尚未加入游戏加速的应用
     */
    private List<AppInfo> getUserApps() {
        ArrayList<AppInfo> userApps = new ArrayList<>();
        List<AppInfo> cachedApps = new AppManagerUtil(this).getCachedApps();
        for (AppInfo app : cachedApps) {
            // Boost state "0" marks an app as not boosted; null entries in the cache are skipped.
            if (app != null && app.getBoostState().equals("0")) {
                userApps.add(app);
            }

        }
        return userApps;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_games_installed);

        TextView textTitle = findViewById(R.id.text_title);
        textTitle.setText(getResources().getString(R.string.gb_add_games));

        LinearLayout buttonBack = findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView addInList = findViewById(R.id.add_installed_lv);
        adapter = new AddInstalledAdapter(this);
        addInList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded here rather than in onCreate so the list reflects changes made while this
        // screen was hidden.
        apps = getUserApps();
        adapter.setApps(apps);
        adapter.notifyDataSetChanged();
    }
}
