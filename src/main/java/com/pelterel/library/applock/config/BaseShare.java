/*
 * Wraps one private SharedPreferences file, named by the subclass, with typed getters and setters.
 * Each put opens its own editor and applies it, so memory updates at once while the disk write is
 * asynchronous. Separate puts are not grouped into one commit.
 */
package com.pelterel.library.applock.config;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseShare {
    private static String TAG = "BaseShare";
    protected Context context;
    protected SharedPreferences prefs;

    public BaseShare(Context context, String pref) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences(pref, Context.MODE_PRIVATE);
    }

    public String getString(String name) {
        // A missing key reads as the empty string, not null.
        return this.prefs.getString(name, "");
    }

    public void putLong(String name, long value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong(name, value);
        editor.apply();
    }

    public void putString(String name, String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(name, value);
        editor.apply();
    }

    public void putBoolean(String name, boolean value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    public long getLong(String name) {
        // A missing key reads as -1, so a stored -1 cannot be told apart from an unset value.
        return this.prefs.getLong(name, -1);
    }

    public Boolean getBoolean(String name, boolean defaultValue) {
        // The default applies only when the key is missing.
        return this.prefs.getBoolean(name, defaultValue);
    }

}
