/*
 * Queues one DeviceScanTask per host on a fixed pool, shuts the pool and starts a waiter thread
 * that posts deviceScanFinish once every task has ended. Tasks call onDeviceFound from pool
 * threads, which posts each device to the main thread. mStopped is checked inside the posted
 * runnables, so after stopScan nothing reaches the callback, even a post already queued.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.devicescan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Scans the /24 network of this device's address (NetworkUtil.getLocalIp): every other host
 * number from 1 to Constant.COUNT - 1 gets a DeviceScanTask. Each host that answers is handed to
 * deviceScanResult, then deviceScanFinish is called once unless stopScan came first, both on the
 * main thread.
 */
public class DeviceScanManager {

    private static final int THREADS = 32;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile ExecutorService mExecutor;
    /**
     * Set by stopScan and never cleared, so an instance delivers nothing after its first stop.
     */
    private volatile boolean mStopped;
    private DeviceScanResult mResult;

    public DeviceScanManager() {
    }

    public void startScan(Context context, DeviceScanResult result) {
        mResult = result;
        final ExecutorService executor = Executors.newFixedThreadPool(THREADS);
        mExecutor = executor;
        String localIp = NetworkUtil.getLocalIp();
        // Without a Wi-Fi address no task is queued, but the pool still shuts down and
        // deviceScanFinish is still posted.
        if (localIp != null) {
            String prefix = localIp.substring(0, localIp.lastIndexOf('.') + 1);
            for (int i = 1; i < Constant.COUNT; i++) {
                if (!localIp.equals(prefix + i)) {
                    executor.execute(new DeviceScanTask(prefix + i, this));
                }
            }
        }
        executor.shutdown();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mStopped) {
                            mResult.deviceScanFinish();
                        }
                    }
                });
            }
        }).start();
    }

    void onDeviceFound(final IP_MAC device) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStopped) {
                    mResult.deviceScanResult(device);
                }
            }
        });
    }

    /** Ends the probes still running; no result is delivered after it. */
    public void stopScan() {
        mStopped = true;
        ExecutorService executor = mExecutor;
        if (executor != null) {
            // shutdownNow drops queued tasks and interrupts running ones, which stop between
            // tries; the waiter then posts finish, which mStopped suppresses.
            executor.shutdownNow();
        }
    }
}
