/*
 * Converts each sample to kilobits per second and adds it to a MovingAverage built with
 * DECAY_CONSTANT, whose average it returns; both methods lock the shared instance.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.facebook.network.connectionclass;

/**
 * Keeps the moving average of the download bandwidth that DeviceBandwidthSampler measures.
 */
public class ConnectionClassManager {

    private static final double DECAY_CONSTANT = 0.05;

    private static final ConnectionClassManager sInstance = new ConnectionClassManager();

    private final MovingAverage mDownloadBandwidth = new MovingAverage(DECAY_CONSTANT);

    public static ConnectionClassManager getInstance() {
        return sInstance;
    }

    /** Adds the bandwidth of bytes moved in timeInMs; a sample with nothing moved is left out. */
    public synchronized void addBandwidth(long bytes, long timeInMs) {
        // Example: 250,000 bytes in 2000 ms give 2,000,000 bits / 2000 = 1000 kbit/s. A negative
        // or zero time is dropped too, which avoids dividing by zero.
        if (bytes <= 0 || timeInMs <= 0) {
            return;
        }
        // bits per millisecond are kilobits per second
        mDownloadBandwidth.addSample(bytes * 8.0 / timeInMs);
    }

    public synchronized double getDownloadKBitsPerSecond() {
        return mDownloadBandwidth.getAverage();
    }
}
