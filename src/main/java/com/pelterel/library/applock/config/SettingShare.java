/*
 * Stores the login flag, lock settings and theme choice in the setting_share preferences file, and
 * forwards service actions to AppLockService. The theme is kept as two entries: lock_theme holds a
 * built-in theme name or an APK package name, and theme_type says which. setBuiltInTheme and
 * setApkTheme always write both entries. getCurrentTheme returns either the stored name or a
 * ThemeRegistry theme name, depending on whether an ApkTheme is available.
 */
package com.pelterel.library.applock.config;

import android.content.Context;
import android.content.Intent;

import com.pelterel.library.applock.data.ThemeRegistry;
import com.pelterel.library.applock.model.ThemeInfo;
import com.pelterel.library.applock.service.AppLockService;
import com.pelterel.library.applock.theme.ApkTheme;

public class SettingShare extends BaseShare {

    public static String PASSWORD_KEY = "password";

    public static String LOGIN_KEY = "login";

    public static String LOCK_ENABLED_KEY = "swift";

    public static String SHAKE_KEY = "shake";

    public static String FINGER_PRINT_KEY = "finger_print";

    public static String INTRUSION_PHOTO_KEY = "intrusion_photo";

    public static String VIRUS_KEY = "virus";

    public static String QUESTION_KEY = "question";

    public static String ANSWER_KEY = "answer";

    public static String RATE_GOOD_KEY = "rate_good";

    public static String LOCK_THEME_KEY = "lock_theme";

    public static String THEME_APK_KEY = "theme_apk";

    public static String THEME_TYPE_KEY = "theme_type";


    /**
     * These two values are what is stored under THEME_TYPE_KEY.
     */
    public static String THEME_TYPE_BUILDIN = "BUILDIN";


    public static String THEME_TYPE_APK = "APK";

    private static String PREFS_NAME = "setting_share";

    public SettingShare(Context context) {
        super(context, PREFS_NAME);
    }

    //'-------------------------------------- SERVICE ACTION -----------------------------------------
    public void sendServiceAction(int action, boolean value) {
        // The action number and one boolean are sent as the ACTION_KEY and ACTION_DATA_KEY extras.
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(this.context, AppLockService.class);
        serviceIntent.putExtra("ACTION_KEY", action);
        serviceIntent.putExtra("ACTION_DATA_KEY", value);
        context.startService(serviceIntent);
    }

    //'-------------------------------------- LOGIN/LOGOUT -----------------------------------------
    public boolean isLoggedIn() {
        // Defaults to false, so with no stored value the user counts as logged out.
        return getBoolean(LOGIN_KEY, false);
    }

    public void login() {
        putBoolean(LOGIN_KEY, true);
    }

    public void logout() {
        putBoolean(LOGIN_KEY, false);
    }

    //'-------------------------------------- THEME -----------------------------------------
    public void setBuiltInTheme(String themeName) {
        this.putString(LOCK_THEME_KEY, themeName);
        this.putString(THEME_TYPE_KEY, THEME_TYPE_BUILDIN);
    }

    public ThemeInfo getThemeInfo() {
        String theme = getLockTheme();
        // Falls back to theme0 when the stored name is not a registry key; for example, an unset
        // key reads as "" and maps to theme0.
        return theme != null && ThemeRegistry.themes.containsKey(theme) ? ThemeRegistry.themes.get(theme) : ThemeRegistry.themes.get("theme0");
    }

    public void setApkTheme(String packageName) {
        this.putString(LOCK_THEME_KEY, packageName);
        this.putString(THEME_TYPE_KEY, THEME_TYPE_APK);
    }

    public String getThemeType() {
        String type = getString(THEME_TYPE_KEY);
        // An unset type defaults to BUILDIN.
        return type == null || type == "" ? THEME_TYPE_BUILDIN : type;
    }

    public String getLockTheme() {
        return getString(LOCK_THEME_KEY);
    }

    /**
     * When an APK theme is available, the stored name is returned as is. Otherwise the result
     * comes from getThemeInfo, which is theme0's name whenever the stored one is unknown.
     */
    public String getCurrentTheme() {
        ApkTheme apkTheme = new ApkTheme(this.context);
        if (apkTheme.isThemeAvailable()) {
            return getLockTheme();
        } else {
            return getThemeInfo().themeName;
        }
    }

}
