/*
 * Scans external storage for items to clean and removes entries by deleting their MediaStore rows.
 * init must run first: it builds the storage roots (primary external storage, then the path in the
 * SECONDARY_STORAGE environment variable) and the names of installed packages. The three scan
 * methods walk those roots to a depth the caller gives, report visited paths and matches to the
 * CleanProxy callback, and end with the matching done call. DelFile and its helpers look up, or
 * create, the MediaStore row for each path and delete it; getDataSize formats byte counts for
 * display.
 */
package com.cyvibex.supercleanpro.masterantivirus.deepclean.lib;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FileCleaner {
    /**
     * Receives progress paths, matches and done signals from every scan.
     */
    private CleanProxy callback;
    /**
     * Filled by init: index 0 is primary external storage, index 1 the SECONDARY_STORAGE path;
     * scanLeftovers reads index 1 only.
     */
    private ArrayList<File> storageRoots;
    /**
     * Installed package names from init; a com.-prefixed directory whose name appears here is not
     * reported as leftover.
     */
    private List<String> packageNames = new ArrayList<>();
    private int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Paths of .jpg files found in thumbnail directories; it grows across scanPictures calls and
     * nothing in this class clears it.
     */
    private List<String> pictureFiles = new ArrayList<>();
    private List<PackageInfo> installedPackages;
    private Context context;

    public FileCleaner(Context c, CleanProxy callback) {
        this.callback = callback;
        this.context = c;
    }

    /**
     * Removes a file, or a directory tree depth first, by deleting each path's MediaStore row. The
     * return value reflects only the top-level path: child results are ignored, and a directory's
     * own row is deleted only if the directory still exists after its children. An exception
     * before that last deletion is printed and leaves false.
     */
    public static boolean DelFile(Context c, File file) {
        boolean flag = false;
        try {
            File target = new File(file.getPath());
            if (target.isFile()) {
                flag = deleteMediaRecord(c, target.getPath());
            } else {
                String[] names = target.list();
                // list() returns null for unreadable paths or non-directories; treating that as
                // empty lets the loop end without error.
                for (String name : names != null ? names : new String[0]) {
                    File child = new File(target.getAbsolutePath() + "/" + name);
                    if (child.isDirectory()) {
                        DelFile(c, child);
                    } else {
                        deleteMediaRecord(c, child.getPath());
                    }
                }
                if (target.exists()) {
                    flag = deleteMediaRecord(c, file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Depth-limited search for thumbnail directories. scanPictures starts at level 1, so with a
     * limit of 2 the root's children are checked at level 1 and its grandchildren at level 2,
     * while the call at level 3 returns at once.
     */
    private void findThumbnailDirs(int searchAsFolderLevel, File base, int currentLevel) {
        if (currentLevel > searchAsFolderLevel)
            return;
        try {
            File folder = new File(base.getPath());
            String[] names = folder.list();
            for (String name : names != null ? names : new String[0]) {
                File child = new File(folder.getAbsolutePath() + "/" + name);
                if (child.isDirectory()) {
                    // A .thumbnails directory is collected and not descended into; any other
                    // directory is searched one level deeper.
                    if (child.getName().endsWith(".thumbnails"))
                        collectPicFiles(child);
                    else
                        findThumbnailDirs(searchAsFolderLevel, child, currentLevel + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists only the direct entries of a thumbnail directory, with no recursion; every entry is
     * reported as progress, but only existing .jpg files are stored and reported as pictures.
     */
    private void collectPicFiles(File base) {
        try {
            File folder = new File(base.getPath());
            String[] names = folder.list();
            for (String name : names != null ? names : new String[0]) {
                File child = new File(folder.getAbsolutePath() + "/" + name);
                callback.FileNameCallBack(child.getAbsolutePath());
                if (child.getName().endsWith(".jpg")) {
                    if (child.exists()) {
                        pictureFiles.add(child.getPath());
                        callback.ScanPicCallBack(child);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * scanLeftovers starts this at level 0, so a limit of n lists directories down to n+1 levels
     * below the root. Each directory is reported as progress. One whose name starts with com. is
     * treated as a package folder and is not descended into, and it is reported for deletion only
     * when no installed package has that exact name.
     */
    private void findLeftoverPackageDirs(File base, int searchAsFolderLevel, int currentLevel) {
        if (currentLevel > searchAsFolderLevel)
            return;
        try {
            File folder = new File(base.getPath());
            String[] names = folder.list();
            for (String name : names != null ? names : new String[0]) {
                File child = new File(folder.getAbsolutePath() + "/" + name);
                if (child.isDirectory()) {
                    callback.FileNameCallBack(child.getAbsolutePath());
                    if (child.getName().startsWith("com.")) {
                        if (!packageNames.contains(child.getName()))
                            callback.ScanDelFileCallBack(child);
                    } else {
                        findLeftoverPackageDirs(child, searchAsFolderLevel, currentLevel + 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports files larger than sizeLimit bytes, descending into directories up to
     * searchInFolderLevel. With a suffix list, a file is checked against each suffix and reported
     * once per matching suffix, tagged with it; with null, every file is checked and tagged file.
     * The test is strict, so with sizeLimit 0 empty files are skipped, though matching files are
     * still reported as progress.
     */
    private void scanFilesIn(String[] fileTypes, long sizeLimit, int searchInFolderLevel, File base, int currentLevel) {
        if (currentLevel > searchInFolderLevel)
            return;
        try {
            File folder = new File(base.getPath());
            String[] names = folder.list();
            for (String name : names != null ? names : new String[0]) {
                File child = new File(folder.getAbsolutePath() + "/" + name);
                if (child.isDirectory()) {
                    scanFilesIn(fileTypes, sizeLimit, searchInFolderLevel, child, currentLevel + 1);
                } else {
                    if (fileTypes != null) {
                        for (String suffix : fileTypes) {
                            if (child.getName().endsWith("." + suffix)) {
                                if (child.exists()) {
                                    callback.FileNameCallBack(child.getAbsolutePath());
                                    if (child.length() > sizeLimit)
                                        callback.ScanFileCallBack(child, suffix);
                                }
                            }
                        }
                    } else {
                        if (child.exists()) {
                            callback.FileNameCallBack(child.getAbsolutePath());
                            if (child.length() > sizeLimit)
                                callback.ScanFileCallBack(child, "file");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves or creates the MediaStore row for path, sets its media_type column to 1, then
     * deletes the row. Returns true only when delete reports at least one row removed; a null URI
     * or any exception gives false.
     */
    private static boolean deleteMediaRecord(Context context, String path) {
        boolean result = false;
        Uri uri = getFileUri(context, path);
        if (uri != null) {
            try {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put("media_type", 1);
                // The update's row count is not checked; only the delete result decides the return
                // value.
                resolver.update(uri, values, null, null);
                int deleted = resolver.delete(uri, null, null);
                if (deleted > 0) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;

    }

    /**
     * A failure here is printed and keeps whatever roots were added so far, so storageRoots may
     * hold only the primary root.
     */
    private void initStorageRoots() {
        storageRoots = new ArrayList<File>();
        try {
            File file = Environment.getExternalStorageDirectory();
            storageRoots.add(file);
            final String storage = System.getenv("SECONDARY_STORAGE");
            File file2 = new File(storage);
            storageRoots.add(file2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the largest 1024-based unit the size stays below and prints two decimals. Example:
     * 1536 gives 1536 / 1024 = 1.5, printed as 1.50KB; 500 gives 500bytes with no decimals; 1024^4
     * bytes or more gives size: error.
     */
    public static String getDataSize(long size) {
        String value;
        DecimalFormat df = new DecimalFormat("####.00");
        if (size < 1024) {
            value = size + "bytes";
        } else if (size < 1024 * 1024) {
            float kbsize = (float) size / 1024f;
            value = df.format(kbsize) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            float mbsize = (float) (size / 1024f) / 1024f;
            value = df.format(mbsize) + "MB";
        } else if (size < 1024L * 1024 * 1024 * 1024) {
            float gbsize = (float) ((size / 1024f) / 1024f) / 1024f;
            value = df.format(gbsize) + "GB";
        } else {
            value = "size: error";
        }
        return value;
    }

    /**
     * Returns the MediaStore Files URI for the row whose _data equals path. When no row matches, a
     * row is inserted with that _data and its URI is returned. When the query returns no cursor,
     * or any throwable occurs, it returns null.
     */
    public static Uri getFileUri(Context context, String path) {
        Uri result = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            // With no resolver the method returns null at once, so callers such as
            // deleteMediaRecord skip the deletion.
            if (resolver == null) {
                return result;
            }
            Uri uri = MediaStore.Files.getContentUri("external");
            // Sorting by _id makes the first row the lowest id when several rows share this path.
            Cursor cursor = resolver.query(uri, new String[]{"_id", "_data"}, "_data = ? ", new String[]{path}, "_id");
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String dataPath = cursor.getString(cursor.getColumnIndex("_data"));
                        // If the stored path differs, result stays null; this branch never falls
                        // back to an insert.
                        if (dataPath.equals(path)) {
                            long id = cursor.getLong(cursor.getColumnIndex("_id"));
                            result = MediaStore.Files.getContentUri("external", id);
                        }
                    } else {
                        // With no existing row, inserting one with this _data yields a URI that
                        // callers can then delete.
                        ContentValues values = new ContentValues();
                        values.put("_data", path);
                        result = resolver.insert(MediaStore.Files.getContentUri("external"), values);
                    }
                } finally {
                    // Closed in finally so the cursor is released even when reading a column
                    // throws.
                    cursor.close();
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }

    /**
     * Must run before any scan. Adds each installed package's name, taken from its
     * applicationInfo, to packageNames; a second call rebuilds storageRoots but appends the names
     * again.
     */
    public void init() {
        initStorageRoots();
        installedPackages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < installedPackages.size(); i++) {
            PackageInfo packageInfo = installedPackages.get(i);
            ApplicationInfo appinfo = packageInfo.applicationInfo;
            this.packageNames.add(appinfo.packageName);
        }
    }

    /**
     * Walks only the secondary root from level 0. If that root is absent or the walk throws, the
     * error is printed and ScanDelDone still fires.
     */
    public void scanLeftovers(int number) {
        try {
            File secondRoot = storageRoots.get(1);
            findLeftoverPackageDirs(secondRoot, number, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.ScanDelDone();
    }

    /**
     * Each root is scanned from level 1, so a number of 1 covers only files directly inside each
     * root; ScanFileDone fires once after all roots.
     */
    public void scanFiles(String[] type, long minsize, int number) {
        for (int i = 0; i < storageRoots.size(); i++) {
            File root = storageRoots.get(i);
            scanFilesIn(type, minsize, number, root, 1);
        }
        callback.ScanFileDone();
    }

    /**
     * Uses the same level-1 start as scanFiles; ScanPicDone fires once after every root has been
     * searched.
     */
    public void scanPictures(int number) {
        for (int i = 0; i < storageRoots.size(); i++) {
            File root = storageRoots.get(i);
            findThumbnailDirs(number, root, 1);
        }
        callback.ScanPicDone();
    }
}
