/*
 * Walks the device's storage roots to find APK archives and small files, then reads package names
 * and certificate digests from the archives it found. A caller runs scanAll first, which fills the
 * APK and file lists and reports every visited file to the FullScanProxy callback. Then
 * collectApkInfo turns each recorded APK path into an AppScanResult, and getAppInfos and
 * getFileList return these lists themselves. stop sets a flag that halts further descent.
 * getScanItems separately builds entries for protection settings that are off, and the static
 * deleteFile removes a file through the media content provider.
 */
package com.cyvibex.supercleanpro.masterantivirus.fullscan.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.lib.FileCleaner;
import com.cyvibex.supercleanpro.masterantivirus.fullscan.model.FullScanItem;
import com.cyvibex.supercleanpro.masterantivirus.fullscan.activity.FullScanProxy;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FileScanner
{

    /**
     * Checked on entry to each scanDirectory call; once set, no new directory is listed, though a
     * loop already running over one directory's entries finishes its own files.
     */
    private boolean               stopped              = false;

    /**
     * Filled by collectApkInfo with one entry per APK path, and returned as is by getAppInfos.
     */
    private List<AppScanResult>   appInfos             = new ArrayList<>();

    private FullScanProxy        callback;

    /**
     * Paths of non-APK files whose size is from 50 to 149 bytes.
     */
    private List<String>          fileList             = new ArrayList<String>();

    private List<String>          apkPaths             = new ArrayList<String>();

    /**
     * Primary external storage, plus the SECONDARY_STORAGE location when that environment variable
     * is set.
     */
    private ArrayList<File>       storageRoots         = new ArrayList<>();

    private Context               context;

    private PackageManager        packageManager;

    public FileScanner(Context context, PackageManager packageManager, FullScanProxy callback)
    {
        this.context = context;
        stopped = false;
        this.callback = callback;
        this.packageManager = packageManager;
        try
        {
            File dataDirectory = Environment.getExternalStorageDirectory();
            storageRoots.add(dataDirectory);
            // When SECONDARY_STORAGE is unset, getenv returns null and new File(null) throws
            // NullPointerException; the catch then leaves only the primary root in the list.
            String externalStorage = System.getenv("SECONDARY_STORAGE");
            File externalStorageFile = new File(externalStorage);
            storageRoots.add(externalStorageFile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Reads an APK's first signing certificate through the hidden PackageParser via reflection:
     * build a parser for the path, parse the package, collect its certificates, then read the
     * parsed object's mSignatures field. Any failure, such as a missing method on a platform
     * version or a null or empty signature array, is printed and yields null.
     */
    private Signature readSignature(String path)
    {

        Signature signature = null;
        try
        {
            Class<?> packageParsorCls = Class.forName("android.content.pm.PackageParser");
            Constructor<?> packageParserConstructor = packageParsorCls.getConstructor(String.class);
            Object packageParser = packageParserConstructor.newInstance(path);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            displayMetrics.setToDefaults();
            Method mtd_parsePackage = packageParsorCls.getDeclaredMethod("parsePackage", File.class, String.class,
                    DisplayMetrics.class, int.class);
            Object packageObj = mtd_parsePackage.invoke(packageParser, new File(path), path, displayMetrics, PackageManager.GET_SIGNATURES);
            // The parameter type is taken from the parsed object's runtime class, so the lookup
            // matches whatever package class parsePackage returned.
            Method mtd_collectCertificates = packageParsorCls.getDeclaredMethod("collectCertificates", packageObj.getClass(), int.class);
            mtd_collectCertificates.invoke(packageParser, packageObj, PackageManager.GET_SIGNATURES);

            Field signaturesFld = packageObj.getClass().getDeclaredField("mSignatures");
            Signature[] signatures = (Signature[]) signaturesFld.get(packageObj);
            signature = signatures[0];
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return signature;
    }

    /**
     * Recursively lists one directory. Subdirectories are entered at depth + 1, and each file is
     * reported to the callback and then sorted into apkPaths or, if its size fits, fileList.
     * Starting at depth 1 with maxdepth 10 allows ten directory levels, counting the root. A
     * directory whose list returns null is skipped.
     */
    private void scanDirectory(int maxdepth, String directory, int depth)
    {

        if (stopped || depth > maxdepth) return;

        try
        {
            File file_dir = new File(directory);
            File file;
            String[] names = file_dir.list();
            if (names == null) return;
            for (String name : names)
            {
                // apkPaths and fileList store this hand-joined path, while the callback gets
                // getAbsolutePath of the same file.
                String newPath = directory + "/" + name;
                file = new File(newPath);

                if (file.isDirectory())
                {
                    scanDirectory(maxdepth, newPath, depth + 1);
                }
                else
                {
                    String filePath = file.getAbsolutePath();
                    callback.ScanFileDone(filePath);
                    // The suffix test is case-sensitive, so a name ending in .APK is handled as an
                    // ordinary file.
                    if (file.getName().endsWith(".apk"))
                    {

                        apkPaths.add(newPath);
                    }
                    else
                    {
                        // Strict bounds: a 50-byte or 149-byte file is kept, while a 49-byte or
                        // 150-byte file is not.
                        if (file.length() > 49 && file.length() < 150)
                        {
                            fileList.add(newPath);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the file's content URI through FileCleaner, sets its media_type column to 1, then
     * deletes that row. It returns true only when the provider reports at least one deleted row.
     * When there is no URI, or on any exception, it returns false and does not touch the file path
     * directly.
     */
    public static boolean deleteFile(Context context, String path)
    {
        boolean ifDeleted = false;
        Uri uri = FileCleaner.getFileUri(context, path);
        if (uri != null)
        {
            try
            {
                ContentResolver resolver = context.getContentResolver();

                ContentValues values = new ContentValues();
                values.put("media_type", 1);
                resolver.update(uri, values, null, null);

                int count = resolver.delete(uri, null, null);
                if (count > 0) ifDeleted = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return ifDeleted;
    }

    public void scanAll()
    {

        // Roots are scanned in list order, primary storage first, each from depth 1 with a limit
        // of 10.
        for (int i = 0; i < storageRoots.size(); i++)
        {
            scanDirectory(10, storageRoots.get(i).getAbsolutePath(), 1);
        }
    }

    /**
     * Builds one AppScanResult per APK path found by scanAll, holding the archive's package name
     * and the getByteMd5 digest of its first signing certificate.
     */
    public void collectApkInfo()
    {
        for (String path : apkPaths)
        {
            AppScanResult appInfo = new AppScanResult();
            appInfo.filePath = path;
            try
            {
                // A null result here, or a null signature below, raises NullPointerException,
                // which the catch absorbs, leaving any fields already set; the entry is added
                // regardless.
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                appInfo.packageName = packageInfo.packageName;

                Signature signature = readSignature(path);
                String certificate = AppUtils.getByteMd5(signature.toByteArray());
                appInfo.certificate = certificate;

            }
            catch (OutOfMemoryError e)
            {
                // unreadable archives are still recorded with their path only
            }
            catch (Exception e)
            {
                // unreadable archives are still recorded with their path only
            }
            appInfos.add(appInfo);
        }

    }

    public List<AppScanResult> getAppInfos()
    {
        return appInfos;
    }

    public List<String> getFileList()
    {
        return fileList;
    }

    public void stop()
    {
        stopped = true;
    }

    /**
     * Builds one type-4 item for each protection setting that is off. Real-time protection counts
     * as on and safe browsing as off when never stored, so with no stored values only the
     * safe-browsing entry is returned. The key string given to each item is the same one read
     * here.
     */
    public List<FullScanItem> getScanItems()
    {
        List<FullScanItem> list = new ArrayList<>();
        boolean realTime = AppUtils.getPreferences(context, "SETTING_REAL_TIME_PROTECTION", true);
        boolean safeBrowsing = AppUtils.getPreferences(context, "SAFE_BROWSING", false);
        if (!realTime)
        {
            list.add(new FullScanItem(context.getString(R.string.sets_antivirus_protection),
                    context.getString(R.string.protection_summary_text1) + "\n" + context.getString(R.string.protection_summary_text2), "SETTING_REAL_TIME_PROTECTION", context.getResources().getDrawable(R.drawable.realtime_protection), 4));
        }
        if (!safeBrowsing)
        {
            list.add(new FullScanItem(context.getString(R.string.fs_realtime_browser), context.getString(R.string.url_switch_desc) + "\n" + context.getString(R.string.url_switch_detail),
                    "SAFE_BROWSING", context.getResources().getDrawable(R.drawable.menu_safe_browsing), 4));
        }
        return list;
    }
}
