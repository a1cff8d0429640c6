/*
 * Stores the received-byte total and a nanoTime mark at startSampling; stopSampling reads the
 * total again and passes the difference and the elapsed whole milliseconds to addBandwidth. Only
 * one sample is open at a time, and both calls lock the shared instance.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.facebook.network.connectionclass;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Measures the bytes the device receives between startSampling and stopSampling, after the
 * kernel's interface counters (/proc/net/dev), and adds them to ConnectionClassManager.
 */
public class DeviceBandwidthSampler {

    private static final DeviceBandwidthSampler sInstance = new DeviceBandwidthSampler();

    private boolean mSampling;
    private long mStartBytes;
    private long mStartTime;

    public static DeviceBandwidthSampler getInstance() {
        return sInstance;
    }

    public synchronized void startSampling() {
        // A second start while sampling keeps the first baseline.
        if (mSampling) {
            return;
        }
        mSampling = true;
        mStartBytes = readReceivedBytes();
        // nanoTime is not moved by wall-clock changes, so the elapsed time cannot jump.
        mStartTime = System.nanoTime();
    }

    /** Adds what was received since startSampling; without a start it does nothing. */
    public synchronized void stopSampling() {
        if (!mSampling) {
            return;
        }
        mSampling = false;
        // Example: 1,000,000 then 1,250,000 bytes over 2,000,000,000 ns give 250,000 bytes in 2000
        // ms. Under 1 ms, or a failed read that makes the difference negative, gives a sample
        // addBandwidth drops.
        ConnectionClassManager.getInstance().addBandwidth(readReceivedBytes() - mStartBytes,
                (System.nanoTime() - mStartTime) / 1000000);
    }

    /** The bytes received by all interfaces, or 0 when the counters cannot be read. */
    private static long readReceivedBytes() {
        long total = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/net/dev"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Header lines carry no colon; each interface line is "name: received-bytes
                    // packets ...", loopback included.
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        total += Long.parseLong(line.substring(colon + 1).trim().split("\\s+")[0]);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        return total;
    }
}
