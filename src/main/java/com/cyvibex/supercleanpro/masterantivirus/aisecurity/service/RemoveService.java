/*
 * Tracks app sizes and turns package removals into an uninstall summary. In "UNLOCK" mode it asks
 * the package manager, through reflection, for the sizes of all non-system packages, and stores
 * each total in the size database through an observer. In removal mode it marks a batch open in
 * preferences and waits until no removal has been stamped for five seconds. Meanwhile
 * PackageChangeReceiver adds further removals to the shared size and count. It then opens
 * UninstallDialogActivity with the total size and count. The public strings are preference and
 * extra keys shared with PackageChangeReceiver.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.UninstallDialogActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.receiver.PackageChangeReceiver;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class RemoveService extends IntentService {
	/**
	 * Time of the latest removal in milliseconds; both this service and PackageChangeReceiver
	 * write it to keep a batch open.
	 */
	public static String RemoveTimeA = "RemoveTimeA";
	/**
	 * True while a removal batch is waiting; PackageChangeReceiver only joins a removal to the
	 * batch when this is set and the last stamp is within a minute.
	 */
	public static String RemoveSwitch = "RemoveSwitch";
	/**
	 * Bytes of the packages joined to the batch, not counting the package that started it;
	 * RemoveCount counts those same joined packages.
	 */
	public static String RemoveSize = "RemoveSize";
	public static String RemoveCount = "RemoveCount";
	public static String REMOVE_TOTAL_SIZE = "REMOVE_TOTAL_SIZE";
	public static String REMOVE_TOTAL_COUNT = "REMOVE_TOTAL_COUNT";

	/**
	 * Set only in the UNLOCK branch, before fetchPackageSize reads it.
	 */
	private PackageManager packageManager;

	public RemoveService() {
		super("RemoveService");
	}

	// getPackageSizeInfo is hidden API, so it is called via reflection
	@SuppressLint("NewApi")
	private void fetchPackageSize(String packageName) {
		Method getPackageSizeInfo;
		try {
			getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
			// The call only passes the observer; the sizes arrive later through StatsObserver.
			getPackageSizeInfo.invoke(packageManager, packageName, new StatsObserver());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private class StatsObserver extends IPackageStatsObserver.Stub {

		@Override
		public void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException {
			if (stats != null) {
				try {
					// Sums cache, external cache, code and data bytes; for example, 1,000 + 0 +
					// 4,000,000 + 500,000 gives the string "4501000".
					String sizeText = String.valueOf(stats.cacheSize + stats.externalCacheSize + stats.codeSize
							+ stats.dataSize);
					// A zero total leaves any stored record as it was.
					if (Long.valueOf(sizeText) > 0) {
						if (!DatabaseManager.getInstance().sizeDatabase.hasRecord(stats.packageName)) {
							DatabaseManager.getInstance().sizeDatabase.addSize(stats.packageName, sizeText);
						} else {
							DatabaseManager.getInstance().sizeDatabase.updateSize(stats.packageName, sizeText);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// A start intent without extras or without this action string throws, and the outer
			// catch only logs it.
			if (intent.getExtras().getString(PackageChangeReceiver.INTENT_ACTION).equals("UNLOCK")) {
				packageManager = getPackageManager();
				List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
				for (PackageInfo packageInfo : packageInfos) {
					// Packages whose FLAG_SYSTEM bit is clear give 0 here and are measured.
					if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
						fetchPackageSize(packageInfo.packageName);
					}
				}
			} else if (intent.getExtras().getString(PackageChangeReceiver.INTENT_ACTION)
					.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				// Stamping the time and opening the switch before sleeping lets removals that
				// arrive during the wait join this batch.
				AppUtils.setPreferences(this, RemoveTimeA, System.currentTimeMillis());
				AppUtils.setPreferences(this, RemoveSwitch, true);
				String packageName = intent.getExtras().getString(PackageChangeReceiver.INTENT_PACKAGE_NANE);
				// Wait until no further package has been removed for five seconds
				Thread.sleep(5 * 1000);
				// For example, a removal joined 3 s into the first sleep is 2 s old when the
				// service wakes, which is under 5 s, so the service sleeps another five seconds
				// and checks again.
				long sinceLastRemoval = System.currentTimeMillis() - AppUtils.getPreferences(this, RemoveService.RemoveTimeA, 0L);
				while(sinceLastRemoval<5*1000){
					Logger.e("continue");
					Thread.sleep(5 * 1000);
					sinceLastRemoval = System.currentTimeMillis() - AppUtils.getPreferences(this, RemoveService.RemoveTimeA, 0L);
				}
				// Closing the switch makes later removals start a new RemoveService run instead of
				// joining this one.
				AppUtils.setPreferences(this, RemoveSwitch, false);
				int countRemove = AppUtils.getPreferences(this, RemoveService.RemoveCount, 0);
				if (countRemove > 0) {
					Intent dialogIntent = new Intent(this, UninstallDialogActivity.class);
					dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					// Adds the starting package's own size to the joined sizes; for example,
					// 7,000,000 joined plus 2,000,000 own gives 9,000,000 bytes. The count gains
					// one for the starting package, so two joined packages give 3.
					long totalSize = AppUtils.getPreferences(this, RemoveSize, 0L)
							+ Long.valueOf(DatabaseManager.getInstance().sizeDatabase.getSize(packageName));
					dialogIntent.putExtra(REMOVE_TOTAL_SIZE, "" + totalSize);
					countRemove += 1;
					dialogIntent.putExtra(REMOVE_TOTAL_COUNT, "" + countRemove);
					startActivity(dialogIntent);
				} else {
					// With no joined removals, the dialog appears only if the single package's
					// size was recorded; otherwise nothing is shown.
					if (DatabaseManager.getInstance().sizeDatabase.hasRecord(packageName)) {
						Intent dialogIntent = new Intent(this, UninstallDialogActivity.class);
						dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						
						dialogIntent.putExtra(REMOVE_TOTAL_SIZE, DatabaseManager.getInstance().sizeDatabase.getSize(packageName));
						dialogIntent.putExtra(REMOVE_TOTAL_COUNT, "1");
						startActivity(dialogIntent);
					}
				}
				// Only the starting package's record is removed here; PackageChangeReceiver
				// already removed the records of the packages it joined.
				DatabaseManager.getInstance().sizeDatabase.removeSize(packageName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
