/*
 * Checks that picking a language in LanguageActivity's list stores the choice, switches the
 * resources' locale and restarts at MainActivity in a new, cleared task.
 */
package com.cyvibex.supercleanpro.masterantivirus.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @Test
    public void pickingALanguageSwitchesTheLocaleAndRestartsAtHome() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_language);
        // Runs posted main-looper work, so the language list is filled before an item is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(list).performItemClick(6); // Français

        // The stored LANGUAGE_SELECTED value is the clicked position, 6.
        assertEquals(6, AppUtils.getPreferences(activity, "LANGUAGE_SELECTED", 0));
        assertEquals(Locale.FRENCH, activity.getResources().getConfiguration().locale);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent must carry exactly CLEAR_TASK together with NEW_TASK and no other
        // flags, so the old activity stack is dropped.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
    }
}
