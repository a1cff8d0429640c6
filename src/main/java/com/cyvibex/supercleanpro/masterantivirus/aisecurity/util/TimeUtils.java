/*
 * Converts between "yyyy-MM-dd HH:mm:ss" strings, millisecond timestamps held as strings, and
 * short relative-age labels. getFormatDiff reads the first ten digits of a timestamp as epoch
 * seconds and returns either text from makeTime, "Yesterday", or a date from stampToDay. Every
 * formatter builds its own SimpleDateFormat with the device's default time zone and locale.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public static void callAuto(Context context,String number) {
        String mUri = "tel:" + number.trim();
        Uri uri = Uri.parse(mUri);
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
    /**
     * Returns epoch milliseconds as a string. Input that cannot be parsed yields the current time
     * instead of an error.
     */
    public static String dateToStamp(String s) {
            String res;
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = simpleDateFormat.parse(s);
                long ts = date.getTime();
                res = String.valueOf(ts);
            } catch (Exception e) {
                res = String.valueOf(System.currentTimeMillis());
            }
            return res;
        }

        /**
         * Null, empty or non-positive input gives today's date instead of a relative label.
         */
        public static String getFormatDiff(String timestamp) {
            String result = "";

            long c = System.currentTimeMillis() / 1000;

            if (TextUtils.isEmpty(timestamp)) {
                result = stampToDay(String.valueOf(c * 1000));
                return result;
            }

            // The first ten characters are read as seconds, so a 13-digit millisecond stamp is cut
            // down to its seconds. A shorter string throws StringIndexOutOfBoundsException and
            // non-digits throw NumberFormatException; neither is caught here.
            Long t = new Long(timestamp.substring(0, 10));

            if (t <= 0) {
                result = stampToDay(String.valueOf(c * 1000));
                return result;
            }

            long diff = c - t;

            // Future stamps read "0 sec ago". Under 86,400 seconds goes to makeTime, and 86,400 to
            // 172,799 seconds gives "Yesterday", measured as elapsed time rather than calendar
            // day.
            if (diff <= 0) {
                result = "0 sec ago";
            } else if (diff > 0 && diff < 24 * 60 * 60) {
                result = makeTime(diff);
            } else if (diff >= 24 * 60 * 60 && diff < 2 * 24 * 60 * 60) {
                result = "Yesterday";
            } else {
                // Formats the seconds read above, as milliseconds.
                result = stampToDay(t * 1000);
            }
            return result;
        }

        /**
         * Divides by 60 at each step using integer division. For example, 45 gives "45 sec ago",
         * 150 becomes 2 and gives "2 min ago", and 3,700 becomes 61 and then 1, giving "1 h ago".
         */
        public static String makeTime(long point) {
            String[] strs = {" sec ago", " min ago"};
            int count = strs.length;
            String result = "";
            for (int i = 0; i < count; i++) {
                if (point < 60) {
                    result = String.valueOf(point) + strs[i];
                    return result;
                }

                point /= 60;
            }
            result = String.valueOf(point) + " h ago";
            return result;
        }

        /**
         * Reads the string as milliseconds and returns an empty string when it is not a number.
         */
        public static String stampToDate(String timeStamp) {
            String res = "";
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Long lt = new Long(timeStamp);
                Date date = new Date(lt);
                res = simpleDateFormat.format(date);
            } catch (Exception e) {
            }
            return res;
        }

        /**
         * Formats epoch milliseconds as a date without the time of day.
         */
        public static String stampToDay(long lt) {
            String res = "";
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(lt);
                res = simpleDateFormat.format(date);
            } catch (Exception e) {
            }
            return res;
        }

        /**
         * Same as the long overload but parses the string first; a non-numeric string yields an
         * empty result.
         */
        public static String stampToDay(String timeStamp) {
            String res = "";
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Long lt = new Long(timeStamp);
                Date date = new Date(lt);
                res = simpleDateFormat.format(date);
            } catch (Exception e) {
            }
            return res;
        }
}
