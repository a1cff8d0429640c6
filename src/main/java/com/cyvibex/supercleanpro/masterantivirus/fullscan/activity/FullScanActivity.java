/*
 * Runs a full device scan on two background threads and animates its progress on the main thread,
 * then shows what it found or moves to the safe screen. onCreate resets the shared state, then
 * starts fileScanTask and appScanTask, which add to the synchronized threatList, and the UI loops
 * pathAnimationTask and progressTask. The scanners report each scanned file through ScanFileDone,
 * which feeds scannedPaths and scannedFileCount for the path display. Once both done flags are set
 * and the progress counter reaches 100, progressTask calls showResults and then stopScans. The
 * stopped flag set in stopScans ends both UI loops and the per-file check loop.
 */
package com.cyvibex.supercleanpro.masterantivirus.fullscan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AIScanner;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.service.UploadService;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;
import com.cyvibex.supercleanpro.masterantivirus.browser.MonitorService;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.lib.FloatingGroupExpandableListView;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.lib.ExpandableGroupStateAdapter;
import com.cyvibex.supercleanpro.masterantivirus.fullscan.model.FullScanItem;
import com.cyvibex.supercleanpro.masterantivirus.fullscan.adapter.FullScanListAdapter;
import com.cyvibex.supercleanpro.masterantivirus.fullscan.util.FileScanner;
import com.cyvibex.supercleanpro.masterantivirus.scan.activity.IgnorelistActivity;
import com.cyvibex.supercleanpro.masterantivirus.scan.activity.ScanVirusProxy;
import com.cyvibex.supercleanpro.masterantivirus.scan.core.InstalledAppScanner;
import com.zig.AppHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FullScanActivity extends BaseActivity implements FullScanProxy,ScanVirusProxy {

    /**
     * Request code for the uninstall screen started in resolveItems; onActivityResult matches on
     * it.
     */
    public static final int RESULT_DELETE = 0x01;
    private Handler uiHandler;
    private Handler progressHandler;
    /**
     * Index into scannedPaths of the path now on screen; it also serves as the displayed file
     * count while scanning.
     */
    private int pathIndex;
    private int progress;
    /**
     * Milliseconds between progressTask ticks; it grows as progress passes 40, 70 and 90 while
     * scans run.
     */
    private int progressDelay;
    /**
     * How far pathIndex moves per path tick; progressTask raises it once both scans finish, so the
     * display catches up before progress reaches 100.
     */
    private int pathStep = 1;
    /**
     * Set only by stopScans; the file check loop and both UI loops test it to end early.
     */
    private boolean stopped = false;
    private boolean appScanDone = false;
    private boolean fileScanDone = false;
    private List<String> scannedPaths;
    private AtomicInteger scannedFileCount;

    private AIScanner apkScanner;
    private InstalledAppScanner appScanner;
    private FileScanner fileScanner;

    private FullScanListAdapter resultAdapter = null;

    private List<FullScanItem> threatList;
    private List<FullScanItem> otherList;

    private TextView progressText;
    private TextView fileCountText;
    private TextView filePathText;
    private RelativeLayout headerContainer;
    private ImageView ignoreListButton;
    private Button resolveButton;
    private FloatingGroupExpandableListView resultListView;

    /**
     * Cancels all three scanners and sets stopped; called on back press, on destroy, and after
     * results are shown.
     */
    private void stopScans() {
        appScanner.cancel();
        fileScanner.stop();
        apkScanner.cancel();

        stopped = true;
    }

    /**
     * Acts on every item in the list by its type and leaves the button visible again only if
     * items remain. An empty list shows a toast and then falls through to the remaining-count
     * check.
     */
    private void resolveItems(List<FullScanItem> list) {
        // The loop works on this copy rather than on the list it was given.
        List<FullScanItem> selectedItems = new ArrayList<FullScanItem>();
        selectedItems.addAll(list);
        if (selectedItems.size() == 0) {
            Toast toast = Toast.makeText(this, getResources().getString(R.string.dclean_toast_no_selected), Toast.LENGTH_SHORT);
            toast.show();
        }

        for (FullScanItem select : selectedItems) {
            switch (select.type) {
                case 1:
                    // installed app: ask the system to uninstall it
                    Uri uri = Uri.parse("package:" + select.packageName);
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(uri);
                    // The item is marked through notifyDelete before uninstall starts;
                    // onActivityResult later settles the adapter's pendingDelete list.
                    resultAdapter.notifyDelete(select);
                    startActivityForResult(intent, RESULT_DELETE);
                    break;
                // Type 2 is a file flagged by the package scan and type 3 is a matched test file;
                // both are removed from disk the same way.
                case 2:
                    FileScanner.deleteFile(this, select.filePath);
                    resultAdapter.notifyRecord(select);
                    break;
                case 3:
                    FileScanner.deleteFile(this, select.filePath);
                    resultAdapter.notifyRecord(select);
                    break;
                case 4:
                    // disabled protection setting: switch it on
                    AppUtils.setPreferences(this, select.filePath, true);
                    // The safe browsing setting also needs MonitorService running, so the service
                    // is started here.
                    if (select.filePath.equals("SAFE_BROWSING")) {
                        startService(new Intent(this, MonitorService.class));
                    }
                    resultAdapter.notifyRecord(select);
                    break;
                default:
                    break;
            }
        }

        // Once nothing is left in the adapter, the safe screen replaces this one.
        if (resultAdapter.getTotalCount() == 0) {
            startActivity(new Intent(this, FullScanSafeActivity.class));
            finish();
        } else {
            resolveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called once from progressTask when both scans are done: with any items it swaps the scanning
     * header for the result list, otherwise it opens the safe screen and finishes.
     */
    private void showResults() {
        if (threatList.size() + otherList.size() > 0) {
            final RelativeLayout layHead = (RelativeLayout) findViewById(R.id.fa_scan);
            layHead.setVisibility(View.INVISIBLE);
            FrameLayout resultLayout = (FrameLayout) findViewById(R.id.frame_fs);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_downtotop);
            resultLayout.startAnimation(anim);

            resultLayout.setVisibility(View.VISIBLE);
            ignoreListButton.setVisibility(View.VISIBLE);
            ((View) ignoreListButton.getParent()).setVisibility(View.VISIBLE); // with its word
            // The header gets the same color checkContain uses for a filled threat list, or its
            // other color when only other items exist.
            if (threatList.size() > 0)
                headerContainer.setBackgroundColor(Color.parseColor("#FFDA4453"));
            else
                headerContainer.setBackgroundColor(Color.parseColor("#FFFC9551"));

            resultListView = (FloatingGroupExpandableListView) findViewById(R.id.listview_full_scan);
            resultListView.setGroupIndicator(null);

            // The ExpandableGroupStateAdapter wraps the list adapter; every group is then expanded
            // so all items show at once.
            resultAdapter = new FullScanListAdapter(this, threatList, otherList, this);
            ExpandableGroupStateAdapter adapter = new ExpandableGroupStateAdapter(resultAdapter);
            resultListView.setAdapter(adapter);

            for (int i = 0; i < resultAdapter.getGroupCount(); ++i) {
                resultListView.expandGroup(i);
            }
        } else {
            startActivity(new Intent(this, FullScanSafeActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Scans are stopped before the activity finishes so the background threads and UI loops
        // end.
        stopScans();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //ui setting
        AppHelper.attach(this);
        setContentView(R.layout.activity_full_scan);
        TextView titleView = (TextView) findViewById(R.id.text_title);
        titleView.setText(getResources().getString(R.string.menu_full_sacn));
        LinearLayout backButton = (LinearLayout) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here goes through onDestroy, which stops the scans.
                FullScanActivity.this.finish();
            }
        });

        progressText = (TextView) findViewById(R.id.full_scan_progress);
        fileCountText = (TextView) findViewById(R.id.full_scan_file_count);
        filePathText = (TextView) findViewById(R.id.full_scan_file_path);
        ignoreListButton = (ImageView) findViewById(R.id.fs_white);
        headerContainer = (RelativeLayout) findViewById(R.id.full_scan_contain);
        resolveButton = (Button) findViewById(R.id.button_full_scan);
        ImageView sweepImage = (ImageView) findViewById(R.id.fs_imageView);
        ImageView reverseImage = (ImageView) findViewById(R.id.imageView2);

        // All scan state is reset here because the two threads and the two UI loops start below
        // and read it at once.
        // The file scan thread adds to it while the UI loops read and clear it.
        scannedPaths = Collections.synchronizedList(new ArrayList<String>());
        scannedFileCount = new AtomicInteger(0);
        uiHandler = new Handler();
        progressHandler = new Handler();
        pathIndex = 0;
        progress = 0;
        progressDelay = 1000;
        stopped = false;
        appScanDone = false;
        fileScanDone = false;

        // Both scan threads add to it.
        threatList = Collections.synchronizedList(new ArrayList<FullScanItem>());

        apkScanner = new AIScanner(this, null,this);
        appScanner = new InstalledAppScanner(this, this.getPackageManager(),this);
        fileScanner = new FileScanner(this, this.getPackageManager(),this);

        (new Thread(fileScanTask)).start();
        (new Thread(appScanTask)).start();

        // Both handlers are created here on the main thread, so the two loops run on the same
        // looper as the views.
        uiHandler.post(pathAnimationTask);
        progressHandler.post(progressTask);

        Animation fullscanAnim = AnimationUtils.loadAnimation(this, R.anim.row_fs);
        sweepImage.startAnimation(fullscanAnim);
        Animation fullscanAnimReverse = AnimationUtils.loadAnimation(this, R.anim.row_fs_reverse);
        reverseImage.startAnimation(fullscanAnimReverse);

        ignoreListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ignoreIntent = new Intent(FullScanActivity.this, IgnorelistActivity.class);
                startActivity(ignoreIntent);
            }
        });
        resolveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays hidden while items are resolved; resolveItems shows it again if
                // any remain.
                resolveButton.setVisibility(View.GONE);
                resolveItems(resultAdapter.getSelected());
            }
        });

    }

    /**
     * Scans storage, checks the packages it found, queues results for upload, then reads the first
     * line of each listed file to find test files.
     */
    Runnable fileScanTask = new Runnable() {
        @Override
        public void run() {
            fileScanner.scanAll();
            fileScanner.collectApkInfo();
            List<AppScanResult> apkList = fileScanner.getAppInfos();
            List<String> fileList = fileScanner.getFileList();
            Logger.e("jdoe","fun scan list size="+apkList.size());
            // The same list object is read again below, so fields set on its results during this
            // call show up in the upload and threat checks.
            apkScanner.scan(apkList,5.0f,95.0f);
            //上传
            for(AppScanResult item:apkList){
                // Only results still at uploadStatus -1 are queued, and they are set to 2 before
                // being added to UploadService.uploadList.
                if(item.uploadStatus == -1){
                    item.uploadStatus = 2;
                    UploadService.uploadList.add(item);
                }
                // Packages judged black become type 2 items, which resolveItems deletes from disk.
                if(item.safeType.equals("black")){
                    threatList.add(new FullScanItem(item,2));
                }
            }
            Intent intent = new Intent(FullScanActivity.this,UploadService.class);
            startService(intent);
            // scan virus
            for (String fileName : fileList) {
                // A stop ends the loop early and leaves fileScanDone unset; progressTask has
                // already ended by then, so no results are shown.
                if (stopped) return;
                File f = new File(fileName);
                try (InputStream is = new FileInputStream(f)) {
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(isr);
                    String line = br.readLine();
                    // An empty file gives a null first line and is skipped. Otherwise the line
                    // must start with the standard EICAR test-file string joined from two
                    // literals.
                    if (line != null) {
                        if (line.startsWith("X5O!P%@AP[4\\PZX54(P^)7CC)7}$"+"EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*")) {
                            threatList.add(new FullScanItem(f.getName(), "EICAR.TEST.NOT-A-VIRUS", fileName,
                                    getResources().getDrawable(R.drawable.virusfile), 3));
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // otherList is assigned before fileScanDone is set, so progressTask only reads it once
            // it exists.
            otherList = fileScanner.getScanItems();
            fileScanDone = true;
        }
    };

    /**
     * Scans installed apps, then turns stored black records into type 1 items, skipping any
     * package on the ignore list.
     */
    Runnable appScanTask = new Runnable() {
        @Override
        public void run() {
            appScanner.scanInstalledApps();


            // Records of packages no longer present are pruned first, so a removed app is not
            // listed.
            DatabaseManager.getInstance().recordDatabase.removeMissingRecords();
            List<AppScanResult> dangerApps;
            dangerApps = DatabaseManager.getInstance().recordDatabase.getRecordsBySafeType("black");

            for (AppScanResult appScanResult : dangerApps) {
                if (!DatabaseManager.getInstance().recordDatabase.existsIgnoredRecord(appScanResult.packageName)) {
                    threatList.add(new FullScanItem(appScanResult, 1));
                }
            }
            appScanDone = true;
        }
    };

    /**
     * Every 50 ms it shows one scanned path and uses pathIndex as the shown count. Once stopped,
     * it shows the real total and stops re-posting itself.
     */
    private Runnable pathAnimationTask = new Runnable() {
        @Override
        public void run() {
            if (stopped) {
                String content = String.format(getResources().getString(R.string.full_sacn_files), scannedFileCount.get());
                fileCountText.setText(content);
                scannedPaths.clear();
                return;
            }
            if (!scannedPaths.isEmpty()) {
                int size = scannedPaths.size();
                // pathIndex can pass the list end after a large pathStep; for example, with 50
                // paths and index 60 it is clamped to 49 and the task runs again at once.
                if (pathIndex >= size) {
                    pathIndex = size - 1;
                    uiHandler.postDelayed(pathAnimationTask, 0);
                    return;
                }

                filePathText.setText(scannedPaths.get(pathIndex));
                String content = String.format(getResources().getString(R.string.full_sacn_files), pathIndex);
                fileCountText.setText(content);

                // When the display has caught up with the files actually scanned, it waits 100 ms
                // without moving.
                if (pathIndex >= scannedFileCount.get()) {
                    uiHandler.postDelayed(pathAnimationTask, 100);
                    return;
                }
                pathIndex += pathStep;
            }

            uiHandler.postDelayed(pathAnimationTask, 50);
        }
    };

    /**
     * Advances the shown percentage by one per tick. While a scan runs the pace slows, and the
     * counter holds at 99; once both are done, the remaining steps are spread over about 10
     * seconds.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (stopped) return;

            // stopScans is called after showResults; its stopped flag ends this loop and makes the
            // path loop show the final count.
            if (appScanDone && fileScanDone && progress == 100) {
                scannedPaths.clear();
                showResults();
                stopScans();
                return;
            }

            // For example, if both scans finish at 60 percent, the delay is 10000 / 40 = 250 ms.
            // With 3600 files counted and pathIndex 1800, pathStep becomes 1800 / 180 = 10. The
            // recalculation repeats on each tick only while pathStep stays 1.
            if (appScanDone && fileScanDone && pathStep == 1) {
                progressDelay = 10000 / (100 - progress);
                pathStep = (scannedFileCount.get() - pathIndex) / 180;
            }
            if ((!appScanDone || !fileScanDone) && progress > 40)
                progressDelay = 2000;
            if ((!appScanDone || !fileScanDone) && progress > 70)
                progressDelay = 3000;
            if ((!appScanDone || !fileScanDone) && progress > 90)
                progressDelay = 5000;

            // At 99 with a scan still running, the task re-posts with no delay and does not
            // advance until both flags are set.
            if ((!appScanDone || !fileScanDone) && progress == 99) {
                uiHandler.postDelayed(progressTask, 0);
                return;
            }

            progress++;
            progressText.setText(String.valueOf(progress));

            progressHandler.postDelayed(progressTask, progressDelay);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the uninstall screen returns, pending items whose filePath still exists are
        // dropped from pendingDelete before removePendingDelete runs.
        if (requestCode == RESULT_DELETE) {
            List<FullScanItem> pendingDelete = new ArrayList<FullScanItem>();
            pendingDelete.addAll(resultAdapter.pendingDelete);
            for (FullScanItem item : pendingDelete) {
                File f = new File(item.filePath);
                if (f.exists())
                    resultAdapter.pendingDelete.remove(item);
            }
            resultAdapter.removePendingDelete();
        }

    }

    @Override
    protected void onDestroy() {
        stopScans();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resultAdapter exists only after showResults, so this refresh runs only once the result
        // list is showing, such as on return from the ignore list or the uninstall screen.
        if (resultAdapter != null) {
            DatabaseManager.getInstance().recordDatabase.removeMissingRecords();
            List<AppScanResult> dangerApps = DatabaseManager.getInstance().recordDatabase.getRecordsBySafeType("black");
            resultAdapter.addDangerItems(dangerApps);
        }
    }

    @Override
    public void checkButton(int mode) {
        // Mode 2 sets the resolve-all text and mode 0 the plain resolve text; any other value gets
        // the resolve-selected text.
        if (mode == 2) {
            resolveButton.setText(getString(R.string.full_scan_realtime_resolve_all));
        } else if (mode == 0) {
            resolveButton.setText(getString(R.string.full_scan_realtime_resolve));
        } else {
            resolveButton.setText(getString(R.string.full_scan_realtime_resolve_select));
        }
    }

    @Override
    public void ScanStart() {

    }

    @Override
    public void checkContain(boolean isFilled) {
        if (isFilled) {
            headerContainer.setBackgroundColor(Color.parseColor("#FFDA4453"));
        } else {
            headerContainer.setBackgroundColor(Color.parseColor("#FFFC9551"));
        }
    }

    /**
     * All groups are collapsed and then expanded again so the list lays out its current contents.
     */
    @Override
    public void groupExpand() {
        for (int i = 0; i < resultAdapter.getGroupCount(); ++i) {
            resultListView.collapseGroup(i);
        }
        for (int i = 0; i < resultAdapter.getGroupCount(); ++i) {
            resultListView.expandGroup(i);
        }
    }

    /**
     * Called once per scanned file, from scanner code rather than the main thread; it feeds the
     * synchronized path list and the atomic count read by the UI loops.
     */
    @Override
    public void ScanFileDone(String result) {
        scannedPaths.add(result);
        scannedFileCount.addAndGet(1);
    }

    @Override
    public void ScanAppDone() {

    }

    @Override
    public void LocalScanNum(int count) {

    }
}
