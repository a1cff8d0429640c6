/*
 * Mutable press count and last press time for the hot-key sequence.
 */
package com.cyvibex.supercleanpro.masterantivirus.ansomware.model;

public class HotKeyEventModel {
    public int pressCount = 0;
    public long lastPressTime = 0;
}
