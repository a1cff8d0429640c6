package com.pelterel.library.applock.model;

/**
 * Built-in theme; previewResId names a raw image decoded for the grid.
 */
public class ThemeInfo {
    public String themeName;

    public int previewResId;

    public int previewX;

    public int previewY;

    public int previewWidth;

    public int previewHeight;

    public boolean selected;

}
