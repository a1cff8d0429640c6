/*
 * Scans one newly added or changed app, named by a package-name extra, in a background worker.
 * Handling stops early for ignored packages, when real-time protection is off, or when the package
 * cannot be found. Otherwise it builds an AppScanResult from PackageManager data and asks the
 * hidden size API for the package size. The size arrives through PackageSizeObserver into the
 * shared packageSize field, which onHandleIntent polls and then stores. It then runs AIScanner,
 * queues the result for UploadService and saves it to the record database. It ends with a warning
 * dialog for a black result, or a notification for any other result.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AIScanner;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.AppShowActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.VirusDialogActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.receiver.PackageChangeReceiver;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppShowRecord;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.BitmapUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class ScanService extends IntentService {
    
	/**
	 * Extra key under which the flagged package name is passed to VirusDialogActivity.
	 */
	public static final String INTENT_RECORD_PACKAGENAME = "INTENT_RECORD_PACKAGENAME";
	public static final String INTENT_RECORD_VIRUS_NAME = "INTENT_RECORD_VIRUS_NAME";
	
	/**
	 * Written by PackageSizeObserver from the stats callback and polled by onHandleIntent; zero
	 * means no size is known yet for the package in hand. Volatile, as the callback comes on another
	 * thread.
	 */
	public volatile long packageSize = 0L;
	
	public ScanService() 
	{
		super("ScanService");
	}
	
	/**
	 * Returns without posting when the size is still zero, so a package whose size callback never
	 * arrived gets no notification. Otherwise it fills a custom layout with the icon, the label
	 * and the size text. Tapping the notification opens AppShowActivity with an AppShowRecord
	 * parcel of size, path and package name. Any exception while building or posting is printed
	 * and swallowed.
	 */
	private void showScanNotification(AppScanResult scanResult)
	{
		if (scanResult == null || packageSize == 0) {
			return;
		}
	
		String comment = String.format(getResources().getString(R.string.notification_use_detail), ConvertUtils.makeSizeToString(packageSize));
		try 
		{
			NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
			
			try {
				// If setting the status-bar drawable throws, the app's own launcher icon is used
				// instead.
				builder.setSmallIcon(R.drawable.icon_statusbar);
			} catch (Exception e) {
				builder.setSmallIcon(getApplicationInfo().icon);
			}
			
			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_app);
			contentView.setImageViewBitmap(R.id.notification_app_icon, BitmapUtils.drawableToBitmap(scanResult.icon));
			contentView.setTextViewText(R.id.notification_app_name, String.format(getResources().getString(R.string.notification_is_safe), scanResult.label));
			contentView.setTextViewText(R.id.notification_app_comment, comment);
			
			builder.setContent(contentView);
			
			Intent intent = new Intent(this, AppShowActivity.class);
			// SINGLE_TOP with CLEAR_TOP reuses an AppShowActivity already on the stack instead of
			// stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			AppShowRecord record = new AppShowRecord(packageSize, scanResult.filePath, scanResult.packageName);
			Bundle bundle = new Bundle();
			bundle.putParcelable("AppShowRecord", record);
			intent.putExtras(bundle);
            
            if (intent != null) {
                // The fixed request code 2 with FLAG_UPDATE_CURRENT makes every notification share
                // one pending intent, whose extras are replaced each time, so a tap opens the
                // latest record.
                builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 2, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            
            builder.setAutoCancel(true);
            
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed notification id means each new scan notification replaces the previous
            // one.
            notificationManager.notify(AppConstants.NOTIFICATION_SCAN_SERVICE, builder.build());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Asynchronous: the size comes later through PackageSizeObserver. Every failure is printed and
	 * leaves packageSize at zero, so the caller's wait runs its full length.
	 */
	private void requestPackageSize(String packageName)
	{
		if (packageName == null) {
			return;
		}
		
		try {
			PackageManager packageManager = getApplicationContext().getPackageManager();
			// getPackageSizeInfo is hidden, so it is called through reflection
			Method method = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
			method.invoke(packageManager, packageName, new PackageSizeObserver());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the IntentService worker thread, one intent at a time, so the instance field
	 * packageSize serves only one package at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
    {
		if (intent == null) {
			return;
		}
		
		String packageName = intent.getStringExtra(PackageChangeReceiver.INTENT_PACKAGE_NANE);
		if (packageName == null) {
			return;
		}
		
		if (DatabaseManager.getInstance().recordDatabase.existsIgnoredRecord(packageName)) {
			return;
		}
		
		// Real-time protection counts as on when the preference was never set.
		boolean enableProtection = AppUtils.getPreferences(this, AppConstants.SETTING_REAL_TIME_PROTECTION, true);
		if (!enableProtection) {
			return;
		}
		
		PackageManager packageManager = getPackageManager();
    	if (packageManager == null) {
    		return;
    	}
    	
    	ApplicationInfo applicationInfo = null;
    	try {
        	// A NameNotFoundException leaves applicationInfo null, which the next check turns into
        	// a return, as when the package is removed before the intent is handled.
        	applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e1) {
        	e1.printStackTrace();
        }
    	
    	if (applicationInfo == null || applicationInfo.dataDir == null) {
    		return;
    	}
    	
    	AppScanResult scanResult = new AppScanResult();
    	scanResult.packageName = applicationInfo.packageName;
    	scanResult.filePath = applicationInfo.sourceDir;
    	scanResult.label = packageManager.getApplicationLabel(applicationInfo).toString();
    	
    	try {
	    	// Any failure, including OutOfMemoryError, falls back to ic_default, so the later
	    	// bitmap conversion always has a drawable.
	    	scanResult.icon = packageManager.getApplicationIcon(applicationInfo);
	    } catch (OutOfMemoryError e) {
	    	scanResult.icon = getResources().getDrawable(R.drawable.ic_default);
	    } catch (Exception e) {
	    	scanResult.icon = getResources().getDrawable(R.drawable.ic_default);
	    }
    	
    	try {
			PackageInfo packageInfo = packageManager.getPackageInfo(scanResult.packageName, PackageManager.GET_SIGNATURES);
			if (packageInfo != null && packageInfo.signatures.length > 0) {
				// The certificate is the MD5 of the first signing certificate's bytes; it stays ""
				// when the package info has no signatures.
				scanResult.certificate = AppUtils.getByteMd5(packageInfo.signatures[0].toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Reset before the request so a size left from the previous package cannot end the wait
		// early.
		packageSize = 0L;
		requestPackageSize(scanResult.packageName);
		// Runs on the calling thread: waits up to ten seconds for the size callback
		new Thread(new Runnable(){
			@Override
			public void run() {
				// At most 100 checks 100 ms apart, about 10 s. The wait ends as soon as the
				// callback writes a positive size. An interrupt is printed and polling continues.
				for (int index = 0; index < 100; ++index) {
					if (packageSize > 0) {
						break;
					}
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).run();
		
		// The size is stored as a decimal string, inserted the first time and updated after that.
		// A zero size writes nothing.
		if (packageSize > 0) {
			String size = String.valueOf(packageSize);
			if (!DatabaseManager.getInstance().sizeDatabase.hasRecord(scanResult.packageName)) {
				DatabaseManager.getInstance().sizeDatabase.addSize(scanResult.packageName, size);
			} else {
				DatabaseManager.getInstance().sizeDatabase.updateSize(scanResult.packageName, size);
			}
		}
		
		List<AppScanResult> scanResultList = new LinkedList<AppScanResult>();
		scanResultList.add(scanResult);
		
		AIScanner scanner = new AIScanner(this, null);
		scanner.scan(scanResultList, 0, 100f);
			
		// uploadStatus still -1, the AppScanResult default, means the scan set no status. It is
		// then marked 2 and queued, and UploadService puts status 2 in the black column.
		if (scanResult.uploadStatus == -1) {
			scanResult.uploadStatus = 2;
			UploadService.uploadList.add(scanResult);
		}
		
		// Started after every scan; UploadService returns at once when the queue is empty.
		startService(new Intent(this, UploadService.class));
			
		// The icon is stored as bytes, and the record is inserted or updated by package name.
		scanResult.iconBytes = BitmapUtils.drawableToByteArray(scanResult.icon);
		if (!DatabaseManager.getInstance().recordDatabase.existsRecord(scanResult.packageName)) {
			DatabaseManager.getInstance().recordDatabase.addRecord(scanResult);
		} else {
			DatabaseManager.getInstance().recordDatabase.updateRecord(scanResult);
		}
    	
		// The type is compared ignoring case. NEW_TASK is needed to start an activity from a
		// service context. Every other type goes to the notification, which also needs a nonzero
		// size.
		if (scanResult.safeType.equalsIgnoreCase(AppScanResult.SAFE_TYPE_BLACK)) {
			Intent dlgIntent = new Intent(this, VirusDialogActivity.class);
			dlgIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			dlgIntent.putExtra(INTENT_RECORD_PACKAGENAME, scanResult.packageName);
			
			startActivity(dlgIntent);
		} else {
			showScanNotification(scanResult);	
		}
	}

	/**
	 * Binder callback that sums cache, external cache, code and data sizes into packageSize, e.g.
	 * 1 MB + 0 + 5 MB + 2 MB = 8 MB. A null stats object leaves the field unchanged.
	 */
	private class PackageSizeObserver extends IPackageStatsObserver.Stub
	{
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException 
		{
			if (pStats == null) {
				return;
			}
			
			try 
			{
				long cacheSize = pStats.cacheSize;
				long externalCacheSize = pStats.externalCacheSize;
				long codeSize = pStats.codeSize;
				long dataSize = pStats.dataSize;
				
				packageSize = (cacheSize + externalCacheSize + codeSize + dataSize);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
}
