/*
 * Reports how many bytes one uid has moved over the network, using the kernel's per-uid counters
 * with TrafficStats as a fallback.
 */
package com.cyvibex.supercleanpro.masterantivirus.browser.traffic;

import android.net.TrafficStats;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Network byte counts of another app, by uid.
 */
public class TrafficUtils {

    /**
     * Bytes received plus sent by the uid: read from /proc/uid_stat where the kernel keeps it,
     * else from TrafficStats. Never throws; 0 when neither can tell.
     */
    public static long getTotalBytesManual(int uid) {
        try {
            // Both counters must read cleanly; if either file is missing or unreadable, the whole
            // sum comes from TrafficStats instead.
            return readLong("/proc/uid_stat/" + uid + "/tcp_rcv") + readLong("/proc/uid_stat/" + uid + "/tcp_snd");
        } catch (Exception e) {
            long rx = TrafficStats.getUidRxBytes(uid);
            long tx = TrafficStats.getUidTxBytes(uid);
            // Either counter being unsupported yields 0, instead of adding a sentinel value into
            // the total.
            if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED)
                return 0;
            return rx + tx;
        }
    }

    private static long readLong(String path) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            // An empty file makes readLine return null, and the resulting NullPointerException
            // sends the caller to its TrafficStats fallback.
            return Long.parseLong(reader.readLine().trim());
        } finally {
            reader.close();
        }
    }
}
