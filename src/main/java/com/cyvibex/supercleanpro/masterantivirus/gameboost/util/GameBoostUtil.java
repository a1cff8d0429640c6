/*
 * Runs memory boosts synchronously for the caller and turns the change in available memory into a
 * percentage. A lazily created shared instance holds an ActivityManager from the Context given
 * when it is first created. runBoost calls boostOnce up to three times, and each call runs an
 * external command sized from the current available memory. It then compares available memory
 * before and after the rounds.
 */
package com.cyvibex.supercleanpro.masterantivirus.gameboost.util;

import android.app.ActivityManager;
import android.content.Context;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.MyApplication;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

public class GameBoostUtil {

    private ActivityManager activityManager;
    private long initialTotal;
    private int rounds = 3;
    private long fallbackProgress = 31;
    private static volatile GameBoostUtil instance = null;
    static boolean stopped = false;
    private long startMem = 0;
    /**
     * An instance first created here has no ActivityManager, so every memory read on it throws and
     * runBoost returns fallbackProgress.
     */
    public static GameBoostUtil getInstance() {
        if (instance == null) {
            instance = new GameBoostUtil(null);
        }
        return instance;
    }
    static public GameBoostUtil getInstance(Context context) {
        if (instance == null) {
            instance = new GameBoostUtil(context);
        }
        return instance;
    }

    public GameBoostUtil(Context context) {
        if (null != context) {
            stopped = false;
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            initialTotal = totalMemory();
        }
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
    private void boostOnce() {
        // Requests 98% of available memory, capped at 2,097,152,000 bytes and converted to
        // megabytes: 1,048,576,000 bytes available gives 1,027,604,480, then 980.
        long memBooster = (long) (0.98 * availableMemory());
        if (memBooster > 2097152000L) {
            memBooster = 2097152000L;
        }
        memBooster /= 1024 * 1024;
        Logger.e("AllocateMem:" + memBooster);
        try {
            Process booster = Runtime.getRuntime().exec(MyApplication.sBoostExecutable + " " + memBooster);
            booster.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.e("Boost finished");
    }
    /**
     * runs the boost rounds and returns the boost percentage,
     * or the fallback value when stopped or failed
     */
    public long runBoost() {
        try {
            startMem = availableMemory();
            for (int i = 0; i < rounds; ++i) {
                // stopped is read before each round, so a stop returns fallbackProgress and skips
                // the final memory comparison.
                if (stopped) {
                    return fallbackProgress;
                }
                Logger.e("" + rounds);
                boostOnce();
            }
            // Integer percentage gain over the starting value, offset by 31: 1000 MB before and
            // 1200 MB after gives 31 + 20 = 51. A drop in memory gives less than 31, and a zero
            // startMem throws ArithmeticException, which is caught below.
            return 31 + (availableMemory() - startMem) * 100 / startMem;
        } catch (Exception e) {
        }
        return fallbackProgress;
    }
}
