/*
 * Formats bytes as uppercase hex and byte counts as a readable size with a unit.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.util;

import android.util.Pair;

public class ConvertUtils {
    public static String byteToHex(byte[] byteArray) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'};

        char[] resultCharArray = new char[byteArray.length * 2];

        int index = 0;
        for (byte b : byteArray) {

            // The high nibble is masked to 0..15, so the sign extension from >>> on a negative
            // byte is dropped. For example, 0xAB gives 'A' and then 'B'.
            resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];

            resultCharArray[index++] = hexDigits[b & 0xf];

        }
        return new String(resultCharArray);
    }

    /**
     * Divides by 1024 while the value is at least 1000 and rounds to two decimals. For example,
     * 1,500,000 becomes 1464.84, which is still at least 1000, then 1.43 "MB". Values still at
     * least 1000 after GB fall through to TB.
     */
    public static Pair<String, String> makeSize(long size) {
        String[] strs = {"B", "KB", "MB", "GB"};
        int count = 4;
        float d = size;
        Pair<String, String> p = null;
        for (int i = 0; i < count; i++) {
            if (d < 1000) {
                p = new Pair<String, String>(String.valueOf(Math.round(d * 100) / 100F), strs[i]);
                return p;
            }
            d /= 1024;
        }
        p = new Pair<String, String>(String.valueOf(Math.round(d * 100) / 100F), "TB");
        return p;
    }

    /**
     * Joins the number and unit with a space, as in "1.43 MB".
     */
    public static String makeSizeToString(long size) {
        Pair<String, String> p = makeSize(size);
        return p.first + " " + p.second;
    }
}
