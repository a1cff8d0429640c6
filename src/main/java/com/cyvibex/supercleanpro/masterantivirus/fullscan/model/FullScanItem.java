/*
 * Holds one result row of the full scan, built from an AppScanResult or from a label, name and
 * path. Both constructors copy virusName into detail. Fields are public and mutable, and strings
 * start as "" so any value a constructor does not set stays empty rather than null.
 */
package com.cyvibex.supercleanpro.masterantivirus.fullscan.model;

import android.graphics.drawable.Drawable;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;

/**
 * One row of the full-scan result list. type: 1 installed app, 2 apk file on storage, 3 file
 * holding the EICAR test string, 4 protection setting that is off (filePath is then its
 * preference key and virusName its description). Items compare by identity.
 */
public class FullScanItem {
    public int type;
    public String label = "";
    public String filePath = "";
    public String packageName = "";
    public String md5 = "";
    public String dexSha1 = "";
    public String certificate = "";
    public String virusName = "";
    public String safeType = "";
    public Drawable icon = null;
    public byte[] iconBytes = null;
    /**
     * Second line shown in the list: the virus name, or the description for type 4.
     */
    public String detail = "";

    /**
     * Copies every field of the result by plain assignment, so icon and iconBytes are the same
     * objects the result holds.
     */
    public FullScanItem(AppScanResult result, int type) {
        this.type = type;
        label = result.label;
        filePath = result.filePath;
        packageName = result.packageName;
        md5 = result.md5;
        dexSha1 = result.dexSha1;
        certificate = result.certificate;
        virusName = result.virusName;
        safeType = result.safeType;
        icon = result.icon;
        iconBytes = result.iconBytes;
        detail = result.virusName;
    }

    /**
     * Sets only these five fields; packageName, md5, dexSha1, certificate and safeType stay "" and
     * iconBytes stays null.
     */
    public FullScanItem(String label, String virusName, String path, Drawable icon, int type) {
        this.type = type;
        this.label = label;
        this.virusName = virusName;
        this.filePath = path;
        this.icon = icon;
        this.detail = virusName;
    }
}
