/*
 * Holds shared constants: server endpoints, preference and intent key strings, message,
 * notification and HTTP method codes, and a few mutable static fields that describe the running
 * app. AIScanner posts to URL_CERT and URL_SCAN, TokenManager posts to URL_TOKEN, and
 * HttpRequestTask reads the HTTP method codes and the s-prefixed app fields.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class AppConstants {
    public final static String IS_CREATE_GAME_BOOST = "GAME_BOOST_IS_CREATE";
    public final static String URL_LOCAL = "https://crowdin.com/project/scanservice-app";

    /**
     * The api endpoints below spell out the full host as literals rather than building on DOMAIN,
     * so changing the host means editing each of them.
     */
    public static final String DOMAIN = "https://api.scanservice.example";
    public final static String URL_Website = "http://www.scanservice.example";
    public final static String URL_FORMS = "https://link.scanservice.example/forms";
    public final static String URL_FACEBOOK = "https://link.scanservice.example/facebook";
    public final static String URL_GooglePlay = "http://link.scanservice.example/googleplay";
    public final static String URL_PrivacyPolicy = "http://www.scanservice.example/termsofservice.html";
    public static final String URL_EULA = "http://www.scanservice.example/userexperience.html";
    public static final String SCAN_UPLOAD = "https://api.scanservice.example/cloud/scan";
    public static final String PackageNameApplock = "com.pelterel.applock.lockapps";

    public static final String URL_GAME_RECOMMEND = "https://api.scanservice.example/game/index";
    public static final String URL_UPDATE = "https://api.scanservice.example/update";
    public static final String URL_RATE = "https://api.scanservice.example/rate";
    public static final String URL_STAT = "https://api.scanservice.example/stat";
    /**
     * TokenManager posts its encoded auth body here and reads the reply as JSON with status and
     * info fields.
     */
    public static final String URL_TOKEN = "https://api.scanservice.example/ai/token";
    /**
     * AIScanner.cloudScan posts a pipe-separated md5@certificate@package list here and reads the
     * reply as a JSON object keyed by lowercase md5.
     */
    public static final String URL_SCAN = "https://api.scanservice.example/ai/scan";
    /**
     * AIScanner.checkCertificates posts a pipe-separated certificate@package list here and reads
     * the reply as a JSON object keyed by those same strings.
     */
    public static final String URL_CERT = "https://api.scanservice.example/ai/cert";
    public static final String URL_BROWSER_SCAN = "https://api.scanservice.example/web/scan";

    /**
     * final fixes only the array reference; its elements can still be reassigned.
     */
    public static final String URL_TEST[] = {
            "https://sites.google.com/site/scanservice/home/icon.png",
            "https://play.google.com"
    };

    /**
     * For the key constants, the stored key is the value, which for several constants differs from
     * the name. Renaming a constant is harmless, but changing its value changes the key used from
     * then on.
     */
    public final static String IS_FIRST_RATE = "IS_FIRST_RATE";
    public final static String IS_FIRST_VISIT_BROWSER = "IS_FIRST_VISIT_BROWSER";
    public static final String IS_CALL_BLOCKING = "IS_CALL_BLOCKING";//call blocking 是否打开
    public static final String CALL_BLOCKING_COUNT = "CALL_BLOCKING_COUNT"; //disturb calls count
    public static final String WIFI_LAST_NAME = "WIFI_LAST_NAME";
    public static final String WIFI_LAST_TIME = "WIFI_LAST_TIME";
    public static final String RESOLVE_COUNT = "RESOLVE_COUNT";
    public static final String SUSPICIOUS_COUNT = "SUSPICIOUS_COUT";
    public final static String RESULT_CLEAN = "RESULT_CLEAN";
    public static final String INTENT_FREED_STORAGE = "INTENT_STORAGE_FREED";
    public static final String INTENT_SCAN_COUNT = "INTENT_SCAN_COUNT";
    public final static String IS_FIRST_SCAN_OVER = "IS_FIRST_SCAN";
    public final static String IS_FIRST_DCLEAN = "IS_FIRST_DCLEAN";
    public final static String IS_FIRST_FORMS = "IS_FIRST_FORMS";
    public final static String RATE_CNT = "RATE_CNT";
    public final static String FORMS_CNT = "FORMS_CNT";
    public final static String IS_FIRST_SET_LANGUAGE = "IS_FIRST_SET_LANGUAGE";
    public final static String LANGUAGE_SELECTED = "LANGUAGE_SELECTED";
    public final static String LANGUAGE_DEFAULT = "LANGUAGE_DEFAULT";
    public final static String SUSPICIOUS_LIST = "SUSPICIOUS LIST";
    public final static String PACKAGE_SIZE_TIME = "PACKAGE_SIZE_TIME";
    public final static String SAFE_BROWSING = "SAFE_BROWSING";
    public final static String ANTI_ANSOMWARE = "ANTI_ANSOMWARE";
    public final static String AUTO_CLEAN = "AUTO_CLEAN";
    public final static String APPLOCK_LOCK = "APPLOCK_LOCK";
    public final static String SUSPICIOUS_CLIPBOARD = "Clipboard Privacy";
    public final static String SUSPICIOUS_SEARCH_HISTORY = "Search History Privacy";
    public final static String SUSPICIOUS_BROWSER_HISTORY = "Browser History Privacy";
    public final static String SUSPICIOUS_JUNK_FILES = "Junk Files";

    public final static String IS_FIRST_SCAN = "SETTING_IS_FIRST_SCAN";
    public final static String SETTING_REAL_TIME_PROTECTION = "SETTING_REAL_TIME_PROTECTION";
    public final static String SETTING_AUTO_CLEAN_SWITCH = "SETTING_AUTO_CLEAN_SWITCH";
    public final static String SETTING_CLIPBOARD = "SETTING_CLIPBOARD";
    public final static String SETTING_BROWER_HISTORY = "SETTING_BROWER_HISTORY";
    public final static String SETTING_SEARCH_HISTORY = "SETTING_SEARCH_HISTORY";
    public static final String LOCK_TYPE = "LOCK_TYPE";
    /**
     * These three codes must stay distinct so that a handler switching on them can tell them
     * apart.
     */
    public  static final int MSG_FIRST_VISIT_BROWSER = 1001;
    public  static final int MSG_SYSTEM_BROWSER = 1002;
    public  static final int MSG_CHROME_BROWSER = 1003;
    public static final String DCLEAN_THUM_SIZE = "DCLEAN_THUM_SIZE";
    public static final String DCLEAN_THUM_ISDEL = "DCLEAN_THUM_ISDEL";

    public final static String IS_FIRST = "SETTING_IS_FIRST";
    // apk 基础变量
    public static String sVersionName = "";
    /**
     * These fields are mutable and start empty, zero or null. HttpRequestTask sends sPackageName,
     * sVersionCode and sLanguage as they are at request time, so a request made before they are
     * assigned carries empty or 0 values.
     */
    public static String sCertMd5 = "";
    public static String sApkMd5 = "";
    public static String sLanguage = "";
    public static String sPackageName = "";
    public static int sVersionCode = 0;
    public static Bitmap sDefaultIcon = null;
    public static final int RESULT_DEEP_CLEAN = 1;

    //HTTP METHOD
    public static final int HTTP_METHOD_GET = 0;
    /**
     * HttpRequestTask switches on exactly these two codes; any other method value sends nothing
     * and yields a null response.
     */
    public static final int HTTP_METHOD_POST = 1;

    //NotificationId
    public static final int NOTIFICATION_ALARM = 0;
    /**
     * Keep these ids distinct: on Android, posting a notification with an id already in use
     * replaces the one showing.
     */
    public static final int NOTIFICATION_SCAN_SERVICE = 2;
    public static final int NOTIFICATION_PHONE_BLOCK = 5;
    public static final int NOTIFICATION_HOME_SERVICE = 10;
    public static final int NOTIFICATION_ONGOING = 20;
    public static final int NOTIFICATION_WIFI_SHOW = 21;

    public static final String NOTIFICATION_IS_OPEN = "NOTIFICATION_IS_OPEN";
    public static final String NOTIFICATION_WIFI_IS_OPEN = "NOTIFICATION_WIFI_IS_OPEN";
    public static final String NOTIFICATION_STYLE = "NOTIFICATION_STYLE";
    public static final String NOTIFICATION_STYLE_LIGHT = "NOTIFICATION_STYLE_LIGHT";
    public static final String NOTIFICATION_STYLE_DARK = "NOTIFICATION_STYLE_DARK";
    public static final int RESULT_JUNK_CLEAN = 0;

    /**
     * Each is a single Intent built when the class loads and shared by every user, so flags or
     * extras one caller adds remain for the next.
     */
    public static final Intent FacebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/scanservice/"));
    public static final Intent TwitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/scanservice/"));
}
