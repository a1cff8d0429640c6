/*
 * Holds one reported click (package name, click type and click time), all kept as strings so that
 * rows read from the database and newly made clicks share one shape.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.lib.report;

public class ClickRecord {
    private String packageName = null;
    private String type = null;

    private String clickTime = null;

    public ClickRecord() {
    }

    /**
     * The numeric time is kept as its decimal text, e.g. 1234 becomes "1234", the same form
     * readRecord gets from the text column.
     */
    public ClickRecord(String packageName, String type, long clickTime) {
        setPackageName(packageName);
        setType(type);
        setClickTime(String.valueOf(clickTime));
    }


    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String val) {
        packageName = val;
    }

    public String getClickTime() {
        return clickTime;
    }

    public void setClickTime(String val) {
        clickTime = val;
    }


    public String getType() {
        return type;
    }

    public void setType(String val) {
        type = val;
    }


}
