/*
 * Mutable record of one app's scan, filled by ScanService, read by UploadService and stored by the
 * record database. String fields start as "" and uploadStatus as -1, so readers meet null only
 * where a caller has assigned it. Equality depends only on the package name.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct;

import android.graphics.drawable.Drawable;

public class AppScanResult {
    
	public static final String SAFE_TYPE_WHITE = "white";
	public static final String SAFE_TYPE_BLACK = "black";
	public static final String SAFE_TYPE_UNKNOWN = "unknown";
	
	public String label = "";
    public String filePath = "";
    public String packageName = "";
    public String md5 = "";
    public String dexSha1 = "";
    public String certificate = "";
    public String virusName = "";
    public Drawable icon = null;
    public String safeType = "";
    
    /**
     * -1 means no upload status is set. ScanService turns it into 2 and queues the result, and
     * UploadService reads 0, 1 and any other value as different columns.
     */
    public int uploadStatus = -1;
    
    public byte[] iconBytes = null;
    
    public AppScanResult(){}

    @Override
    public boolean equals(Object o) {

        if (o instanceof AppScanResult) {
        	AppScanResult p = (AppScanResult) o;
            return this.packageName.equals(p.packageName);
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        // Equal package names have equal lengths, so objects that are equal share a hash. Names of
        // the same length collide.
        return this.packageName.length();
    }
    
    @Override
    public String toString() {
        return "label = " + this.label 
        + "   filePath = " + this.filePath
        + "   packageName = " + this.packageName
        + "   md5 = " + this.md5
        + "   dexSha1 = " + this.dexSha1
        + "   certificate = " + this.certificate
        + "   virusName = " + this.virusName
        + "   img = " + this.icon
        + "   safeType = " + this.safeType
        ;
    }
}
