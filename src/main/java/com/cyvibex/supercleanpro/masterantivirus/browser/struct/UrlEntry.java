package com.cyvibex.supercleanpro.masterantivirus.browser.struct;

/**
 * Named URL with the time it was added and flags, both 0 until set.
 */
public class UrlEntry {
    public String name;
    public String url;
    public long addedTime = 0;
    public int flags = 0;
}
