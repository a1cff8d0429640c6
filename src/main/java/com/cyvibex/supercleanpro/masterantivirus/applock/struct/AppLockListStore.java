/*
 * Builds the app-lock list from the launcher activities the package manager reports. getAppList
 * calls getLauncherApps, which drops excluded packages and records each kept package name in
 * packageNames in the same order as its AppInfo list; that shared order lets recommended package
 * names from AppRecommendStore be mapped back to their AppInfo objects. Up to maxRecommend
 * recommended apps are moved to the front and locked, the rest follow unlocked with the default
 * type, and the first entry is typed "head". getRecommendCount reads state that getAppList sets,
 * so it must be called after it.
 */
package com.cyvibex.supercleanpro.masterantivirus.applock.struct;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.pelterel.library.applock.model.AppInfo;
import com.pelterel.library.applock.data.AppRecommendStore;
import com.cyvibex.supercleanpro.masterantivirus.R;

import java.util.ArrayList;
import java.util.List;

public class AppLockListStore {

    private Context context;
    /**
     * Caps how many recommendations getAppList moves to the front; with 8 matching
     * recommendations, only the first 5 in recommendation order are used.
     */
    private final int maxRecommend = 5;
    /**
     * Stays null until getAppList runs, and getRecommendCount dereferences it.
     */
    private ArrayList<AppInfo> recommendedApps = null;
    /**
     * Appended to in getLauncherApps in step with the returned list, so a position here is also a
     * position in that list.
     */
    private ArrayList<String> packageNames = new ArrayList<>();

    public AppLockListStore(Context context) {
        this.context = context;
    }

    /**
     * Collects the launcher apps, each marked unlocked with the default type.
     * @return all the launcher apps that are not excluded
     */
    private ArrayList<AppInfo> getLauncherApps() {
        ArrayList<String> excluded = getExcludedPackages();
        // Retrieve launcher apps
        Intent mainIntent = new Intent();
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager pm = context.getPackageManager();
        // Each launcher activity is its own ResolveInfo, so a package with two launcher activities
        // yields two entries.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(mainIntent, 0);
        int length = resolveInfoList.size();

        ArrayList<AppInfo> appInfoList = new ArrayList<>();
        String defaultType = getDefaultType();

        for(int i = 0; i < length; ++i) {
            ResolveInfo item = resolveInfoList.get(i);
            String packageName = item.activityInfo.packageName;
            // Excluded packages are skipped before anything is recorded, so they never reach
            // packageNames or the list.
            if(excluded.contains(packageName))
                continue;
            String label = item.loadLabel(pm).toString();
            AppInfo appInfo = new AppInfo();

            appInfo.setLabel(label);
            appInfo.setPackageName(packageName);
            appInfo.unlock();
            appInfo.setType(defaultType);
            // Adding the name and the AppInfo together keeps both lists index-aligned.
            packageNames.add(packageName);
            appInfoList.add(appInfo);
        }

        return appInfoList;
    }

    /**
     * Get the default text to use in the "type:" field
     * */
    private String getDefaultType() {
        return context.getResources().getString(R.string.applock_app_list_default_type);
    }

    /**
     * Packages left out of the lock list.
     * @return Packages to be excluded
     */
    private ArrayList<String> getExcludedPackages() {
        ArrayList<String> predefine = new ArrayList<>();
        // The running app's own package is always left out of its own lock list.
        predefine.add(context.getPackageName());
        predefine.add("com.google.android.googlequicksearchbox");
        return predefine;
    }



    /**
     *
     * Return the launcher apps as an ArrayList<AppInfo>, with up to
     * five recommended apps first and locked, and the first item typed "head".
     */
    public ArrayList<AppInfo> getAppList() {

        ArrayList<AppInfo> appInfos = new ArrayList<>();
        // read launcher apps from the package manager
        ArrayList<AppInfo> launcherApps = getLauncherApps();
        // initialize applist
        ArrayList<AppInfo> appList = new ArrayList<>();
        // appList starts as a copy of the references; recommended entries are removed from it,
        // while launcherApps keeps every entry so indices from packageNames stay valid.
        appList.addAll(launcherApps);

        // recommend

        recommendedApps = new ArrayList<>();
        int count = 0;

        AppRecommendStore recommendStore = new AppRecommendStore(context);
        ArrayList<String> recommends = recommendStore.getRecommendedPackages();

        // Recommendations are walked in order and the loop stops after maxRecommend matches; names
        // that are not kept launcher packages are skipped without counting.
        for(int i = 0; i < recommends.size() && count < maxRecommend; ++i ) {
            if(packageNames.contains(recommends.get(i))) {
                // indexOf returns the first occurrence, so for a package with several launcher
                // entries the first entry is the one moved.
                int idx = packageNames.indexOf(recommends.get(i));
                recommendedApps.add(launcherApps.get(idx));
                appList.remove(launcherApps.get(idx));
                ++count;
            }
        }

        int recommendedCount = recommendedApps.size();
        for(int i = 0; i < recommendedCount; ++i) {
            AppInfo item = recommendedApps.get(i);
            // Recommended entries lose the default type and start locked, unlike the remaining
            // entries, which stay unlocked from getLauncherApps.
            item.setType("");
            item.lock();
            appInfos.add(item);
        }

        int otherCount = appList.size();
        for(int i = 0; i < otherCount; ++i) {
            appInfos.add(appList.get(i));
        }

        // head type
        AppInfo head = appInfos.get(0);
        head.setType("head");
        return appInfos;
    }

    /**
     * Only usable after getAppList; before that recommendedApps is null.
     */
    public int getRecommendCount() {
        return recommendedApps.size();
    }
}
