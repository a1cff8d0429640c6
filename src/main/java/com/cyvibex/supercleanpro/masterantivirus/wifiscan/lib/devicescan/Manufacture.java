/*
 * Holds the table in the map of one shared instance; init fills it from the raw resource and
 * getManufacture looks a MAC up in it. Before init, or when the file gave no entries, every lookup
 * answers "Unknown". Both methods lock the instance, so lookups from scan threads wait while init
 * reads.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.devicescan;

import android.content.Context;

import com.cyvibex.supercleanpro.masterantivirus.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Names the vendor of a device from the first three octets of its MAC address, after the table
 * res/raw/wifi_oui.txt (lines "OUI=Vendor", the OUI as six upper-case hex digits).
 */
public class Manufacture {

    private static final Manufacture sInstance = new Manufacture();

    private final Map<String, String> mVendors = new HashMap<String, String>();

    public static Manufacture getInstance() {
        return sInstance;
    }

    /** Loads the table once; later calls do nothing. */
    public synchronized void init(Context context) {
        // An empty map is the only loaded marker, so a file with no usable line is read again on
        // every call.
        if (!mVendors.isEmpty()) {
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.wifi_oui)));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                // eq > 0 skips lines without '=' and lines with an empty key; a repeated OUI keeps
                // the later vendor.
                if (eq > 0) {
                    mVendors.put(line.substring(0, eq), line.substring(eq + 1));
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The vendor of the given MAC ("AA:BB:CC:..." or "AABBCC..."), or "Unknown". */
    public synchronized String getManufacture(String mac) {
        // Example: "aa-bb-cc-dd-ee-ff" becomes "AABBCCDDEEFF" and is looked up as "AABBCC"; an
        // empty MAC gives "Unknown".
        String oui = mac.replace(":", "").replace("-", "").toUpperCase();
        String vendor = oui.length() < 6 ? null : mVendors.get(oui.substring(0, 6));
        return vendor == null ? "Unknown" : vendor;
    }
}
