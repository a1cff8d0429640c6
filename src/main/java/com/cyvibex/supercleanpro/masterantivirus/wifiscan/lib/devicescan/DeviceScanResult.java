/*
 * Listener for device scan output: IP_MAC results and a separate finish notification.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.devicescan;

public interface DeviceScanResult {
    void deviceScanResult(IP_MAC result);

    void deviceScanFinish();
}
