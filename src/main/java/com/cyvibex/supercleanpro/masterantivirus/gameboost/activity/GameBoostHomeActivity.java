/*
 * Shows the boosted games on a single tab, a GbMyGameView inside a ViewPager, and runs one boost
 * on a background thread when the screen is created. ReportManager is set up in onCreate, and its
 * game receiver is unregistered in onDestroy after the view's boost animation is stopped. The game
 * list is reloaded from the boost database on every onResume.
 */
package com.cyvibex.supercleanpro.masterantivirus.gameboost.activity;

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
import com.cyvibex.supercleanpro.masterantivirus.gameboost.adapter.GamePagerAdapter;
import com.cyvibex.supercleanpro.masterantivirus.gameboost.util.GameBoostUtil;
import com.cyvibex.supercleanpro.masterantivirus.gameboost.view.GbMyGameView;

import java.util.ArrayList;
import java.util.List;

public class GameBoostHomeActivity extends BaseActivity {

    private LayoutInflater inflater;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private GamePagerAdapter pagerAdapter;
    private List<String> titles;
    private List<View> pages;
    private GbMyGameView myGameView;
    /**
     * Holds 31 until the background boost returns its value.
     */
    private long boostInfo = 31;

    private List<AppInfo> loadGames() {
        //获取添加到游戏管家的应用
        return DatabaseManager.getInstance().boostDatabase.getBoostedApps();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_boost_home);

        titles = new ArrayList<>();
        pages = new ArrayList<>();
        ReportManager.getInstance(this);

        tabLayout = findViewById(R.id.game_boost_home_tab_layout);
        viewPager = findViewById(R.id.game_boost_home_view_pager);

        inflater = LayoutInflater.from(this);

        myGameView = (GbMyGameView) inflater.inflate(R.layout.gb_my_game, null);
        pages.add(myGameView);
        titles.add(getResources().getString(R.string.gb_title_my_game));

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // There is one page and one title, so the tab strip has a single entry; setupWithViewPager
        // then rebuilds the tabs from the adapter's titles.
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));

        pagerAdapter = new GamePagerAdapter(titles, pages);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The view starts in its boosting state, and BoostInfoLoader later hands it the boost
        // value.
        myGameView.showBoosting();

        new Thread(new BoostInfoLoader()).start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myGameView.stopBoostAnimation();
        ReportManager.unRegisterGameReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        myGameView.setAddList(loadGames());
    }

    /**
     * Runs the boost through GameBoostUtil and passes the returned value to the view directly from
     * this worker thread.
     */
    private class BoostInfoLoader implements Runnable {

        @Override
        public void run() {
            boostInfo = GameBoostUtil.getInstance(GameBoostHomeActivity.this).runBoost();
            myGameView.setBoostInfo(boostInfo);
        }
    }
}
