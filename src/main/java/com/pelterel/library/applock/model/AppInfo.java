/*
 * Mutable record for one app row, holding a package name, label, type text and lock flag. The flag
 * changes only through lock and unlock, starting false, while the strings start null.
 */
package com.pelterel.library.applock.model;

public class AppInfo {

    private boolean locked;

    private String packageName;

    private String label;

    private String type;

    public void lock() {
        this.locked = true;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void unlock() {
        this.locked = false;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getLabel() {
        return this.label;
    }

    public String getType() {
        return this.type;
    }
}
