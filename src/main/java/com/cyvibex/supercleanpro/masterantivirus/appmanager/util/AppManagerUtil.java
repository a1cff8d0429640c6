/*
 * Builds app lists and starts installs, uninstalls and size queries. loadInstalledPackages reads
 * every installed package, turns its icon into bytes and stores it in appIconDatabase tagged as
 * system or user type. The get*Apps methods read those rows back and keep the result in a field.
 * The request*Sizes methods walk that stored list, so the matching getter must run first, and each
 * size arrives later through PackageSizeObserver to the proxy. findApkFiles separately scans
 * storage for .apk archives and parses each one into an AppInfo.
 */
package com.cyvibex.supercleanpro.masterantivirus.appmanager.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.BitmapUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.lib.FileCleaner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AppManagerUtil 
{
	/**
	 * Holds the last list returned by getUserApps, getCachedApps or getRecentApps, whichever ran
	 * most recently. requestUserAppSizes walks it; while it is still null the loop throws, the
	 * catch swallows the exception and the method returns false.
	 */
	private List<AppInfo> currentApps;
	private List<AppInfo> enabledSystemApps;
	private List<AppInfo> disabledSystemApps;
	private List<AppInfo> apkFiles;
	
	private List<String> disabledPackages = new ArrayList<String>();
	
	private Context context;
	private PackageManager packageManager;
	/**
	 * Only the two-argument constructor sets this, and PackageSizeObserver calls it for every
	 * result, so size requests need an instance built with a proxy.
	 */
	private AppManagerProxy proxy;

	public static final String APPMANAGER_SYSTEM_TYPE = "APPMANAGER_SYSTEM_TYPE";
	public static final String APPMANAGER_USER_TYPE = "APPMANAGER_USER_TYPE";
	
	public AppManagerUtil(Context context)
	{
		this.context = context;
		packageManager = this.context.getPackageManager();
	}
	
	public AppManagerUtil(Context context,AppManagerProxy proxy)
	{
		this.context = context;
		packageManager = this.context.getPackageManager();
		this.proxy = proxy;
	}
	
	public void reload()
	{
		// The table is recreated before loadInstalledPackages refills it from the device.
		DatabaseManager.getInstance().appIconDatabase.recreateTable();		
		loadInstalledPackages();	
	}
	
	public boolean addPackage(String packageName)
	{
		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			// Throws NameNotFoundException for a package that is not installed, which the outer
			// catch turns into a false return.
			AppInfo appInfo = new AppInfo(packageName, packageManager.getApplicationLabel(packageInfo.applicationInfo).toString(), packageInfo.lastUpdateTime, packageInfo.versionName);

			try
			{
				// An icon whose conversion runs out of memory is replaced by the bundled
				// ic_default drawable, so the package is still stored.
				appInfo.setIconBytes(BitmapUtils.drawableToByteArray(packageManager.getApplicationIcon(packageInfo.applicationInfo)));
			}
			catch (OutOfMemoryError e)
			{
				appInfo.setIconBytes(BitmapUtils.drawableToByteArray(context.getResources().getDrawable(R.drawable.ic_default)));
			}
			
			// Only system apps that have never been updated count as system type. An app with both
			// FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP set goes to the user type, as does any app
			// without FLAG_SYSTEM.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
			{
				DatabaseManager.getInstance().appIconDatabase.addAppIcon(appInfo, APPMANAGER_SYSTEM_TYPE);				
			}
			else
			{
				DatabaseManager.getInstance().appIconDatabase.addAppIcon(appInfo, APPMANAGER_USER_TYPE);
			}
			
			return true;
		}
		catch (Exception e)
		{
			
		}
		
		return false;
	}
	
	public void loadInstalledPackages()
	{
		try 
		{
			List<PackageInfo> allPackages = packageManager.getInstalledPackages(0);
			
			// The try wraps the whole loop, so an exception on any one package ends the loop and
			// the remaining packages are not saved.
			for(PackageInfo packageInfo : allPackages)
			{
				AppInfo appInfo = new AppInfo(packageInfo.packageName, packageManager.getApplicationLabel(packageInfo.applicationInfo).toString(), packageInfo.lastUpdateTime, packageInfo.versionName);
	
				try
				{
					appInfo.setIconBytes(BitmapUtils.drawableToByteArray(packageManager.getApplicationIcon(packageInfo.applicationInfo)));
				}
				catch (OutOfMemoryError e)
				{
					appInfo.setIconBytes(BitmapUtils.drawableToByteArray(context.getResources().getDrawable(R.drawable.ic_default)));
				}
				
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
				{
					DatabaseManager.getInstance().appIconDatabase.saveAppIcon(appInfo, APPMANAGER_SYSTEM_TYPE);
				}
				else
				{
					DatabaseManager.getInstance().appIconDatabase.saveAppIcon(appInfo, APPMANAGER_USER_TYPE);
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public boolean removePackage(String packageName)
	{
		try 
		{
			DatabaseManager.getInstance().appIconDatabase.removeAppIcon(packageName);
			
			return true;
		} 
		catch (Exception e) 
		{
			
		}
		
		return false;
	}
	
	public static void InstallApp(Context context, List<String> files, int requestCode)
	{
		try
		{
			for (String filePath : files)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
				((Activity)context).startActivityForResult(intent, requestCode);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void DeleteFile(Context context, String filePath)
	{
		try
		{
			File file = new File(filePath);
			FileCleaner.DelFile(context, file);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		
	/**
	 * Starts one system uninstall prompt per package, built from a package: URI and the shared
	 * requestCode. As with InstallApp, the context must be an Activity.
	 */
	public static void uninstallApp(Context context, List<String> packages, int requestCode)
	{
		try
		{
			for (String packageName : packages)
			{
				Uri packageUri = Uri.parse("package:" + packageName);
				
				Intent intent = new Intent(Intent.ACTION_DELETE);
				intent.setData(packageUri);
				((Activity)context).startActivityForResult(intent, requestCode);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public List<AppInfo> getUserApps()
	{
		currentApps = DatabaseManager.getInstance().appIconDatabase.getAppIconsByType(APPMANAGER_USER_TYPE);	
		
		return currentApps;
	}
	
	public List<AppInfo> getCachedApps()
	{
		currentApps = DatabaseManager.getInstance().boostDatabase.getUserTypeApps();	
		
		return currentApps;
	}
	
	public List<AppInfo> getRecentApps()
	{
		currentApps = DatabaseManager.getInstance().paymentDatabase.getUserTypeApps();
		
		return currentApps;
	}
	
	public List<AppInfo> getEnabledSystemApps()
	{

		// The list is cleared first because loadDisabledPackages only appends, so names from
		// earlier calls would otherwise pile up. If pm fails, the list stays empty and every
		// system app counts as enabled.
		disabledPackages = new ArrayList<String>();
		
		try 
		{
			loadDisabledPackages();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		enabledSystemApps = new ArrayList<AppInfo>();
		
		List<AppInfo> systemApps = DatabaseManager.getInstance().appIconDatabase.getAppIconsByType(APPMANAGER_SYSTEM_TYPE);
		
		for (AppInfo app : systemApps)
		{
			if (!disabledPackages.contains(app.getPackageName()))
			{
				enabledSystemApps.add(app);
			}
		}	
		
		return enabledSystemApps;
	}
	
	public List<AppInfo> getDisabledSystemApps()
	{
		disabledPackages = new ArrayList<String>();
		
		try 
		{
			loadDisabledPackages();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		disabledSystemApps = new ArrayList<AppInfo>();
		
		List<AppInfo> systemApps = DatabaseManager.getInstance().appIconDatabase.getAppIconsByType(APPMANAGER_SYSTEM_TYPE);
		
		for (AppInfo app : systemApps)
		{
			if (disabledPackages.contains(app.getPackageName()))
			{
				Logger.e(app.getPackageName());
				disabledSystemApps.add(app);
			}
		}
		
		return disabledSystemApps;
	}
	
	public boolean requestUserAppSizes()
	{
		try
		{
			for(AppInfo info : currentApps)
		    {
		    	requestPackageSize(info.getPackageName());
		    }	

			return true;
		}
		catch (Exception e)
		{
			
		}
		
		return false;
	}
	
	public boolean requestEnabledSystemSizes()
	{
		try
		{
			// enabledSystemApps is only set by getEnabledSystemApps, which must be called first.
			// Sizes arrive later through the proxy, so true only means the requests were sent.
			for(AppInfo info : enabledSystemApps)
		    {
		    	requestPackageSize(info.getPackageName());
		    }	

			return true;
		}
		catch (Exception e)
		{
			
		}
		
		return false;
	}
	
	public boolean requestDisabledSystemSizes()
	{
		try
		{
			for(AppInfo info : disabledSystemApps)
		    {
		    	requestPackageSize(info.getPackageName());
		    }	

			return true;
		}
		catch (Exception e)
		{
			
		}
		
		return false;
	}
	
	public List<AppInfo> findApkFiles()
	{
		List<File> paths = new ArrayList<File>();
	    apkFiles = new ArrayList<AppInfo>();
		
	    try
		{
	        paths.add(Environment.getExternalStorageDirectory());
	               
	        // If SECONDARY_STORAGE is unset, getenv returns null and new File(null) throws
	        // NullPointerException. The catch absorbs it, so only primary external storage is
	        // scanned.
	        String secondStorage = System.getenv("SECONDARY_STORAGE");
	        paths.add(new File(secondStorage));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		for(int i = 0; i < paths.size(); ++i)
		{
			// Each root starts at depth 1 with a limit of 10. A folder at depth 10 is still
			// listed, but its subfolders are called with depth 11 and return without listing.
			scanDirectory(10, paths.get(i).getAbsolutePath(), 1);
		}

		return apkFiles;
	}
	
	private AppInfo parseApkFile(Context context, File apkFile) 
	{
		// appInfo stays null unless the try is entered, and is reset to null on any exception, so
		// a partly filled app is discarded.
		AppInfo appInfo = null;
		AppInfo app = new AppInfo();

		if (apkFile != null)
		{
			app.setSize(apkFile.length());
			app.setFilePath(apkFile.getAbsolutePath());

			try 
			{
				appInfo = app;
				PackageManager pm = context.getPackageManager();
			
				// Returns null for an archive it cannot parse. Then no package name is set, and
				// the empty-name check below makes the method return null.
				PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFile.getCanonicalPath(), PackageManager.GET_ACTIVITIES);
				
				if (packageInfo != null) 
				{
					ApplicationInfo applicationInfo = packageInfo.applicationInfo;
					/* fix ApplicationInfo dir */
					applicationInfo.sourceDir = apkFile.getCanonicalPath();
					// Both paths point at the archive so that loadLabel and loadIcon can read its
					// resources.
					applicationInfo.publicSourceDir = apkFile.getCanonicalPath();
					
					app.setAppName(applicationInfo.loadLabel(pm).toString());
					app.setPackageName(applicationInfo.packageName);
					app.setVersionName(packageInfo.versionName);
					
					try 
					{
						app.setIcon(applicationInfo.loadIcon(pm));
					} 
					catch (OutOfMemoryError e) 
					{
						app.setIcon(context.getResources().getDrawable(R.drawable.ic_default));
					}
					
					try
					{
						// Marks the app installed only when a package of the same name is on the
						// device with an equal versionName; TextUtils.equals also treats two nulls
						// as equal. A different version, or NameNotFoundException, gives false.
						PackageInfo installInfo =  pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
					
						if (TextUtils.equals(installInfo.versionName, app.getVersionName()))
							app.setInstalled(true);
						else
							app.setInstalled(false);
						
					}
					catch (PackageManager.NameNotFoundException e)
					{
						app.setInstalled(false);
					}
				}
			} 
			catch (Exception e) 
			{
				appInfo = null;
			}
		}
		
		if(appInfo != null && TextUtils.isEmpty(appInfo.getPackageName()))
		{
			appInfo = null;
		}
				
		return appInfo;
	}
	
	private void scanDirectory(int depth, String path, int iCurrentDepth)
	{
		if(iCurrentDepth <= depth)
		{
			try
			{
				File baseDir = new File(path);
				String[] fileNames = baseDir.list();
				
			    if(fileNames != null)
			    {
			    	AppInfo apkInfo;
			        
			    	for(int i = 0; i < fileNames.length; ++i)
			        {
			            File file = new File(path + "/" + fileNames[i]);
			            
			            if (file.isDirectory())
			            {
			            	scanDirectory(depth, path + "/" + fileNames[i], iCurrentDepth + 1);
			            }
			            else
			            {
			            	if (file.getName().endsWith(".apk"))
			            	{
				            	apkInfo = parseApkFile(context, file);

				            	if(apkInfo != null)
				            	{
				            		// The cap is checked before adding. At 50 entries the next APK
				            		// is added, making 51, and any later APK makes this return, so
				            		// the list never exceeds 51. The return leaves only the
				            		// current folder; sibling folders higher up are still walked.
				            		if (apkFiles.size() > 50)
				            			return;
				            		
				            		apkFiles.add(apkInfo);
				            	}
			            	}
			            }
			        }
			    }
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void requestPackageSize(String packageName) 
	{
		try 
		{		
			// getPackageSizeInfo is a hidden PackageManager method, so it is found by reflection,
			// and its result comes asynchronously to the observer.
			Method method = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
			
			method.invoke(packageManager, packageName, new PackageSizeObserver());
			
		} 
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalAccessException e) 
		{
			e.printStackTrace();
		} 
		catch (InvocationTargetException e) 
		{
			e.printStackTrace();
		}
	}

	private class PackageSizeObserver extends IPackageStatsObserver.Stub
	{
		@Override
		public void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException 
		{
			long totalSize = 0;
			// The total is cache plus data plus code: 1,000 + 4,000 + 20,000 = 25,000, passed to
			// the proxy with the package name.
			totalSize = stats.cacheSize + stats.dataSize + stats.codeSize;
			
			proxy.getAppSize(stats.packageName, totalSize);
		}
		
	}
	
	private void loadDisabledPackages() throws IOException
	{
		Process process = null;
		Reader reader = null;
		BufferedReader bufferedReader = null;
		
		try
		{
			process = Runtime.getRuntime().exec("pm list packages -d");
			
			if (process != null)
			{
				reader =	new InputStreamReader(process.getInputStream());
				bufferedReader =	new BufferedReader(reader);
				
				String line;
				String packageName;
				
				while ((line = bufferedReader.readLine()) != null)
				{	
					Logger.e(line);
					// strip the leading "package:" prefix
					packageName = line.substring(8);
					// The prefix is 8 characters, so "package:com.example" becomes "com.example".
					disabledPackages.add(packageName);
				}
				
				// On normal completion the process is destroyed and both readers are closed here.
				// On IOException the catch does the same cleanup, and because close can throw
				// there, the method still declares IOException.
				process.destroy();
				reader.close();
				bufferedReader.close();
			}
		}
		catch (IOException e)
		{
			if (process != null)
			{
				process.destroy();
			}
			
			if (reader != null)
			{
				reader.close();
			}
			
			if (bufferedReader != null)
			{
				bufferedReader.close();
			}
			
			e.printStackTrace();
		}
	}
	
}
