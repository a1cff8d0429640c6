/*
 * Types patterns and PINs into the app-lock input views the way a finger would. Layouts are
 * inflated in a plain activity and laid out at 480x800 so the pattern widget has a size, and
 * touches go through PatternDrawing. Recorder captures the failure codes and successful passwords
 * each view reports. The lock tests set the stored password in SettingShare and check the service
 * intent or login state that follows a right entry.
 */
package com.pelterel.library.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.pelterel.library.applock.config.SettingShare;
import com.pelterel.library.applock.helper.Md5Util;
import com.pelterel.library.applock.service.AppLockService;
import com.pelterel.library.applock.view.CreatePasswordView;
import com.pelterel.library.applock.view.DigitalPasswordView;
import com.pelterel.library.applock.view.LockView;
import com.pelterel.library.applock.view.PasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The pattern and PIN inputs of the lock screens, drawn and typed as a user does. */
@RunWith(RobolectricTestRunner.class)
public class PasswordInputTest {

    /** Records what a password view reports. */
    static class Recorder implements PasswordView.PatternListener {
        /**
         * Only failures and successes are recorded, in order. Start and completion callbacks are
         * ignored, so the list holds outcomes only.
         */
        final List<String> events = new ArrayList<>();

        public void onFailure(int code) {
            events.add("failure " + code);
        }

        public void onPatternComplete(String pattern, int length) {
        }

        public void onPatternStart() {
        }

        public void onSuccess(String password) {
            events.add("success " + password);
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private View inflate(int layout) {
        View root = LayoutInflater.from(activity).inflate(layout, null);
        // Without a layout pass the widget has zero width and height, and every touch would land
        // on one point.
        PatternDrawing.layout(root);
        return root;
    }

    @Test
    public void creatingPatternRefusesShortAndDifferentEntriesThenAcceptsMatch() {
        CreatePasswordView view = inflate(R.layout.activity_applock_create_password).findViewById(R.id.pattern_view);
        Recorder recorder = new Recorder();
        view.setOnPatternListener(recorder);
        View widget = PatternDrawing.widgetOf(view);

        // Five drawings give three events. Three cells is too short (failure 1). 0-1-2-5 is taken
        // as the first entry with no event. 0-3-6-7 differs (failure 2), and entry starts over.
        // The next 0-1-2-5 is a new first entry, and the last one confirms it, giving success.
        PatternDrawing.draw(widget, 0, 1, 2);
        PatternDrawing.draw(widget, 0, 1, 2, 5);
        PatternDrawing.draw(widget, 0, 3, 6, 7);
        PatternDrawing.draw(widget, 0, 1, 2, 5);
        PatternDrawing.draw(widget, 0, 1, 2, 5);

        assertEquals(3, recorder.events.size());
        assertEquals("failure 1", recorder.events.get(0));
        assertEquals("failure 2", recorder.events.get(1));
                // the same cells in another order make another pattern
        assertEquals("success " + PatternDrawing.patternOf(activity, 0, 1, 2, 5), recorder.events.get(2));
        assertFalse(PatternDrawing.patternOf(activity, 5, 2, 1, 0).equals(PatternDrawing.patternOf(activity, 0, 1, 2, 5)));
    }

    @Test
    public void lockPatternLetsTheAppThroughOnlyWhenRight() {
        Application app = RuntimeEnvironment.getApplication();
        View root = inflate(R.layout.activity_applock_lock);
        LockView view = root.findViewById(R.id.pattern_view);
        View widget = PatternDrawing.widgetOf(view);
        // Here the stored lock password is the raw pattern string, while the PIN test below stores
        // an MD5 hash.
        new SettingShare(app).putString(SettingShare.PASSWORD_KEY, PatternDrawing.patternOf(activity, 0, 4, 8, 5));
        Recorder recorder = new Recorder();
        view.setOnPatternListener(recorder);
        view.setActionData("com.example.chat");
        // Clears earlier services, so the null below proves the wrong pattern started none.
        shadowOf(app).clearStartedServices();

        // Differs from the stored pattern only in the last cell, and the lock view reports it as
        // failure code 3.
        PatternDrawing.draw(widget, 0, 4, 8, 7);
        assertEquals("failure 3", recorder.events.get(0));
        assertNull(shadowOf(app).getNextStartedService());

        PatternDrawing.draw(widget, 0, 4, 8, 5);
        assertTrue(recorder.events.get(1).startsWith("success"));
        Intent unlock = shadowOf(app).getNextStartedService();
        assertEquals(AppLockService.class.getName(), unlock.getComponent().getClassName());
        // After a right pattern, the lock view tells AppLockService with action code 3 and the
        // package given to setActionData.
        assertEquals(3, unlock.getIntExtra("ACTION_KEY", -1));
        assertEquals("com.example.chat", unlock.getStringExtra("ACTION_DATA_KEY"));
    }

    @Test
    public void pinPadChecksTheStoredPin() {
        Application app = RuntimeEnvironment.getApplication();
        // The stored value is the MD5 of the digit list's text. So the four keys pressed in right
        // must produce the list [1, 9, 0, 4], which means the test relies on digital_11 entering
        // 0.
        new SettingShare(app).putString(SettingShare.PASSWORD_KEY, Md5Util.md5("[1, 9, 0, 4]"));
        View root = inflate(R.layout.activity_applock_lock);
        DigitalPasswordView pad = root.findViewById(R.id.digital_view_lock);
        final List<String> events = new ArrayList<>();
        pad.setOnDigitalCheckListener(new DigitalPasswordView.DigitalCheckListener() {
            public void onCorrect() {
                events.add("correct");
            }

            public void onWrong() {
                events.add("wrong");
            }
        });
        int[] wrong = {R.id.digital_1, R.id.digital_9, R.id.digital_11, R.id.digital_5};
        int[] right = {R.id.digital_1, R.id.digital_9, R.id.digital_11, R.id.digital_4};
        for (int id : wrong)
            root.findViewById(id).performClick();
        // Advances the main looper by 200 ms, so anything the pad posts after a wrong entry runs
        // before the next digits are typed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // A wrong PIN must not log in.
        assertFalse(new SettingShare(app).isLoggedIn());
        for (int id : right)
            root.findViewById(id).performClick();

        assertEquals(2, events.size());
        assertEquals("wrong", events.get(0));
        assertEquals("correct", events.get(1));
        assertTrue(new SettingShare(app).isLoggedIn());
    }
}
