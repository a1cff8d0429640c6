/*
 * Helpers for the cleaner tests: write creates files of a given size on the host's storage. The
 * await methods alternate running the main looper with real sleeps, so that work posted back from
 * worker threads gets to run.
 */
package com.cyvibex.supercleanpro.masterantivirus.clean;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Files on the host's storage, and waits for the cleaners' worker threads, shared by their tests.
 */
public class CleanTestSupport {

    public static File write(File file, int size) throws IOException {
        // Creates missing folders first; the result of mkdirs is ignored, so a failure shows up as
        // an IOException from the stream.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes size zero bytes, so the file's length is exactly size afterwards.
            out.write(new byte[size]);
        }
        return file;
    }

    private static void step() throws InterruptedException {
        // Each step advances the looper's clock by 50 ms and then sleeps 50 ms of real time, so
        // both delayed main-thread messages and background threads make progress; 200 steps come
        // to about 20 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(50);
    }

    /**
     * Runs the main looper until the view shows (a scan has ended), for at most 20 s.
     */
    public static void awaitVisible(View view) throws InterruptedException {
        // Returns without failing on timeout; callers must assert the visibility themselves where
        // it matters.
        for (int i = 0; i < 200 && view.getVisibility() != View.VISIBLE; i++) {
            step();
        }
    }

    /**
     * Runs the main looper until the activity has started another one, or fails after 20 s.
     */
    public static Intent awaitStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // getNextStartedActivity consumes the intent, so the caller receives each started
            // intent once.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            step();
        }
        throw new AssertionError("no activity started");
    }
}
