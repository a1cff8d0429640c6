/*
 * Reads the current WifiInfo from the Wi-Fi service of the running application; getLocalIp gives
 * the address DeviceScanManager takes its /24 prefix from.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.devicescan;

import android.app.ActivityThread;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * This device's address and MAC on the Wi-Fi network, as the Wi-Fi connection reports them.
 */
public class NetworkUtil {

    private static WifiInfo getWifiInfo() {
        // The callers hand in no Context, so the running application's one is used.
        WifiManager wifiManager = (WifiManager) ActivityThread.currentApplication().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    /** The IPv4 address as dotted text, or null without a Wi-Fi address. */
    public static String getLocalIp() {
        WifiInfo info = getWifiInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        // 0 is taken as no address, as is a missing WifiInfo.
        if (ip == 0) {
            return null;
        }
        // WifiInfo keeps the first octet in the lowest byte.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }

    /** The MAC address; Android hides it from apps since 6.0 and reports 02:00:00:00:00:00. */
    public static String getMac() {
        WifiInfo info = getWifiInfo();
        String mac = info == null ? null : info.getMacAddress();
        // Never null: a missing WifiInfo or MAC gives the fixed text.
        return mac == null ? "02:00:00:00:00:00" : mac;
    }
}
