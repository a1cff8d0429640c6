/*
 * Checks the app-lock theme grid once the local server's theme list has loaded. The grid holds six
 * built-in themes plus two theme apps from the list, one installed in the shadow package manager
 * and one not. Built-in themes report their name to the listener, and installed theme apps report
 * their package. A missing app instead opens a dialog whose positive button starts a store intent,
 * without calling the listener. The preview image is fetched in the background and found by its
 * URL tag.
 */
package com.pelterel.library.applock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.pelterel.library.applock.model.ApkThemeInfo;
import com.pelterel.library.applock.model.ThemeInfo;
import com.pelterel.library.applock.view.ThemeListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import localserver.ServerHelper;

/** The theme grid: six built-in themes, then the theme apps of the server's theme list. */
@RunWith(RobolectricTestRunner.class)
public class ThemeListViewTest {

    @Test
    public void themeAppsFromTheServerListJoinTheGrid() throws Exception {
        ServerHelper.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo forest = new PackageInfo();
        forest.packageName = "com.pelterel.applock.theme.forest";
        // Installing forest makes it count as present, so its grid click goes to the listener.
        // Ocean stays absent and goes through the store dialog.
        shadowOf(app.getPackageManager()).installPackage(forest);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_applock_theme);
        ThemeListView themes = activity.findViewById(R.id.theme_view);
        final List<String> opened = new ArrayList<>();
        themes.setOnThemeItemListener(new ThemeListView.OnThemeItemListener() {
            public void onThemeSelected(ThemeInfo themeInfo) {
                opened.add(themeInfo.themeName);
            }

            public void onApkThemeSelected(String packageName) {
                opened.add(packageName);
            }
        });
        GridView grid = themes.findViewById(R.id.theme_list);
        waitForServerThemes(grid);

        // 6 built-in themes plus 2 listed theme apps; ocean is at index 6 and forest at 7.
        assertEquals(8, grid.getAdapter().getCount());
        // the preview of the listed theme app arrives from the server (108x192, the placeholder is 54x96)
        String preview = "https://api.applock.example/theme/ocean.png";
        // Polls for up to 200 rounds of 25 ms. Each round re-lays out the window so the grid
        // creates its item views, lets the download thread run, then idles the main looper to
        // apply the loaded bitmap. The loop stops once the tagged image is 108 wide.
        for (int i = 0; i < 200 && previewWidth(grid, preview) != 108; i++) {
            PatternDrawing.layout(activity.getWindow().getDecorView());
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(108, previewWidth(grid, preview));
        assertEquals("com.pelterel.applock.theme.ocean", ((ApkThemeInfo) grid.getAdapter().getItem(6)).packageName);
        // Position 2 is the built-in theme2 and position 7 the installed forest app; both reach
        // the listener.
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 7, 7);
        assertEquals("theme2", opened.get(0));
        assertEquals("com.pelterel.applock.theme.forest", opened.get(1));

        // a theme app that is not installed is offered from the store
        grid.performItemClick(null, 6, 6);
        // This is the dialog for the missing app, and its positive button is expected to open the
        // store page for that package.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.pelterel.applock.theme.ocean", store.getDataString());
        // Still two, because the click on the missing app never reached the listener.
        assertEquals(2, opened.size());
    }

    /** Waits until the theme apps of the server's list have joined the six built-in themes. */
    public static void waitForServerThemes(GridView grid) throws InterruptedException {
        // Returns after about 5 s at most, whether or not the list arrived; the callers' count
        // assertions then report any failure.
        for (int i = 0; i < 200 && grid.getAdapter().getCount() == 6; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int previewWidth(GridView grid, String url) {
        ImageView image = grid.findViewWithTag(url);
        // Gives 0 when no item view carries the tag yet, for example before layout; otherwise it
        // gives the width of the bitmap currently shown.
        return image == null ? 0 : ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }
}
