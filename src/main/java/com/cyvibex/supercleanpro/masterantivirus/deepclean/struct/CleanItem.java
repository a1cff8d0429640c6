/*
 * Holds the display data for one clean list entry: icon, name, summary, size and category.
 */
package com.cyvibex.supercleanpro.masterantivirus.deepclean.struct;

import android.graphics.drawable.Drawable;

/**
 * The definition of a clean list entry.
 */
public class CleanItem {

    public Drawable icon;
    public String name;
    public String summary;
    public long   size;
    public int    category;

    public CleanItem(Drawable icon, String name, String summary, long size,
            int category) {
        // These defaults are always replaced by the arguments just below, so a null name or
        // summary passed in stays null.
        this.icon = null;
        this.name = "";
        this.summary = "";
        this.size = 0;
        this.category = 0;

        this.icon = icon;
        this.name = name;
        this.summary = summary;
        this.size = size;
        this.category = category;
    }
}
