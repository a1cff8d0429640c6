/*
 * Checks two rows of SetsActivity's settings list. Row 1 flips the real-time protection preference
 * and its switch image, and row 6 broadcasts a launcher shortcut to BoostActivity. setUp builds
 * the activity and idles the main looper, so the list is filled before any row is clicked.
 */
package com.cyvibex.supercleanpro.masterantivirus.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.boost.activity.BoostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetsActivityTest {
    private SetsActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SetsActivity.class).setup().get();
        list = activity.findViewById(R.id.lv_sets_content);
        // Lets posted work fill the list before the tests click rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchRowFlipsItsPreferenceAndShowsIt() {
        // Row 1 is the real-time protection switch. It is on by default, matching the true default
        // read below, so one click turns it off.
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AppUtils.getPreferences(activity, "SETTING_REAL_TIME_PROTECTION", true));
        // getChildAt(1) is the row view the list actually shows. getCreatedFromResId reports which
        // drawable its switch image now uses.
        assertEquals(R.drawable.settings_btn_off, shadowOf(
                list.getChildAt(1).findViewById(R.id.lv_sets_img).getBackground()).getCreatedFromResId());
    }

    @Test
    public void shortcutRowSendsTheBoostShortcut() {
        // Row 6 sends the boost shortcut as a broadcast.
        shadowOf(list).performItemClick(6);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast is taken, since others may have been sent while the activity was
        // set up.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(activity.getString(R.string.shortcut_boost),
                shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(BoostActivity.class.getName(), target.getComponent().getClassName());
    }
}
