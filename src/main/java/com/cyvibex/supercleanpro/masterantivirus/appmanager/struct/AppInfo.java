/*
 * Holds the data shown for one app or APK archive: names, version, install date, size, file path,
 * an icon as bytes or as a Drawable, and the selection and installed flags. AppManagerUtil fills
 * it either from the package manager or from a parsed archive. Equality and hashing depend only on
 * package name and file path.
 */
package com.cyvibex.supercleanpro.masterantivirus.appmanager.struct;

import android.graphics.drawable.Drawable;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.TimeUtils;

public class AppInfo 
{
    /**
     * Both states are strings that default to "0", and toString prints them as isBoost and
     * isPayment.
     */
    private String boostState = "0";
    private String paymentState = "0";
    
    private String packageName;
    private String appName;
    private String installDate;
    private String versionName = "";
    private long size = 0;
    private String filePath; 
    /**
     * AppManagerUtil stores installed-app icons as bytes for the icon database, while parsed
     * archives get a Drawable in icon instead.
     */
    private byte[] iconBytes;
    private Drawable icon = null;
    private boolean selected = false;
    private boolean installed = false;
    
    
    public AppInfo()
    {
    	
    }
    
    public AppInfo(String packageName, String appName, long installTime, String versionName)
    {
    	this.packageName = packageName;
    	this.appName = appName;
    	// Stores the timestamp already formatted by TimeUtils.stampToDay, so installDate holds a
    	// day string rather than the raw time.
    	this.installDate = TimeUtils.stampToDay(installTime);
    	this.versionName = versionName;
    }
    
    public void setSize(long size) 
    {
        this.size = size;
    }

    public void setInstalled(boolean installed) 
    {
    	this.installed = installed;
    }
    
    public void setIcon(Drawable icon)
    {
    	this.icon = icon;
    }
    
    public void setSelected(boolean selected)
    {
    	this.selected = selected;
    }
    
    public void setAppName(String appName) 
    {
        this.appName = appName;
    }

    public void setPackageName(String packageName) 
    {
        this.packageName = packageName;
    }

    public void setInstallDate(String installDate)
    {
        this.installDate = installDate;
    }

    public void setBoostState(String boostState)
    {
        this.boostState = boostState;
    }

    public void setPaymentState(String paymentState)
    {
        this.paymentState = paymentState;
    }
    
    public void setFilePath(String value)
    {
    	filePath = value;
    }
    
    public void setVersionName(String value)
    {
    	versionName = value;
    }
    
    public void setIconBytes(byte[] bytes)
    {
    	iconBytes = bytes;
    }
    
    public byte[] getIconBytes()
    {
    	return iconBytes;
    }
    
    public boolean isSelected()
    {
    	return selected;
    }
    
    public boolean isInstalled()
    {
    	return installed;
    }
    
    public String getAppName()
    {
        return this.appName;
    }

    public String getPackageName() 
    {
        return this.packageName;
    }

    public String getInstallDate()
    {
        return this.installDate;
    }

    public String getBoostState()
    {
        return this.boostState;
    }

    public String getPaymentState()
    {
        return this.paymentState;
    }
    
    public String getFilePath()
    {
    	return filePath;
    }
    
    public long getSize() 
    {
        return this.size;
    }
    
    public String getVersionName()
    {
    	return this.versionName;
    }
    
    public Drawable getIcon()
    {
    	return this.icon;
    }
    
    @Override
    public int hashCode() 
    {
    	// Sums the two string lengths: "com.a.b" (7) and "/x.apk" (6) give 13. Equal objects have
    	// equal strings and so equal hashes. Both fields must be non-null, since their lengths are
    	// read.
    	return getPackageName().length() + getFilePath().length();
    }
    
    @Override
    public boolean equals(Object object) 
    {
    	// Matches on package name and file path only, so the same package found in two archives at
    	// different paths counts as two entries.
    	return (object instanceof AppInfo) && getPackageName().equals(((AppInfo)object).getPackageName()) && getFilePath().equals(((AppInfo)object).getFilePath());
    }
    
    public String toString()
    {
        return "packageName:" + packageName + "  appName:" + appName + "  installDate:" + installDate + "  size:" + size + "  filePath:" + filePath +
        		"  versionName:" + versionName + "  isBoost:" + boostState + " isPayment:" + paymentState;
    }
}
