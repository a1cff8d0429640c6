/*
 * Runs memory boosts inside an Android Service. onCreate waits for a GameBoostProxy supplied
 * through setCallback, reports the starting available memory to it, then starts a worker thread
 * that runs up to three boosts and reports the final available memory. Each boost runs an external
 * command with a megabyte count taken from the current available memory. The static stopRequested
 * flag is set by StopBoost and reset in onCreate; when it is set, the rounds end early and no
 * finish callback is made.
 */
package com.cyvibex.supercleanpro.masterantivirus.gameboost.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.MyApplication;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

public class GameBoostService extends Service {
    private ActivityManager activityManager;
    private long initialTotal;
    private String lastSize = "0M";
    static GameBoostProxy callback;
    private int rounds = 3;
    Thread boostThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // stopRequested is checked before each round, so a stop takes effect only after the
            // running boost command returns; a round that throws is logged and the next one still
            // runs.
            for (int i = 0; i < rounds && !stopRequested; ++i) {
                try {
                    Logger.e("" + rounds);
                    runBoost();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // On a stop the proxy gets no GameBoostFinish call; in both branches the service stops
            // itself.
            if (stopRequested) {
                stopSelf();
            } else {
                callback.GameBoostFinish(availableMemory());
                stopSelf();
            }
        }
    });

    /**
     * once memory reaches a lower limit, we automatically to boost
     */
    Thread monitorThread = new Thread(new Runnable() {
        @Override
        public void run() {
            for (;;) {
                try {
                    long current = availableMemory();
                    if (current < 314572800L &&
                        current < initialTotal * 0.3) {
                        runBoost();
                    }
                    Thread.sleep(60 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * Volatile, so a write from StopBoost on another thread is seen by the worker loop.
     */
    static volatile boolean stopRequested = false;

    public static void StopBoost() {
        stopRequested = true;
    }

    private long totalMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    private long availableMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        Logger.e("availMem:" + ConvertUtils.makeSizeToString(memoryInfo.availMem));
        return memoryInfo.availMem;
    }

    @SuppressWarnings("deprecation")
    private long runBoost() {
        long memBooster = availableMemory();
        // Caps the request at 2,097,152,000 bytes, which becomes 2000 after the division below;
        // e.g. 1,572,864,000 bytes available gives an argument of 1500.
        if (memBooster > 2097152000L) {
            memBooster = 2097152000L;
        }
        memBooster /= 1024 * 1024;
        Logger.e("AllocateMem:" + memBooster);
        try {
            Process booster = Runtime.getRuntime().exec(MyApplication.sBoostExecutable + " " + memBooster);
            // Blocks the worker until the command exits, so rounds never overlap.
            booster.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.e("Boost finished");
        return 0;
    }

    public static void setCallback(GameBoostProxy proxy) {
        callback = proxy;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        stopRequested = false;
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        initialTotal = totalMemory();
        try {
            // Polls every 100 ms on the thread running onCreate until setCallback has supplied a
            // proxy, so neither the start callback nor the worker sees a null callback.
            while (callback == null) {
                Thread.sleep(100);
            }
            callback.GameBoostStart(availableMemory());
            boostThread.start();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
