/*
 * Each constant carries a fixed int, 0, 1 or 2, read through getValue, so it can be stored as a
 * number.
 */
package com.cyvibex.supercleanpro.masterantivirus.browser.struct;

/**
 * 表示链接安全性的类型，是安全、不安全还是未知
 */
public enum UrlSafeType {
    /**
     * 未知类型
     */
    TYPE_UNKNOWN(0),
    /**
     * 安全类型
     */
    TYPE_WHITE(1),
    /**
     * 危险类型
     */
    TYPE_BLACK(2);

    private int value = 0;
    private UrlSafeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
