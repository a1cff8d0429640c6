/*
 * Shows the boosted apps in a grid, runs a boost each time the screen resumes, and reports the
 * result as a percentage. onResume starts GameBoostService and registers this activity as its
 * callback. GameBoostStart stores a starting value, and GameBoostFinish computes the percentage
 * text from it and posts it to the UI, so Start has to arrive first. onPause stops the boost. A
 * popup menu on a grid item removes that app from the boost list, and a button creates a
 * home-screen shortcut to GameBoostHomeActivity.
 */
package com.cyvibex.supercleanpro.masterantivirus.gameboost.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.gameboost.adapter.AddGamesInAdapter;
import com.cyvibex.supercleanpro.masterantivirus.gameboost.service.GameBoostProxy;
import com.cyvibex.supercleanpro.masterantivirus.gameboost.service.GameBoostService;
import com.cyvibex.supercleanpro.masterantivirus.setting.language.ShortcutHelper;

import java.util.List;

public class GameBoostActivity extends BaseActivity implements GameBoostProxy {
    private AddGamesInAdapter gamesAdapter;
    /**
     * Not persisted, so it is false again whenever the activity is recreated; onResume reapplies
     * the disabled look while this instance lives.
     */
    private boolean folderCreated = false;
    private GridView gridView;
    private List<AppInfo> games;
    /**
     * Values the service reports at the start and end of a boost; GameBoostFinish turns their
     * difference into the percentage.
     */
    private long startValue = 0, endValue = 0;
    /**
     * Created in onCreate on the main thread, so Runnables posted by GameBoostFinish run there.
     */
    private Handler handler;
    private TextView boostText;
    private Button createFolderButton;

    private List<AppInfo> loadGames() {
        //获取添加到游戏管家的应用
        return DatabaseManager.getInstance().boostDatabase.getBoostedApps();
    }

    /**
     * The service is started first, then this activity is set as its callback through a static
     * setter, replacing any earlier callback on each resume.
     */
    private void startBoostService() {
        Intent boostService = new Intent(GameBoostActivity.this, GameBoostService.class);
        startService(boostService);

        GameBoostService.setCallback(this);

    }

    /**
     * Creates the shortcut on each click. The first successful click flips folderCreated to true
     * and makes the button unclickable, so the flag is not toggled back from here. If
     * createShortcut throws, the flag change and the toast are both skipped.
     */
    private View.OnClickListener createFolderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ShortcutHelper shortcutHelper = new ShortcutHelper();
                Intent intent = new Intent(GameBoostActivity.this, GameBoostHomeActivity.class);
                String shortcutName = getResources().getString(R.string.gb_games);
                shortcutHelper.createShortcut(GameBoostActivity.this, intent, shortcutName, R.drawable.shortcut_game_boost);

                folderCreated = !folderCreated;
                if (folderCreated) {
                    createFolderButton.setBackgroundResource(R.drawable.button_gb_created_folder);
                    createFolderButton.setClickable(false);
                }
                Toast.makeText(GameBoostActivity.this, getResources().getString(R.string.gb_recreate_folder), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void GameBoostFinish(long finishValue) {
        long percent = 31;
        endValue = finishValue;
        try {
            // Long arithmetic: a start of 1000 and an end of 1200 give 31 + 200 * 70 / 1000 = 45.
            // A start of 0 throws ArithmeticException, which is caught and leaves the default of
            // 31.
            percent = 31 + (endValue - startValue) * 70 / startValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.e("boostedNum:" + startValue + "     " + endValue + "    " + percent);
        final long finalPercent = percent;
        // The text update goes through the main-thread handler whichever thread the service calls
        // from; the text fades in over one second and stays visible afterwards.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(1000);
                animation.setFillAfter(true);
                boostText.startAnimation(animation);
                boostText.setText(String.format(getResources().getString(R.string.gb_boosted_by), finalPercent + "%"));
            }
        });
    }

    @Override
    public void GameBoostStart(long startValue) {
        // Must be set before GameBoostFinish, which divides by this value.
        this.startValue = startValue;
    }

    private PopupMenu.OnMenuItemClickListener menuItemClick = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean handled = false;
            // Only menu item id 0 is handled and returns true; any other id returns false.
            switch (item.getItemId()) {
                case 0:
                    handled = true;

                    AppInfo selectApp = gamesAdapter.getSelectedApp();
                    // State "0" takes the app out of the boosted set: an existing record is
                    // updated, a missing one is inserted with that state, and the grid is then
                    // reloaded from the database.
                    selectApp.setBoostState("0");
                    if (DatabaseManager.getInstance().boostDatabase.existsBoost(selectApp.getPackageName()))
                        DatabaseManager.getInstance().boostDatabase.updateBoost(selectApp.getPackageName(), "0");
                    else {
                        DatabaseManager.getInstance().boostDatabase.insertBoost(selectApp.getPackageName(), "0");
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            games = loadGames();
                            gamesAdapter.setApps(games);
                            gamesAdapter.notifyDataSetChanged();
                        }
                    });

            }
            return handled;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_boost);
        handler = new Handler();

        TextView textTitle = findViewById(R.id.text_title);
        textTitle.setText(getResources().getString(R.string.title_game_boost));

        LinearLayout buttonBack = findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridView = findViewById(R.id.add_games_in_gv);
        gamesAdapter = new AddGamesInAdapter(GameBoostActivity.this);
        // The adapter shows the popup menu and keeps the selected app, which menuItemClick reads
        // back through getSelectedApp.
        gamesAdapter.setMenuItemClickListener(menuItemClick);
        gridView.setAdapter(gamesAdapter);

        boostText = findViewById(R.id.add_games_in_boost_by);
        boostText.setText(getResources().getString(R.string.gb_boosting));

        createFolderButton = findViewById(R.id.game_boost_create_folder);
        createFolderButton.setOnClickListener(createFolderClick);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        // Stops the running boost before the activity leaves the foreground; onResume starts a new
        // one.
        GameBoostService.StopBoost();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startBoostService();
        games = loadGames();
        gamesAdapter.setApps(games);
        gamesAdapter.notifyDataSetChanged();

        // Reapplies the disabled button look after a pause, since the flag survives as long as
        // this instance does.
        if (folderCreated) {
            createFolderButton.setBackgroundResource(R.drawable.button_gb_created_folder);
            createFolderButton.setClickable(false);
        }

    }
}
