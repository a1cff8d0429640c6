/*
 * Sends a query, waits one receive timeout for an answer and asks again after each timeout,
 * stopping after SCAN_COUNT tries or when the pool interrupts the thread. The first answer becomes
 * an IP_MAC with the MAC from getMac and the vendor from Manufacture and is reported once; the
 * socket is closed on every path.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.devicescan;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketTimeoutException;

/**
 * Probes one host with a NetBIOS node status query, up to Constant.SCAN_COUNT times, and reports
 * it to the manager when it answers, with the MAC address its answer carries.
 */
public class DeviceScanTask implements Runnable {

    private final String mIp;
    private final DeviceScanManager mManager;

    public DeviceScanTask(String ip, DeviceScanManager manager) {
        mIp = ip;
        mManager = manager;
    }

    @Override
    public void run() {
        NetBios netBios = null;
        try {
            netBios = new NetBios();
            netBios.setIp(mIp);
            netBios.setPort(Constant.NETBIOS_PORT);
            // A silent host holds its pool thread through all SCAN_COUNT receive timeouts.
            for (int i = 0; i < Constant.SCAN_COUNT && !Thread.currentThread().isInterrupted(); i++) {
                netBios.send();
                try {
                    IP_MAC device = new IP_MAC(mIp, getMac(netBios.receive()));
                    device.mManufacture = Manufacture.getInstance().getManufacture(device.mMac);
                    mManager.onDeviceFound(device);
                    return;
                } catch (SocketTimeoutException e) {
                    // no answer yet: ask again
                }
            }
        } catch (IOException e) {
            // the port is unreachable or the address unusable: the host does not answer
        } finally {
            // Null when the constructor failed, so there is no socket to close.
            if (netBios != null) {
                netBios.close();
            }
        }
    }

    /**
     * The unit id (MAC address) of a node status answer: it follows the 56-byte header and
     * question, the name count and the 18-byte name entries. Empty when the answer is shorter.
     */
    private static String getMac(DatagramPacket answer) {
        byte[] data = answer.getData();
        int start = answer.getOffset();
        if (answer.getLength() < 57) {
            return "";
        }
        // Byte 56 is the name count; with 2 names the MAC starts at 57 + 36 = 93, so the answer
        // must hold at least 99 bytes.
        int macStart = 57 + 18 * (data[start + 56] & 0xff);
        if (answer.getLength() < macStart + 6) {
            return "";
        }
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Upper-case hex pairs joined by colons, e.g. "00:1A:2B:3C:4D:5E".
            mac.append(i == 0 ? "" : ":").append(String.format("%02X", data[start + macStart + i] & 0xff));
        }
        return mac.toString();
    }
}
