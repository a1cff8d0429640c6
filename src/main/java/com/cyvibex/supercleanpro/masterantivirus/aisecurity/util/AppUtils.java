/*
 * Static helpers for the package manager, storage statistics, MD5 digests, shared preferences and
 * store links. Every preference getter and setter opens the same file, named after the app's
 * package, in multi-process mode, so a value written by one overload is read back by the matching
 * getter with the same key. launchApp falls back to openAppUrl when the package is not installed,
 * and openAppUrl tries the market scheme before the web store address. Most methods print
 * exceptions and return a default instead of throwing.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtils {
    /**
     * Reads the manifest of an APK file that is not installed and loads its icon. Returns null
     * when the archive cannot be parsed, when any exception occurs, or when loading the icon runs
     * out of memory.
     */
    public static Drawable getApkIcon(Context context, String filePath) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageArchiveInfo(filePath,
                    PackageManager.GET_ACTIVITIES);
            if (pInfo != null) {
                ApplicationInfo appInfo = pInfo.applicationInfo;
                // Points both source paths at the archive so that loadIcon reads the icon
                // resources from that file.
                appInfo.sourceDir = filePath;
                appInfo.publicSourceDir = filePath;
                try {
                    return appInfo.loadIcon(pm);
                } catch (OutOfMemoryError e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns this app's version name, or "1.0" when the name is null or empty. If the lookup
     * throws, the "1.0" default is kept and returned.
     */
    public static String getApkVersion(Context context) {

        String versionName = "1.0";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if(versionName == null || versionName.length() <= 0){
                return "1.0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Adds the free bytes on external storage, counted only when it is mounted, to the free bytes
     * on the system root partition. Each share is available blocks times block size, so 1000 free
     * blocks of 4096 bytes give 4,096,000 bytes.
     */
    public static long getAvailableStorage() {
        long freeSpace = 0;
        try {
            if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
                    .getExternalStorageState())) {
                File file = Environment.getExternalStorageDirectory();
                StatFs sfs = new StatFs(file.getPath());
                long sdSize = sfs.getBlockSize();
                long availCount = sfs.getAvailableBlocks();
                freeSpace = availCount * sdSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The root-partition query sits outside the try block, so an error here reaches the
        // caller, while an external-storage error only leaves that share at zero.
        File file = Environment.getRootDirectory();
        StatFs sfs = new StatFs(file.getPath());
        long mSize = sfs.getBlockSize();
        long mFreeSize = sfs.getAvailableBlocks();
        freeSpace += mFreeSize * mSize;

        return freeSpace;
    }

    /**
     * Returns the MD5 of the bytes as 32 uppercase hex characters through ConvertUtils.byteToHex.
     * Returns null only when the platform has no MD5 provider.
     */
    public static String getByteMd5(byte[] data) {

        String cks = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            byte[] md5 = md.digest();
            cks = ConvertUtils.byteToHex(md5);
            return cks;
        } catch (NoSuchAlgorithmException e) {
        }

        return cks;
    }

    /**
     * Streams the file through MD5 in chunks of up to 3 MB (3145728 bytes), so large files are
     * never held in memory whole. On any failure it closes the stream quietly and returns null.
     */
    public static String getFileMd5(String srcFile) {
        String md5 = null;
        InputStream in = null;
        try {
            byte[] buffer = new byte[3145728];
            in = new FileInputStream(srcFile);
            // Algorithm names are matched case-insensitively, so "md5" selects the same digest as
            // getByteMd5.
            MessageDigest md = java.security.MessageDigest.getInstance("md5");
            int numRead = 0;
            while ((numRead = in.read(buffer)) > 0) {
                md.update(buffer, 0, numRead);
            }
            in.close();
            md5 = ConvertUtils.byteToHex(md.digest());

        } catch (Exception e) {
            e.printStackTrace();
            IoUtils.closeQuietly(in);
            return null;
        }

        return md5;

    }

    /**
     * Encodes with the platform default charset before hashing, so for non-ASCII text the hex
     * result depends on that charset.
     */
    public static String getStringMd5(String str) {
        return getByteMd5(str.getBytes());
    }

    /**
     * Same sum as getAvailableStorage but with total block counts. There is no try block here, so
     * any storage error reaches the caller.
     */
    public static long getTotalStorage() {
        long totalSpace = 0;
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
                .getExternalStorageState())) {
            File file = Environment.getExternalStorageDirectory();

            StatFs sfs = new StatFs(file.getPath());
            long sdSize = sfs.getBlockSize();
            long maxCount = sfs.getBlockCount();
            totalSpace = maxCount * sdSize;
        }

        File file = Environment.getRootDirectory();
        StatFs sfs = new StatFs(file.getPath());
        long mSize = sfs.getBlockSize();
        long mMaxSize = sfs.getBlockCount();

        totalSpace += mMaxSize * mSize;

        return totalSpace;
    }

    /**
     * Unlike getApkVersion, falls back to "0" only when the lookup throws; a null version name is
     * returned as null.
     */
    public static String getVersionName(Context context) {

        String str = "0";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            str = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Reading a key through a different overload from the one that stored it throws
     * ClassCastException from SharedPreferences.
     */
    public static int getPreferences(Context context, String str, int defValue) {
        SharedPreferences shared = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS);
        return shared.getInt(str, defValue);
    }

    public static long getPreferences(Context context, String str, long defValue) {
        SharedPreferences shared = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS);
        return shared.getLong(str, defValue);
    }

    public static String getPreferences(Context context, String str, String defValue) {
        SharedPreferences shared = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS);
        return shared.getString(str, defValue);
    }

    public static boolean getPreferences(Context context, String str, boolean defValue) {
        SharedPreferences shared = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS);
        return shared.getBoolean(str, defValue);
    }

    /**
     * Does nothing for a null or blank name. getPackageInfo throws for a package that is not
     * installed, which sends the user to the store page instead. An installed package with no
     * launch intent opens nothing.
     */
    public static void launchApp(Context context, String package_name) {
        if (package_name != null && !package_name.trim().isEmpty()) {
            boolean installed = false;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(package_name, 0);
                installed = true;
            } catch (Exception e) {

            }
            if (installed) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(package_name);
                if (null != intent) {
                    context.startActivity(intent);
                }
            } else {
                openAppUrl(context, package_name);
            }
        }
    }

    /**
     * Tries the market URI first. If startActivity throws, for instance because no activity
     * handles that scheme, it retries with the web store address. A second failure is only
     * printed.
     */
    public static void openAppUrl(Context context, String package_name) {

        try {
            Uri uri = Uri.parse("market://details?id=" + package_name);

            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            context.startActivity(goToMarket);

        } catch (Exception e) {
            try {

                String url = "https://play.google.com/store/apps/details?id=" + package_name;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    }

    /**
     * Records IS_FIRST_RATE as true right after the store request, whether or not any activity
     * opened.
     */
    public static void rateApp(Context context) {
        openAppUrl(context, context.getPackageName());
        setPreferences(context, AppConstants.IS_FIRST_RATE, true);
    }

    /**
     * The setters use commit, which writes synchronously on the calling thread before returning.
     */
    public static void setPreferences(Context context, String str, int i) {
        SharedPreferences sh_pre = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sh_pre.edit();
        edit.putInt(str, i);
        edit.commit();
    }

    public static void setPreferences(Context context, String str, long i) {
        SharedPreferences sh_pre = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sh_pre.edit();
        edit.putLong(str, i);
        edit.commit();
    }

    public static void setPreferences(Context context, String str, String value) {
        SharedPreferences sh_pre = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sh_pre.edit();
        edit.putString(str, value);
        edit.commit();
    }

    public static void setPreferences(Context context, String str, boolean b) {
        SharedPreferences sh_pre = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sh_pre.edit();
        edit.putBoolean(str, b);
        edit.commit();
    }
}
