/*
 * Describes one built-in theme: its name, resource ids for preview, background, dot, pressed dot
 * and path color, and a selected flag.
 */
package com.pelterel.library.applock.model;

public class ThemeInfo {
    public String themeName;

    public int previewResId;

    public int backgroundResId;

    public int dotResId;

    public int dotPressedResId;

    public int pathColorResId;

    public boolean selected;

}
