/*
 * Runs a deep-clean scan on a worker thread and turns what it finds into a grouped list of junk
 * that the user can select. FileCleaner drives the scan and reports hits through the CleanProxy
 * callbacks implemented here. Each hit becomes a FileEntry in fileInfos, its size is added to
 * storageFreed, and the running total is shown on scanView. Picture hits are collected separately
 * and folded into one thumbnail summary entry when that phase ends. When ScanFileDone fires, the
 * UI thread either jumps to the result screen because nothing was found, or builds an expandable
 * list over a copy of the entries and hands that copy to scanView.
 */
package com.cyvibex.supercleanpro.masterantivirus.deepclean.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.CleanResultActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.FileUtils;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.adapter.DeepCleanExpandAdapter;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.lib.CleanProxy;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.lib.ExpandableGroupStateAdapter;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.lib.FloatingGroupExpandableListView;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.lib.FileCleaner;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.struct.DcleanInfoType;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.struct.FileEntry;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.struct.FileSuffix;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.util.DeepCleanUtil;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.view.DeepCleanScanView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class DeepCleanActivity extends BaseActivity implements CleanProxy {

    // Define UI widget
    private FloatingGroupExpandableListView listView = null;
    private DeepCleanScanView scanView = null;

    //Array containing data to be cleared
    private CopyOnWriteArrayList<FileEntry> fileInfos = new CopyOnWriteArrayList<FileEntry>();
    /**
     * Filled by ScanPicCallBack. It is not listed itself; it is handed to scanView when the result
     * appears.
     */
    private ArrayList<File> pictureFiles = new ArrayList<File>();
    /**
     * Byte total of pictureFiles. ScanPicDone stores it in preferences so that the thumbnail
     * summary entry can read it back.
     */
    private long pictureSize = 0;

    //store size of found junk data
    private AtomicLong storageFreed = new AtomicLong(0);

    //Object used to scanning data
    private FileCleaner fileCleaner = null;

    //Quantity scan APK file
    private AtomicLong apkCheckCount = new AtomicLong(0);

    /**
     * Runs the four scan phases one after another on the worker thread started by startScan.
     * FileCleaner reports each hit and the end of each phase through this activity's callbacks.
     * The numeric arguments are passed through as they stand.
     */
    private Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            fileCleaner.init();
            fileCleaner.scanPictures(5);
            fileCleaner.scanLeftovers(10);
            fileCleaner.scanFiles(
                    new String[]{"apk", "log", "tmp", "temp", "zip"},
                    50L,
                    10);
        }
    };

    // start scanning in background
    private void startScan() {
        // Clears the total and the list so a new scan starts from zero. apkCheckCount is reset at
        // the end of showScanResult instead.
        storageFreed.set(0);
        fileInfos.clear();
        new Thread(scanTask).start();
    }

    /**
     * Turns one scan hit into a FileEntry and adds its size to storageFreed. The boolean passed to
     * FileEntry is the entry's initial selected state, which the adapter shows as a check mark.
     * Every path ends by refreshing the junk-size label with the new total.
     */
    private void addFileInfo(File file, DcleanInfoType type) {
        long thumbSize;
        switch (type) {
            case DCLEAN_INFO_SUMMARY:
                //Enter data into thumbnails
                thumbSize = AppUtils.getPreferences(this,
                        "DCLEAN_THUM_SIZE",
                        0L);
                fileInfos.add(new FileEntry(null, FileSuffix.FILE_SUFFIX_THUM, true));
                storageFreed.addAndGet(thumbSize);
                break;

            // Residual folders reported by ScanDelFileCallBack count their whole folder size and
            // start unselected.
            case FILE_SUFFIX_FOLDER:
                fileInfos.add(new FileEntry(file, FileSuffix.FILE_SUFFIX_FOLDER, false));
                storageFreed.addAndGet(FileUtils.getFolderSize(file));
                break;

            case DCLEAN_INFO_FILE:
                // each file type updates the size display itself and returns
                FileSuffix fileSuffix = DeepCleanUtil.getFileSuffix(file.getAbsolutePath());
                switch (fileSuffix) {
                    case FILE_SUFFIX_APK:
                        // apkCheckCount counts every APK hit, so the 51st and later APKs are
                        // neither listed nor counted. The label is still refreshed for them.
                        if (apkCheckCount.addAndGet(1) <= 50) {
                            // APKs whose version matches the installed app start selected; all
                            // other APKs start unselected.
                            if (isInstalledVersion(file)) {
                                fileInfos.add(new FileEntry(file, fileSuffix, true));
                            } else {
                                fileInfos.add(new FileEntry(file, fileSuffix, false));
                            }
                            storageFreed.addAndGet(file.length());
                        }
                        scanView.showJunkSize(ConvertUtils.makeSizeToString(storageFreed.get()));
                        return;

                    case FILE_SUFFIX_LOG:
                        fileInfos.add(new FileEntry(file, fileSuffix, true));
                        storageFreed.addAndGet(file.length());
                        scanView.showJunkSize(ConvertUtils.makeSizeToString(storageFreed.get()));
                        return;

                    case FILE_SUFFIX_ZIP:
                        // Only archives larger than 10,485,760 bytes (10 MiB) are kept. For
                        // example, a 12 MiB zip is added unselected, while a 4 MiB zip only
                        // refreshes the label.
                        if (file.length() > 1024 * 1024 * 10) {
                            fileInfos.add(new FileEntry(file, fileSuffix, false));
                            storageFreed.addAndGet(file.length());
                        }
                        scanView.showJunkSize(ConvertUtils.makeSizeToString(storageFreed.get()));
                        return;
                    // Any other suffix is added unselected and counted at its file length.
                    default:
                        fileInfos.add(new FileEntry(file, fileSuffix, false));
                        storageFreed.addAndGet(file.length());
                        scanView.showJunkSize(ConvertUtils.makeSizeToString(storageFreed.get()));
                        return;
                }
            default:
                break;
        }
        scanView.showJunkSize(ConvertUtils.makeSizeToString(storageFreed.get()));
    }

    /**
     * Returns true only when the archive's package is installed with exactly the same versionCode.
     * An unparsable archive, a package that is not installed, or any exception yields false.
     */
    private boolean isInstalledVersion(File file) {
        PackageManager packageManager;
        try {
            if (file == null) return false;
            String apkPath = file.getCanonicalPath();

            packageManager = getPackageManager();
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkPath,
                    PackageManager.GET_ACTIVITIES);
            if (archiveInfo != null) {
                String packageName = archiveInfo.applicationInfo.packageName;
                int localVersion = archiveInfo.versionCode;

                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                    // For example, an archive with versionCode 12 gives true when the installed
                    // app is 12 and false when it is 13.
                    return localVersion == packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException notfound) {
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    private void showScanResult() {
        //If not found file
        if (storageFreed.get() == 0) {
            Intent intent = new Intent(this, CleanResultActivity.class);
            intent.putExtra(AppConstants.INTENT_FREED_STORAGE, 0L);
            intent.putExtra(AppConstants.RESULT_CLEAN, AppConstants.RESULT_DEEP_CLEAN);
            startActivity(intent);
            finish();
        }

        listView = (FloatingGroupExpandableListView) findViewById(R.id.listview_dclean_junk);
        listView.setGroupIndicator(null);
        // The order must match the adapter's group indices 0 to 3, because the adapter shows
        // groupTitles[i] for group i.
        String[] groupTitles = {
                getResources().getString(R.string.dclean_group_temp),
                getResources().getString(R.string.dclean_group_residue),
                getResources().getString(R.string.dclean_group_apk),
                getResources().getString(R.string.dclean_group_big_file)
        };
        // The adapter gets its own copy, and the category values it builds are indices into this
        // copy. Later writes to fileInfos therefore cannot shift them.
        CopyOnWriteArrayList<FileEntry> entries = new CopyOnWriteArrayList<FileEntry>();
        entries.addAll(fileInfos);
        DeepCleanExpandAdapter adapter = new DeepCleanExpandAdapter(
                entries,
                groupTitles,
                this, scanView);
        ExpandableGroupStateAdapter listAdapter = new ExpandableGroupStateAdapter(adapter);
        listView.setAdapter(listAdapter);

        // scanView receives the same list the adapter edits, so selection changes made in the list
        // reach it, together with the pictures and the cleaner.
        scanView.scheduleScanFinish(entries, pictureFiles,fileCleaner);
        // Reset here so that the next scan again accepts up to 50 APKs.
        apkCheckCount.set(0L);
    }

    @Override
    public void CacheCleanDone() {
    }

    @Override
    public void FileNameCallBack(String fileName) {
        // Shows the scanning label followed by the current file name.
        scanView.showScanning(getResources().getString(R.string.clean_scanning) + fileName);
    }

    @Override
    public void ScanCacheCallBack(String fileName, long spaceSize) {
    }

    @Override
    public void ScanDelDone() {
    }

    @Override
    public void ScanDelFileCallBack(File file) {
        // Called for residual folders found during the leftover phase.
        addFileInfo(file, DcleanInfoType.FILE_SUFFIX_FOLDER);
    }

    @Override
    public void ScanFileCallBack(File file, String typeSuffix) {
        // Called for any file matched by the extension scan. typeSuffix is not used.
        addFileInfo(file, DcleanInfoType.DCLEAN_INFO_FILE);
    }

    @Override
    public void ScanFileDone() {
        // Called on the scan thread; the result list is built on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showScanResult();
            }
        });
    }

    @Override
    public void ScanPicCallBack(File file) {
        // Pictures are only collected here; their total becomes a single summary entry in
        // ScanPicDone.
        this.pictureFiles.add(file);
        this.pictureSize += file.length();
    }

    @Override
    public void ScanPicDone() {
        // When there are no picture bytes, no summary entry is added, and the fourth group gets no
        // thumbnail row.
        if (this.pictureSize > 0) {
            AppUtils.setPreferences(this, "DCLEAN_THUM_SIZE", this.pictureSize);
            addFileInfo(null, DcleanInfoType.DCLEAN_INFO_SUMMARY);
        }
    }

    @Override
    public void SoftTotal(int n) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deepclean);
        TextView title = (TextView) findViewById(R.id.text_title);
        title.setText(getResources().getString(R.string.title_deep_clean));
        LinearLayout layout = (LinearLayout) findViewById(R.id.button_back);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scanView = (DeepCleanScanView) findViewById(R.id.deep_clean_scan);

        // scanView and fileCleaner must exist before startScan, because the scan task uses
        // fileCleaner and the callbacks write to scanView.
        fileCleaner = new FileCleaner(this, this);
        startScan();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
