/*
 * Builds the list of launchable apps for the app-lock screen and orders it for display.
 * buildAppItems asks the package manager for every launcher activity and skips the excluded
 * packages. It marks each entry as locked or unlocked from LockAppShare and gives it a type
 * string: the recommend type for packages in AppRecommendStore's list, otherwise the default type.
 * getSortedApps then puts recommended apps first, then locked apps, then unlocked ones, and blanks
 * the type on all but the first item of each section, so the type acts as a section heading.
 */
package com.pelterel.library.applock.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.pelterel.library.R;
import com.pelterel.library.applock.model.AppInfo;
import com.pelterel.library.applock.config.LockAppShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppListStore
{
	private Context context;

	public AppListStore(Context context)
	{
		this.context = context;
	}

	/**
	 * Creates one AppInfo per resolved launcher activity, so a package with several launcher
	 * activities appears more than once in this list.
	 */
	private ArrayList<AppInfo> buildAppItems()
	{
		AppRecommendStore recommendStore = new AppRecommendStore(context);
		ArrayList<String> recommendAppPackages     = recommendStore.getRecommendedPackages();
		ArrayList<String> lockedAppPackages        = new LockAppShare(context).getLockedApps();
		ArrayList<String> excludeAppPackages       = getExcludedPackages();

		AppInfo app = null;
		String appPackage = null;
		String appLabel = null;
		
		Intent mainIntent = new Intent();
		mainIntent.setAction(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		final PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);
		final int resCount = resolveInfos.size();

		ArrayList<AppInfo> installedApps = new ArrayList<AppInfo>();
		String defaultType = getDefaultType();

		for (int i = 0; i < resCount; ++i)
		{
			ResolveInfo resolveInfo = resolveInfos.get(i);
			appPackage = resolveInfo.activityInfo.packageName;

			if (excludeAppPackages.contains(appPackage))
			{
				continue;
			}

			appLabel = resolveInfo.loadLabel(pm).toString();

			app = new AppInfo();
			app.setLabel(appLabel);
			app.setPackageName(appPackage);
			
			if (lockedAppPackages.contains(appPackage))
			{
				app.lock();
			}
			else
			{
				app.unlock();
			}

			// getSortedApps later relies on this type string to tell recommended apps apart from
			// the rest.
			if (recommendAppPackages.contains(appPackage))
			{
				app.setType(recommendStore.getRecommendType());
			}
			else
			{
				app.setType(defaultType);
			}

			installedApps.add(app);
		}

		return installedApps;
	}

	private String getDefaultType()
	{
		return context.getResources().getString(R.string.applock_app_list_default_type);
	}

	/**
	 * Return exclude apps packages
	 *
	 * @return ArrayList<String>
	 */
	private ArrayList<String> getExcludedPackages()
	{
		ArrayList<String> excludePackages = new ArrayList<String>();

		// Exclude current app
		excludePackages.add(context.getPackageName());
		// Exclude Google Now
		excludePackages.add("com.google.android.googlequicksearchbox");

		return excludePackages;
	}


	/**
	 * Return sorted app list
	 *
	 * @return ArrayList<AppInfo>
	 */
	public ArrayList<AppInfo> getSortedApps()
	{
		ArrayList<AppInfo> sortedApps = new ArrayList<AppInfo>();
		
		ArrayList<AppInfo> appList = buildAppItems();
		String defaultType = getDefaultType();

		String  appPackage  = null;
		String  appType     = null;
		boolean appIsLocked = false;

		// The map is keyed by package, so repeated launcher entries of one recommended package
		// collapse to the last one seen. The locked and unlocked lists keep duplicates.
		HashMap<String, AppInfo> recommendApps  = new HashMap<String, AppInfo>();
		ArrayList<AppInfo>       lockedApps     = new ArrayList<AppInfo>();
		ArrayList<AppInfo>       unlockedApps   = new ArrayList<AppInfo>();


		// 分析App首先按照推荐列表，其余应用按照加锁/非加锁排序
		int size = appList.size();

		for (int i = 0; i < size; ++i)
		{
			AppInfo appItem = appList.get(i);
			
			appPackage  = appItem.getPackageName();

			appType = appItem.getType();
			appIsLocked = appItem.isLocked();

			// An app counts as recommended only when its type differs from the default string. If
			// both string resources held the same text, every app would fall into the locked or
			// unlocked lists.
			if ( ! appType.equals(defaultType))
			{
				recommendApps.put(appPackage, appItem);
			}
			else
			{
				if (appIsLocked)
				{
					lockedApps.add(appItem);
				}
				else
				{
					unlockedApps.add(appItem);
				}
			}
		}

		// Walking the recommendation list rather than the map gives recommended apps a fixed
		// order. The store returns its shared static list, so this is the same list that
		// buildAppItems used.
		ArrayList<String> recommendAppPackages = new AppRecommendStore(context).getRecommendedPackages();

		int rsize = recommendAppPackages.size();
		int recommandIdx = 0;

		AppInfo item = null;
		String key = null;

		for (int i = 0; i < rsize; ++i)
		{
			key = recommendAppPackages.get(i);

			if (recommendApps.containsKey(key))
			{
				item = recommendApps.get(key);

				// Only the first recommended app keeps its type as a heading.
				if (recommandIdx > 0)
				{
					item.setType("");
				}
				++recommandIdx;

				sortedApps.add(item);
			}
		}

		size = lockedApps.size();

		for (int j = 0; j < size; ++j)
		{
			item = lockedApps.get(j);

			if (j > 0)
			{
				item.setType("");
			}

			sortedApps.add(item);
		}

		size = unlockedApps.size();

		for (int k = 0; k < size; ++k)
		{
			item = unlockedApps.get(k);

			// Locked and unlocked apps share one default-type heading: the first unlocked app
			// keeps it only when no app is locked. Example: recommended A and B, locked C,
			// unlocked D and E gives A (recommend type), B (""), C (default type), D (""), E ("").
			if (k > 0 || lockedApps.size() > 0)
			{
				item.setType("");
			}

			sortedApps.add(item);
		}
		
		return sortedApps;
	}
}
