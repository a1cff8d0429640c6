/*
 * mManufacture takes no part in equals or hashCode, so two entries with the same address and MAC
 * are equal whatever vendor text they carry.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.devicescan;

/**
 * One device of the local network: its IPv4 address, MAC address and the vendor named by the MAC
 * prefix. Two entries are equal when address and MAC are.
 */
public class IP_MAC {
    public String mIp;
    public String mMac;
    public String mManufacture;

    public IP_MAC(String ip, String mac) {
        mIp = ip;
        mMac = mac;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IP_MAC)) {
            return false;
        }
        IP_MAC other = (IP_MAC) o;
        return (mIp == null ? other.mIp == null : mIp.equals(other.mIp))
                && (mMac == null ? other.mMac == null : mMac.equals(other.mMac));
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals; they are public, so changing one after the
        // entry is in a hash set makes it unfindable there.
        return (mIp == null ? 0 : mIp.hashCode()) * 31 + (mMac == null ? 0 : mMac.hashCode());
    }
}
