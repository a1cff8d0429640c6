/*
 * Gives read-only access to one hot-game entry: the fields have getters only, and getIconBytes
 * hands out the stored array itself, so a caller that changes it changes the entry.
 */
package com.cyvibex.supercleanpro.masterantivirus.gameboost.model;

/**
 * A recommended game as the hot-game list shows it. Its fields match the GAME_SHOW columns of
 * GameDatabase; iconRes 0 means no icon resource.
 */
public class HotGame {
    private String packageName;
    private byte[] iconBytes;
    private int iconRes;
    private String name;
    private String tags;
    private String weeklyCount;

    public String getPackageName() {
        return packageName;
    }

    public byte[] getIconBytes() {
        return iconBytes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }

    /**
     * Comma-separated tags, e.g. "racing, online".
     */
    public String getTags() {
        return tags;
    }

    /**
     * Returned as the stored text; nothing here parses it as a number.
     */
    public String getWeeklyCount() {
        return weeklyCount;
    }
}
