/*
 * Record for an APK theme: its preview image url and its package name.
 */
package com.pelterel.library.applock.model;

public class ApkThemeInfo {
    public String imageUrl;
    public String packageName;
    public boolean visible = false;
}
