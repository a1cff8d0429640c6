/*
 * Turns files found by a deep clean into CleanItem entries, choosing an icon and a localized
 * summary per file type. getFileSuffix classifies a name by its last four characters, and
 * getFileInfo switches on that class, handing APKs to getApkInfo, which parses the archive for its
 * label and icon and checks whether its package is installed. getThumbnailInfo and getResidualInfo
 * build fixed-style items for a stored thumbnail total and a leftover folder. APK icons are cached
 * per instance, so reusing one instance across a scan avoids reloading them.
 */
package com.cyvibex.supercleanpro.masterantivirus.deepclean.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.FileUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.struct.FileSuffix;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.struct.CleanItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The deep clean util class.
 */
public class DeepCleanUtil {

    /**
     * Supplies resources for getThumbnailInfo and getResidualInfo only; getFileInfo and getApkInfo
     * use the context passed to them.
     */
    private Context                       context   = null;

    /**
     * APK icons keyed by application label, filled by getApkInfo and never cleared in this class,
     * so two APKs with the same label share the first icon loaded.
     */
    private Map<String, Drawable>         iconCache = new HashMap<>();

    /**
     * The deep clean util constructor.
     * @param context The context.
     */
    public DeepCleanUtil(Context context) {
        this.context = context;
    }

    /**
     * @param fileName The file name.
     * @return The File suffix.
     */
    public static FileSuffix getFileSuffix(String fileName) {
        FileSuffix suffix = FileSuffix.FILE_SUFFIX_OTHER;

        if (fileName == null) {
            return suffix;
        }

        int len = fileName.length();
        if (len < 4) {
            return suffix;
        }
        // Only the last four characters count, so names shorter than four give OTHER. Example:
        // "Photo.PDF" has length 9, substring(5, 9) is ".PDF", lowercased to ".pdf" and mapped to
        // PDF; "report.docx" ends in "docx" and "img.jpeg" in "jpeg", so both give OTHER, as does
        // ".jpg", since only ".pic" means a picture.
        String subName = fileName.substring(len - 4, len);
        subName = subName.toLowerCase();
        if (subName.equals(".apk")) {
            suffix = FileSuffix.FILE_SUFFIX_APK;
        } else if (subName.equals(".pic")) {
            suffix = FileSuffix.FILE_SUFFIX_PIC;
        } else if (subName.equals(".log") || subName.equals(".tmp") ||
                subName.equals("temp")) {
            // The "temp" test has no leading dot, so any name ending in those four letters, such
            // as "filetemp", is classed with .log and .tmp.
            suffix = FileSuffix.FILE_SUFFIX_LOG;
        } else if (subName.equals(".mp3")) {
            suffix = FileSuffix.FILE_SUFFIX_MP3;
        } else if (subName.equals(".mp4")) {
            suffix = FileSuffix.FILE_SUFFIX_MP4;
        } else if (subName.equals(".doc")) {
            suffix = FileSuffix.FILE_SUFFIX_DOC;
        } else if (subName.equals(".ppt")) {
            suffix = FileSuffix.FILE_SUFFIX_PPT;
        } else if (subName.equals(".pdf")) {
            suffix = FileSuffix.FILE_SUFFIX_PDF;
        } else if (subName.equals(".zip") || subName.equals(".rar")) {
            suffix = FileSuffix.FILE_SUFFIX_ZIP;
        } else {
            suffix = FileSuffix.FILE_SUFFIX_OTHER;
        }

        return suffix;
    }

    /**
     * @param context The context used to read the stored thumbnail size.
     * @param category The clean item category.
     * @return The clean item.
     */
    public CleanItem getThumbnailInfo(Context context, int category) {
        // The total is read from preferences under DCLEAN_THUM_SIZE with 0 as the default; a
        // missing or non-positive value yields null, so callers get no thumbnail entry.
        long length = AppUtils.getPreferences(context, "DCLEAN_THUM_SIZE", 0L);
        if (length <= 0) {
            return null;
        }

        Drawable drawable = this.context.getResources().getDrawable(R.drawable.icon_image);
        String name = "Thumbnail";
        String summary = this.context.getResources().getString(R.string.dclean_thumbnail);

        return new CleanItem(drawable, name, summary, length, category);
    }	

