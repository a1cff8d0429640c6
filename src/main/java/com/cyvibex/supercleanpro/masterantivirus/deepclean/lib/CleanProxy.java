package com.cyvibex.supercleanpro.masterantivirus.deepclean.lib;

import java.io.File;

/**
 * Callbacks through which FileCleaner reports its scans, called on the scanning thread.
 */
public interface CleanProxy {

    void CacheCleanDone();

    /**
     * Each path the scans look at, for progress text.
     */
    void FileNameCallBack(String path);

    void ScanCacheCallBack(String fileName, long size);

    /**
     * The leftover-folder scan has ended.
     */
    void ScanDelDone();

    /**
     * A folder named like a package that is not installed.
     */
    void ScanDelFileCallBack(File dir);

    /**
     * A file bigger than the size limit whose name ends with "." + typeSuffix.
     */
    void ScanFileCallBack(File file, String typeSuffix);

    /**
     * The file scan over every storage root has ended.
     */
    void ScanFileDone();

    /**
     * A ".jpg" file inside a ".thumbnails" folder.
     */
    void ScanPicCallBack(File jpg);

    /**
     * The thumbnail scan has ended.
     */
    void ScanPicDone();

    void SoftTotal(int n);
}
