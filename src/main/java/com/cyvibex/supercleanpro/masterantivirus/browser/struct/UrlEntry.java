package com.cyvibex.supercleanpro.masterantivirus.browser.struct;

/**
 * URL with its MD5, the time it was added and flags, the last two 0 until set.
 */
public class UrlEntry {
    public String urlMd5;
    public String url;
    public long addedTime = 0;
    public int flags = 0;
}
