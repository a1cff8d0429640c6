/*
 * A plain holder for one drawer entry: an icon resource, a title and an int id, all public and
 * mutable.
 */
package com.cyvibex.supercleanpro.masterantivirus.main.model;

public class DrawerMenuItem {
    public String title;
    public int	  iconRes;
    public int	  id;
    /**
     * Arguments run icon, title, id, which differs from the field order.
     */
    public DrawerMenuItem(int iconRes, String title, int id)
    {   
        this.title = title;
        this.iconRes = iconRes;
        this.id = id;
    }
}
