/*
 * Runs BoostActivity against memory figures faked on the ActivityManager shadow, with 200 MiB
 * total and a chosen amount available. The boost button starts a child process whose command ends
 * in "/boost"; the tests find it through ProcessHandle, change the fake figures while it runs, and
 * wait for it to exit. Only then do they read the freed-memory text and the progress ring, after
 * running the main looper.
 */
package com.cyvibex.supercleanpro.masterantivirus.boost.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.boost.view.CircleProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BoostActivityTest {

    /**
     * Total stays at 200 << 20 bytes and only availMem changes, so the share in use is (200 −
     * available) / 200.
     */
    private static void setAvailableMemory(long availMem) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 200L << 20;
        info.availMem = availMem;
        shadowOf(am).setMemoryInfo(info);
    }

    @Test
    public void boostRunsTheExecutableAndShowsTheMemoryFreed() throws Exception {
        setAvailableMemory(20L << 20);
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();

        activity.findViewById(R.id.button_boost).performClick();

        // the app's own boost executable, asked for 80% of the 20 MB available
        ProcessHandle boost = null;
        // Polls the JVM's child processes every 10 ms, up to 500 tries, because the process may
        // start only after the click has returned; its first argument is the requested amount in
        // MiB.
        for (int i = 0; i < 500 && boost == null; i++) {
            Optional<ProcessHandle> child = ProcessHandle.current().children()
                    .filter(p -> p.info().command().orElse("").endsWith("/boost")).findFirst();
            boost = child.orElse(null);
            Thread.sleep(10);
        }
        assertTrue("boost executable not started", boost != null);
        assertEquals("16", boost.info().arguments().get()[0]);
        // while it holds the memory, the system frees 10 MB elsewhere
        setAvailableMemory(30L << 20);
        // The freed figure is available after minus available before, 30 − 20 = 10 MiB, which the
        // text shows in the form makeSizeToString gives it.
        boost.onExit().get(10, TimeUnit.SECONDS);

        TextView freed = activity.findViewById(R.id.text_free_mem);
        // Polls up to 500 times, running the main looper each time, until the result has been
        // posted back and fills the text.
        for (int i = 0; i < 500 && freed.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String expected = Html.fromHtml(String.format(activity.getString(R.string.boost_free_memory),
                ConvertUtils.makeSizeToString(10L << 20))).toString();
        assertEquals(expected, freed.getText().toString());
    }

    @Test
    public void boostTapTurnsTheRingDownAndBackToTheMemoryInUse() throws Exception {
        setAvailableMemory(20L << 20);
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        CircleProgress ring = activity.findViewById(R.id.progress_view);
        // With 20 of 200 MiB available, 180 are in use, so the ring starts at 90.
        assertEquals(90, ring.getProgress());

        activity.findViewById(R.id.button_boost).performClick();
        // 90 down to 0, then back up to 90, 900 ms each, while the boost executable holds its memory
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(90, ring.getProgress());
        ProcessHandle.current().children().filter(p -> p.info().command().orElse("").endsWith("/boost"))
                .forEach(p -> p.onExit().join());
    }
}