    /**
     * @param context The application context.
     * @param file The file details.
     * @param category The clean item category.
     * @return The clean item.
     */
    public CleanItem getFileInfo(Context context, File file, int category) {
        if (file == null) {
            return null;
        }

        Drawable drawable;
        String name = file.getName();
        String summary = context.getResources().getString(R.string.dclean_type_unknown);
        long length = file.length();

        // Classifying the absolute path gives the same result as the name, because only the
        // trailing four characters are compared.
        FileSuffix suffix = getFileSuffix(file.getAbsolutePath());
        switch (suffix) {
        case FILE_SUFFIX_APK:
            // APKs skip the rest of this method; getApkInfo builds their whole item, including
            // name and icon.
            return getApkInfo(context, file, category);
        case FILE_SUFFIX_PIC:
            drawable = context.getResources().getDrawable(R.drawable.icon_image);
            summary = context.getResources().getString(R.string.dclean_type_image);
            break;
        case FILE_SUFFIX_LOG:
            drawable = context.getResources().getDrawable(R.drawable.icon_txt);
            summary = context.getResources().getString(R.string.dclean_type_text);	            
            break;
        case FILE_SUFFIX_MP3:
            drawable = context.getResources().getDrawable(R.drawable.icon_music);
            summary = context.getResources().getString(R.string.dclean_type_audio);
            break;
        case FILE_SUFFIX_MP4:
            drawable = context.getResources().getDrawable(R.drawable.icon_video);
            summary = context.getResources().getString(R.string.dclean_type_video);
            break;
        case FILE_SUFFIX_DOC:
            drawable = context.getResources().getDrawable(R.drawable.icon_doc);
            summary = context.getResources().getString(R.string.dclean_type_word);
            break;
        case FILE_SUFFIX_PPT:
            drawable = context.getResources().getDrawable(R.drawable.icon_ppt);
            summary = context.getResources().getString(R.string.dclean_type_ppt);
            break;
        case FILE_SUFFIX_PDF:
            drawable = context.getResources().getDrawable(R.drawable.icon_pdf);
            summary = context.getResources().getString(R.string.dclean_type_pdf);
            break;
        case FILE_SUFFIX_ZIP:
            drawable = context.getResources().getDrawable(R.drawable.icon_zip);
            summary = context.getResources().getString(R.string.dclean_type_zip);
            break;
        // Covers OTHER, plus THUM and FOLDER, which getFileSuffix never produces.
        default:
            drawable = context.getResources().getDrawable(R.drawable.icon_other_type);
            summary = context.getResources().getString(R.string.dclean_type_unknown);
            break;
        }

        return new CleanItem(drawable, name, summary, length, category);
    }    

    /**
     * @param context The application context.
     * @param file The file details.
     * @param category The clean item category.
     * @return The clean item.
     */
    public CleanItem getResidualInfo(Context context, File file, int category) {
        if (file == null) {
            return null;
        }

        Drawable drawable = this.context.getResources().getDrawable(R.drawable.icon_residual);
        String name = file.getName();
        String summary = this.context.getString(R.string.dclean_group_residue);
        // Unlike getFileInfo, the size comes from FileUtils.getFolderSize rather than
        // file.length(), and every item gets the same residue summary.
        long length = FileUtils.getFolderSize(file);

        return new CleanItem(drawable, name, summary, length, category);
    }    

    /**
     * @param context The application context.
     * @param file The file details.
     * @param category The clean item category.
     * @return The clean item.
     */
    public CleanItem getApkInfo(Context context, File file, int category) {
        if (file == null) {
            return null;
        }

        // These defaults are returned when the archive can't be parsed or a later step throws, so
        // a non-null file still yields an item.
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_default);
        String name = file.getName();
        String summary = context.getResources().getString(R.string.dclean_apk_file);
        long length = file.length();

        PackageInfo packageInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = context.getPackageManager();
            // A null result means the package manager could not read the file as a package, and
            // the generic APK item is returned.
            packageInfo = packageManager.getPackageArchiveInfo(
                    file.getCanonicalPath(), PackageManager.GET_ACTIVITIES);

            if (null == packageInfo) {
                return new CleanItem(drawable, name, summary, length, category);
            }

            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Pointing both source paths at the archive lets loadLabel and loadIcon read the label
            // and icon from the APK file itself.
            appInfo.sourceDir = file.getCanonicalPath();
            appInfo.publicSourceDir = file.getCanonicalPath();
            name = appInfo.loadLabel(packageManager).toString();
            // The lookup is by label, so a second APK with the same label reuses the first one's
            // icon without loading its own.
            if (name != null && iconCache.size() > 0 &&
                    iconCache.containsKey(name) && iconCache.get(name) != null) {
                drawable = iconCache.get(name);
            } else {
                try {
                    // If loading runs out of memory, the ic_default icon stays; if only the cache
                    // insert does, the loaded icon is used but not stored.
                    drawable = appInfo.loadIcon(packageManager);
                    try {
                        iconCache.put(name, drawable);
                    } catch (OutOfMemoryError e) {
                        // Caching the icon is optional.
                    }
                } catch (OutOfMemoryError e) {
                    // Keep the default icon.
                }
            }

            try {
                // The returned info is discarded; the call only tests whether the device knows the
                // archive's package name, and a NameNotFoundException switches the summary to not
                // installed.
                packageManager.getPackageInfo(appInfo.packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                summary = context.getResources().getString(R.string.am_apk_installed);
            } catch (PackageManager.NameNotFoundException e) {
                summary = context.getResources().getString(R.string.am_apk_not_installed);
            }
        } catch (Exception e) {
            // Do nothing.
        }

        // Any other exception, such as an IOException from getCanonicalPath, ends the try with
        // whatever name, icon and summary were set before it, so a partly filled item can be
        // returned.
        return new CleanItem(drawable, name, summary, length, category);
    }
}
