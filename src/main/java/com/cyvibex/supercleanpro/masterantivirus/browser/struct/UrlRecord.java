/*
 * Plain data holder; its times and int safeType start at 0.
 */
package com.cyvibex.supercleanpro.masterantivirus.browser.struct;

public class UrlRecord {
    public String url;
    public String urlMd5;
    public long lastVisitTime = 0;
    public int safeType = 0;
    public long lastModifiedTime = 0;
}
