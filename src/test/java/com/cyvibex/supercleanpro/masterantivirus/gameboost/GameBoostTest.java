/*
 * Exercises the game boost screens under Robolectric. One test adds an installed app as a game,
 * sees it in the game grid and removes it through its popup menu. Another sends the games shortcut
 * broadcast and opens GameBoostHomeActivity from the shortcut's intent. A third starts and at once
 * stops the boosting spin on the games page view. The DatabaseManager used by these activities is
 * released after every test.
 */
package com.cyvibex.supercleanpro.masterantivirus.gameboost;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.util.AppManagerUtil;
import com.cyvibex.supercleanpro.masterantivirus.gameboost.activity.AddInstalledActivity;
import com.cyvibex.supercleanpro.masterantivirus.gameboost.activity.GameBoostActivity;
import com.cyvibex.supercleanpro.masterantivirus.gameboost.activity.GameBoostHomeActivity;
import com.cyvibex.supercleanpro.masterantivirus.gameboost.view.GbMyGameView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameBoostTest {
    /**
     * Every test shares this application context, which gives access to its package manager
     * shadow, strings and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        // Runs after each test, so the next test's activities start from a fresh DatabaseManager
        // init rather than one left open by this test.
        DatabaseManager.Uninit();
    }

    /**
     * Uses a null convertView, so the row is built from the adapter's current data. The list
     * itself is never laid out, so its own children could not serve here.
     */
    private View cell(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void installedAppAddedAsGameIsListedAndRemoved() {
        // The package is registered both in ShadowPackageManager and through
        // AppManagerUtil.addPackage. AddInstalledActivity then has Racer as its only installed
        // app, at row 0.
        PackageInfo racer = new PackageInfo();
        racer.packageName = "com.example.racer";
        racer.versionName = "1.0";
        racer.applicationInfo = new ApplicationInfo();
        racer.applicationInfo.packageName = racer.packageName;
        racer.applicationInfo.nonLocalizedLabel = "Racer";
        shadowOf(app.getPackageManager()).installPackage(racer);
        new AppManagerUtil(app).addPackage(racer.packageName);

        AddInstalledActivity add = Robolectric.buildActivity(AddInstalledActivity.class).setup().get();
        AdapterView<?> installed = add.findViewById(R.id.add_installed_lv);
        View row = cell(installed, 0);
        assertEquals("Racer", text(row, R.id.gb_item_installed_lv_text));
        // Ticking the row's checkbox marks Racer as a game, which the next activity reads back.
        row.findViewById(R.id.gb_item_installed_lv_isChecked).performClick();

        GameBoostActivity boost = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        AdapterView<?> games = boost.findViewById(R.id.add_games_in_gv);
        // The grid holds the added game followed by one trailing add cell. Two means Racer plus
        // the add cell, as the next two checks confirm.
        assertEquals(2, games.getAdapter().getCount());
        assertEquals("Racer", text(cell(games, 0), R.id.gb_item_add_gv_in_text));
        assertEquals(app.getString(R.string.gb_add), text(cell(games, 1), R.id.gb_item_add_gv_in_text));

        // Clicking the game cell opens a PopupMenu. Its first item is fired straight through the
        // shadow's listener, and idle() runs any work that removal posts to the main looper.
        cell(games, 0).findViewById(R.id.gb_item_add_gv_in_ll).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the add cell is left once Racer is removed.
        assertEquals(1, games.getAdapter().getCount());
    }

    @Test
    public void gamesShortcutOpensGameBoostHome() {
        GameBoostActivity boost = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        // The create-folder button sends an INSTALL_SHORTCUT broadcast. The newest recorded
        // broadcast is taken, since earlier ones may come from setup.
        boost.findViewById(R.id.game_boost_create_folder).performClick();

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent shortcut = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(app.getString(R.string.gb_games), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(GameBoostHomeActivity.class.getName(), target.getComponent().getClassName());

        // The home activity is started with the very intent the shortcut would launch, so any
        // extras it carries are tested too.
        GameBoostHomeActivity home = Robolectric.buildActivity(GameBoostHomeActivity.class, target).setup().get();
        TabLayout tabs = home.findViewById(R.id.game_boost_home_tab_layout);
        assertEquals(app.getString(R.string.gb_title_my_game), tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void boostSpinStoppedWithinItsFirstTurnStaysStopped() {
        // The games folder's page, as GameBoostHomeActivity inflates it
        GbMyGameView page = (GbMyGameView) LayoutInflater.from(app).inflate(R.layout.gb_my_game, null);
        // showBoosting starts the spin and stopBoostAnimation is called before any time has
        // passed. idleFor then moves the looper clock 2 seconds ahead, so any step scheduled after
        // the first turn would run.
        page.showBoosting();
        page.stopBoostAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A null animation means nothing restarted the spin after the stop.
        assertNull(page.findViewById(R.id.gb_my_game_in_anim).getAnimation());
    }
}
