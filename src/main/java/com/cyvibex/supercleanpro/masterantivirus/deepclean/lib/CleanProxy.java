/*
 * Callbacks that FileCleaner invokes on its scan thread; implementers must move any UI work to the
 * main thread themselves.
 */
package com.cyvibex.supercleanpro.masterantivirus.deepclean.lib;

import java.io.File;

/**
 * What FileCleaner reports while it scans and deletes, called on its scan thread.
 */
public interface CleanProxy {
    void CacheCleanDone();

    void FileNameCallBack(String path);

    void ScanCacheCallBack(String fileName, long size);

    void ScanDelDone();

    void ScanDelFileCallBack(File dir);

    void ScanFileCallBack(File file, String typeSuffix);

    void ScanFileDone();

    void ScanPicCallBack(File jpg);

    void ScanPicDone();

    void SoftTotal(int n);
}
