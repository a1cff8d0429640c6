/*
 * Two constants, TYPE_BROWSER and TYPE_CHROME, with no extra data.
 */
package com.cyvibex.supercleanpro.masterantivirus.browser.struct;

/**
 * 表示链接来源的类型
 */
public enum UrlFlowType {
    TYPE_BROWSER,
    TYPE_CHROME;
}
