/*
 * Five constants naming connection quality levels, from POOR up to EXCELLENT, plus UNKNOWN.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.facebook.network.connectionclass;

public enum ConnectionQuality {
    POOR,
    MODERATE,
    GOOD,
    EXCELLENT,
    UNKNOWN
}
