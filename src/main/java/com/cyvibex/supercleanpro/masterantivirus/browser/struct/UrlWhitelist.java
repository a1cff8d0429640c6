/*
 * A single static, mutable map; whatever code puts entries into it decides what the lookups find.
 */
package com.cyvibex.supercleanpro.masterantivirus.browser.struct;

import java.util.HashMap;
import java.util.Map;

/**
 * Built-in trusted domains, keyed by the lowercase MD5 hex of "label.tld" or "sub.label.tld".
 * The table ships empty: every site then goes on to the recent-result cache and the cloud scan.
 */
public class UrlWhitelist {
    public static Map<String, Integer> mWhiteUrlMap = new HashMap<>();
}
