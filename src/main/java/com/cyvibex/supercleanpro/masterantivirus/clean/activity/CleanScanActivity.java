/*
 * Finds app cache data, lists it by size and deletes the cache directories when the user taps
 * clean. onCreate calls queryPackages, which resets state and registers each installed package in
 * junkItemMap. Before Android 6.0 it asks the system for each package's cache size by reflection,
 * and the answers arrive in mStatsObserver. From 6.0 on it starts sdcardScanner on a thread to
 * size Android/data/<package>/cache directories. Both paths post list updates to the main handler
 * and count down pendingCount until scanDone is set, which a 30 ms poll picks up to call
 * showResult.
 */
package com.cyvibex.supercleanpro.masterantivirus.clean.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.CleanResultActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.zig.ActivityHook;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CleanScanActivity extends BaseActivity
{
    /**
     * One row of the result list: a package's name, label, icon and measured cache size in bytes.
     * size is volatile because the binder callback and the scanner thread write it while the main
     * thread reads it.
     */
    static class JunkItem
    {
        String packageName;
        String label;
        Drawable icon;
        volatile long size;

        @Override
        public boolean equals(Object o)
        {
            return (o instanceof JunkItem) && packageName.equals(((JunkItem) o).packageName);
        }

        /**
         * Hashes on the name length only; this stays consistent with equals, since equal package
         * names always have equal lengths, but many different names share a bucket.
         */
        @Override
        public int hashCode()
        {
            return packageName.length();
        }
    }

    /**
     * 12 * 1024 = 12288 bytes; in the size-callback path a package is listed only if its cache is
     * strictly larger than this. The directory scanner does not apply it.
     */
    private final long minCacheSize = 12 * 1024;
    private PackageManager packageManager = null;
    private TextView scanProgressText = null;
    private TextView junkSizeText = null;
    private Button cleanButton = null;
    private ScrollView scrollView = null;
    private ListView listView = null;
    private long availableStorage = 0;
    private Handler handler = new Handler();
    private long animDuration = 300;
    /**
     * Every installed package from queryPackages, keyed by package name; the size callback and the
     * directory scanner look entries up here by name.
     */
    private ConcurrentMap<String, JunkItem> junkItemMap = new ConcurrentHashMap<>();
    /**
     * The rows shown by the adapter, kept in descending size order by the insertion loops. A
     * copy-on-write list lets the adapter read while other code inserts or removes.
     */
    private CopyOnWriteArrayList<JunkItem> junkItems = new CopyOnWriteArrayList<>();
    /**
     * cleanStopped halts deletion and the remove animation; cleanFinished is set by cleanTask once
     * deletion returns and lets animateRemove clear all remaining rows at once.
     */
    private volatile boolean cleanStopped = false;
    private volatile boolean cleanFinished = false;
    private volatile boolean cancelled = false;
    /**
     * scanDone ends the polling loop in onCreate and triggers showResult; sdcardScanDone marks
     * that the directory walk has returned, so the last posted update may set scanDone.
     */
    private volatile boolean scanDone = false;
    private volatile boolean sdcardScanDone = false;

    /**
     * Name of the last file measured, shown by the polling loop as progress text.
     */
    private volatile String currentPath = "";

    /**
     * Number of size results still to be applied on the main thread; whichever path brings it to
     * zero sets scanDone.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * totalSize is the sum shown to the user and later passed on as freed storage; sdcardSize is
     * the directory-walk part of it, shown as its own row in showResult.
     */
    private AtomicLong totalSize = new AtomicLong(0);
    private AtomicLong sdcardSize = new AtomicLong(0);

    private LayoutInflater inflater = null;
    private BaseAdapter adapter = new BaseAdapter()
    {
        public int getCount()
        {
            return junkItems.size();
        }

        public Object getItem(int position)
        {
            return junkItems.get(position);
        }

        public long getItemId(int position)
        {
            return 0;
        }

        // Inflates a row only when no recycled view is given, caching the three child views in a
        // ViewHolder tag so later calls skip findViewById.
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.item_junk, null);
                ViewHolder holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
                holder.label = (TextView) convertView.findViewById(R.id.text_label);
                holder.size = (TextView) convertView.findViewById(R.id.text_junk_size);
                convertView.setTag(holder);
            }
            JunkItem pItem = junkItems.get(position);
            if (pItem != null)
            {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                holder.icon.setBackground(pItem.icon);
                holder.label.setText(pItem.label);
                holder.size.setText(ConvertUtils.makeSizeToString(pItem.size));
            }
            return convertView;
        }

        class ViewHolder
        {
            public ImageView icon;
            public TextView label;
            public TextView size;
        }
    };

    /**
     * Runs on the main thread from onCreate before the polling loop starts, and clears the list
     * the adapter shows.
     */
    private void queryPackages()
    {
        // init vars
        totalSize.set(0);
        sdcardSize.set(0);
        currentPath = "";
        sdcardScanDone = false;
        scanDone = false;
        junkItems.clear();
        junkItemMap.clear();

        packageManager = this.getPackageManager();
        // GET_UNINSTALLED_PACKAGES also returns packages removed but with data kept, so they get
        // entries too.
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        Method getPackageSizeInfo = null;
        try
        {
            // getPackageSizeInfo is a hidden PackageManager method, so it is looked up by name; if
            // the lookup fails the variable stays null and each invoke below throws and is counted
            // down.
            getPackageSizeInfo = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        }
        catch (Exception e)
        {
            Logger.e("chenwwang", "", e);
        }
        // One pending count per package, plus one for this loop that is counted down after it, so
        // answers that come during the loop cannot end the scan early. A package whose size query
        // throws, including when the reflective lookup failed and the method is null, is counted
        // down at once.
        pendingCount.set(packages.size() + 1);
        for (ApplicationInfo pInfo : packages)
        {
            try
            {
                JunkItem junkItem = new JunkItem();
                junkItem.packageName = pInfo.packageName;
                junkItemMap.put(junkItem.packageName, junkItem);
                // Size queries are made only before Android 6.0; from 6.0 on the entry is only
                // registered for the directory scanner to find.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    getPackageSizeInfo.invoke(packageManager, pInfo.packageName, mStatsObserver);
                }
            }
            catch (Exception e)
            {
                pendingCount.decrementAndGet();
                Logger.e("chenwwang", "", e);
            }
        }
        // Drops the loop's own extra count; this reaches zero here only if every package already
        // answered or failed.
        if (pendingCount.decrementAndGet() == 0)
        {
            scanDone = true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // On 6.0 and above no callbacks were requested, so the count restarts at zero and is
            // raised only by sdcardScanner for each cache row it posts.
            pendingCount.set(0);
            new Thread(sdcardScanner).start();
        }
    }

    private IPackageStatsObserver.Stub mStatsObserver = new IPackageStatsObserver.Stub()
    {
        // Runs on a binder thread; the size is stored there, but list and text changes are posted
        // to the main handler, where the pending count is also decremented so scanDone is set only
        // after the last update is applied.
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException
        {
            if (!cancelled)
            {
                final JunkItem junkItem = junkItemMap.get(stats.packageName);
                junkItem.size = stats.cacheSize;

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Sizes of 12288 bytes or less are neither listed nor added to the total,
                        // but still count down below.
                        if (junkItem.size > minCacheSize)
                        {
                            // 按size由大到小排序
                            int position = 0;
                            // Finds the first row with a smaller size; equal sizes go after
                            // existing ones. For sizes [50, 30, 30] a new 30 lands at index 3 and
                            // a new 40 at index 1.
                            while (position < junkItems.size() && junkItem.size <= junkItems.get(position).size)
                            {
                                position++;
                            }

                            totalSize.addAndGet(junkItem.size);
                            loadAppInfo(junkItem);
                            junkItems.add(position, junkItem);
                            adapter.notifyDataSetChanged();
                            junkSizeText.setText(ConvertUtils.makeSizeToString(totalSize.get()));
                            scanProgressText.setText(getResources().getString(R.string.clean_scanning) + " " + junkItem.packageName);
                        }

                        if (pendingCount.decrementAndGet() == 0)
                        {
                            scanDone = true;
                        }
                    }
                });
            }
        }
    };

    /**
     * Fills label and icon from the package manager; if the package is not found both stay null.
     * An icon that fails to load, including running out of memory, is replaced by the default
     * drawable.
     */
    private void loadAppInfo(JunkItem junkItem)
    {
        ApplicationInfo pInfo = null;
        try
        {
            pInfo = packageManager.getApplicationInfo(junkItem.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.e("antivirus", "", e);
        }
        if (pInfo != null)
        {
            junkItem.label = packageManager.getApplicationLabel(pInfo).toString();
            try
            {
                junkItem.icon = packageManager.getApplicationIcon(pInfo);
            }
            catch (OutOfMemoryError | Exception e)
            {
                junkItem.icon = getResources().getDrawable(R.drawable.ic_default);
            }
        }
    }

    /**
     * Runs on its own thread from 6.0 on. base holds the Android/data path prefix and is set
     * before any directory is measured, so measureDir can cut a package name out of a path.
     */
    private Runnable sdcardScanner = new Runnable()
    {
        private String base = "";

        private void scanAndroidDataDirs()
        {
            File sdcardDir = Environment.getExternalStorageDirectory();
            if (sdcardDir != null)
            {
                base = sdcardDir.getPath() + "/Android/data/";
                File androidDataDir = new File(base);
                if (androidDataDir.exists() && androidDataDir.isDirectory())
                {
                    if (androidDataDir.list() != null)
                    {
                        for (String child : androidDataDir.list())
                        {
                            scanDirForCache(new File(androidDataDir.getAbsolutePath() + "/" + child));
                        }
                    }
                }
            }
        }

        // Looks only one level into a package folder and measures each child whose name ends in
        // "cache".
        public void scanDirForCache(File file)
        {
            if (file.isDirectory())
            {
                String[] children = file.list();
                if (children != null && children.length > 0)
                {
                    for (String child : children)
                    {
                        if (child.endsWith("cache"))
                        {
                            measureDir(new File(file.getAbsolutePath() + "/" + child));
                        }
                    }
                }
            }
        }

        // Returns the bytes under file: the sum of its children plus its own length. Each visited
        // entry's length is also added straight to sdcardSize and the shared total, so the poll
        // can show a running figure.
        public long measureDir(File file)
        {
            long totalSize = 0;
            if (!cancelled)
            {
                sdcardSize.addAndGet(file.length());
                CleanScanActivity.this.totalSize.addAndGet(file.length());
                if (file.isDirectory())
                {
                    String[] children = file.list();
                    if (children != null && children.length > 0)
                    {
                        for (String child : children)
                        {
                            totalSize += measureDir(new File(file.getAbsolutePath() + "/" + child));
                        }
                    }
                }
                else
                {
                    currentPath = file.getName();
                }
                // Only on Android 6.0 and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    String path = file.getPath();
                    // Cuts the base prefix and the last six characters, "/cache", from the path:
                    // base + "com.example.app/cache" gives "com.example.app", which is then looked
                    // up; names that do not leave a package name find no entry.
                    if (path.startsWith(base) && path.endsWith("cache") && base.length() <= path.length() - 6)
                    {
                        path = path.substring(base.length(), path.length() - 6);
                        final JunkItem junkItem = junkItemMap.get(path);
                        // A matched cache with a non-zero size becomes a row; pendingCount is
                        // raised before the post so the count cannot reach zero while this update
                        // is still queued.
                        if (junkItem != null && totalSize != 0)
                        {
                            // The row's size is the children total at this point; the directory's
                            // own length is added to the return value only afterwards.
                            junkItem.size = totalSize;
                            pendingCount.incrementAndGet();

                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // 按size由大到小排序
                                    int position = 0;
                                    while (position < junkItems.size() && junkItem.size <= junkItems.get(position).size)
                                    {
                                        position++;
                                    }

                                    loadAppInfo(junkItem);
                                    junkItems.add(position, junkItem);
                                    adapter.notifyDataSetChanged();
                                    junkSizeText.setText(ConvertUtils.makeSizeToString(CleanScanActivity.this.totalSize.get()));
                                    scanProgressText.setText(getResources().getString(R.string.clean_scanning) + " " + junkItem.packageName);

                                    // Both checks are needed: the count can hit zero between posts
                                    // while the walk is still running, and run() below covers the
                                    // case where the last post ran before sdcardScanDone was set.
                                    if (pendingCount.decrementAndGet() == 0 && sdcardScanDone)
                                    {
                                        scanDone = true;
                                    }
                                }
                            });
                        }
                    }
                }
                totalSize += file.length();
            }
            return totalSize;
        }

        @Override
        public void run()
        {
            scanAndroidDataDirs();

            sdcardScanDone = true;
            // If no posts are pending when the walk ends, scanDone is set here; otherwise the last
            // posted update sets it.
            if (pendingCount.get() == 0)
            {
                scanDone = true;
            }
        }
    };

    /**
     * Called from the polling loop once scanDone is set.
     */
    private void showResult()
    {
        // With nothing found it goes straight to the result screen with 0 freed bytes.
        if (totalSize.get() == 0)
        {
            Intent intent = new Intent(this, CleanResultActivity.class);
            intent.putExtra(AppConstants.INTENT_FREED_STORAGE, 0l);
            intent.putExtra(AppConstants.RESULT_CLEAN, AppConstants.RESULT_JUNK_CLEAN);
            this.startActivity(intent);
            this.finish();
        }

        scanProgressText.setText(getResources().getString(R.string.clean_scanning_finished));
        // Only on Android 6.0 and above
        if (sdcardSize.get() != 0)
        {
            // Adds a summary row at the top holding the bytes counted by the directory walk; it
            // has no package name.
            JunkItem junkItem = new JunkItem();
            junkItem.label = "Sdcard Junks";
            junkItem.icon = getResources().getDrawable(R.drawable.ic_system);
            junkItem.size = sdcardSize.get();
            junkItems.add(0, junkItem);
            adapter.notifyDataSetChanged();
        }

        cleanButton.setVisibility(View.VISIBLE);
    }

    /**
     * On a worker thread, deletes every child ending in "cache" of each folder in Android/data,
     * then sets cleanFinished for animateRemove.
     */
    Runnable cleanTask = new Runnable()
    {
        // Deletes children before the entry itself, since a directory can only be removed once
        // empty; a failed delete is logged and the walk goes on. It checks cleanStopped on each
        // entry, so a back press ends it part way.
        private void deleteRecursive(File fileOrDirectory)
        {
            if (!cleanStopped)
            {
                if (fileOrDirectory.isDirectory())
                {
                    String[] children = fileOrDirectory.list();
                    if (children != null)
                    {
                        for (String child : children)
                        {
                            deleteRecursive(new File(fileOrDirectory.getAbsolutePath() + "/" + child));
                        }
                    }
                }

                boolean ret = fileOrDirectory.delete();
                if (!ret)
                {
                    Logger.e("CleanScanActivity", "delete file false");
                }
            }
        }

        private void deleteCacheRoots(File fileOrDirectory)
        {
            if (fileOrDirectory.isDirectory())
            {
                String[] children = fileOrDirectory.list();
                if (children != null)
                {
                    for (String child : children)
                    {
                        deleteCacheDirs(new File(fileOrDirectory.getAbsolutePath() + "/" + child));
                    }
                }
            }
        }

        private void deleteCacheDirs(File fileOrDirectory)
        {
            if (fileOrDirectory.isDirectory())
            {
                String[] children = fileOrDirectory.list();
                if (children != null)
                {
                    for (String child : children)
                    {
                        if (child.endsWith("cache"))
                        {
                            deleteRecursive(new File(fileOrDirectory.getAbsolutePath() + "/" + child));
                        }
                    }
                }
            }
        }

        @Override
        public void run()
        {
            File sdcardDir = Environment.getExternalStorageDirectory();
            if (sdcardDir != null)
            {
                File root = new File(sdcardDir.getPath() + "/Android/data/");
                deleteCacheRoots(root);
            }

            cleanFinished = true;
        }
    };

    /**
     * Calls the hidden freeStorageAndNotify by reflection, asking the system to free up to
     * Long.MAX_VALUE bytes, that is as much cache as it can; the observer ignores the result and
     * any failure is only logged.
     */
    private void freeStorage()
    {
        try
        {
            PackageManager pm = getPackageManager();
            Method method = PackageManager.class.getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
            method.invoke(pm, Long.MAX_VALUE, new IPackageDataObserver()
            {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {}

                @Override
                public IBinder asBinder()
                {
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            Logger.e("chenwwang", "", e);
        }
    }

    /**
     * Scrolls to the top, hides the button, starts the remove animation, before 6.0 asks the
     * system to free cache, and then starts cleanTask.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            availableStorage = AppUtils.getAvailableStorage();
            animDuration = 300;

            scrollView.fullScroll(ScrollView.FOCUS_UP);
            scrollView.setClickable(false);
            cleanButton.setVisibility(View.GONE);
            animateRemove();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                freeStorage();
            }

            // Both flags are reset here, before the thread starts, so a run after an earlier
            // stopped one can proceed and a back tap that comes before the thread runs still stops it.
            cleanFinished = false;
            cleanStopped = false;
            Thread cleanThread = new Thread(cleanTask);
            cleanThread.start();
        }
    };

    /**
     * Slides out one row per call, removes it after the delay and calls itself again until the
     * list is empty, then opens the result screen with totalSize as freed bytes. The duration
     * starts at 300 ms and drops by 20 per call to a floor of 100: 300, 280, ..., 120, 100.
     */
    private void animateRemove()
    {
        if (listView.getChildCount() > 0 && !cleanStopped)
        {
            int count = 1;
            // Once the duration has reached 100 and deletion has finished, all visible rows
            // animate together and the list is cleared, so the next delayed check finds it empty
            // and finishes.
            if (animDuration <= 100 && cleanFinished)
            {
                count = listView.getChildCount();
                junkItems.clear();
                adapter.notifyDataSetChanged();
            }

            for (int i = 0; i < count; i++)
            {
                View row = listView.getChildAt(i);
                Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
                animation.setDuration(animDuration);
                animation.setInterpolator(new AccelerateInterpolator());
                row.startAnimation(animation);
            }
            animDuration -= 20;
            animDuration = animDuration < 100 ? 100 : animDuration;

            // Waits 20 ms less than the new duration, so at the floor the next step comes after 80
            // ms. If the list view has no children, nothing is scheduled.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (junkItems.size() <= 0)
                    {
                        Intent intent = new Intent(CleanScanActivity.this, CleanResultActivity.class);
                        intent.putExtra(AppConstants.INTENT_FREED_STORAGE, totalSize.get());
                        intent.putExtra(AppConstants.RESULT_CLEAN, AppConstants.RESULT_JUNK_CLEAN);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        junkItems.remove(0);
                        adapter.notifyDataSetChanged();
                        animateRemove();
                    }
                }
            }, animDuration - 20);
        }
    }

    @Override
    public void onBackPressed()
    {
        // cancelled stops size callbacks, the directory walk and the scan's polling. cleanStopped
        // stops deletion and the remove animation. The on-screen back button comes here too.
        cancelled = true;
        cleanStopped = true;
        super.onBackPressed();
    }

    /**
     * The views are looked up before queryPackages runs, since the updates it leads to write to
     * junkSizeText and scanProgressText and refresh the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityHook.attach(this);
        setContentView(R.layout.activity_scan_clean);
        TextView title_text = (TextView) findViewById(R.id.text_title);
        title_text.setText(getResources().getString(R.string.title_junk_clean));
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.button_back);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        inflater = getLayoutInflater();
        listView = (ListView) findViewById(R.id.listview_junk);
        scanProgressText = (TextView) findViewById(R.id.text_scan_progress);
        junkSizeText = (TextView) findViewById(R.id.text_junk_size);
        cleanButton = (Button) findViewById(R.id.button_clean);
        scrollView = (ScrollView) findViewById(R.id.scrollView_list);
        cleanButton.setOnClickListener(clickListener);
        cleanButton.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        queryPackages();
        // Polls every 30 ms, refreshing the running total and current file name until scanDone is
        // set or the scan is cancelled.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (cancelled) return;
                adapter.notifyDataSetChanged();
                junkSizeText.setText(ConvertUtils.makeSizeToString(totalSize.get()));
                scanProgressText.setText(getResources().getString(R.string.clean_scanning_begin) + " " + currentPath);

                if (scanDone)
                {
                    showResult();
                }
                else
                {
                    handler.postDelayed(this, 30);
                }
            }
        }, 30);
    }
}
