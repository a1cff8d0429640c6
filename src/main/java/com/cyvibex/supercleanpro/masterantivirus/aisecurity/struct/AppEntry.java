/*
 * Plain holder of an app's label, file path, package name and icon, set through the four-argument
 * constructor or field by field.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct;

import android.graphics.drawable.Drawable;

public class AppEntry {
    
    public String label;
    public String filePath;
    public String packageName;
    public Drawable icon;
    
    public AppEntry(){}
    
    public AppEntry(String label, String filePath, String packageName, Drawable icon){
    	this.label = label;
    	this.filePath = filePath;
    	this.packageName = packageName;
    	this.icon = icon;
    }
}
