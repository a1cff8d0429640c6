/*
 * Scans the user-installed apps. For each non-system app that is not on the ignore list, it
 * collects the package name, path, label, icon and signing-certificate MD5 into an AppScanResult.
 * It hands that list to the AIScanner for rating. It then saves every result to the record
 * database, queues results with upload status -1 for upload, and starts the upload service.
 * Another thread may call cancel to stop early.
 */
package com.cyvibex.supercleanpro.masterantivirus.scan.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AIScanner;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.service.UploadService;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.BitmapUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.scan.activity.ScanVirusProxy;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class InstalledAppScanner
{
  private Context context;
  private boolean cancelled;
  private AIScanner scanner;
  private List<ApplicationInfo> installedApps = null;
  private PackageManager packageManager = null;
  /**
   * Rebuilt on each scan, holding every app that passed the filter, in the order the package
   * manager listed them.
   */
  public List<AppScanResult> results;
  /**
   * Set once collection ends to the number of collected apps, raised to 1 when none were found.
   */
  public int appCount;
  
  public InstalledAppScanner(Context context, PackageManager packageManager, ScanVirusProxy proxy)
  {
    this.context = context;
    this.packageManager = packageManager;
    scanner = new AIScanner(context, null, proxy);
    cancelled = false;
  }
  
  // Returns the number of apps rated "black", or 0 when cancelled
  public int scanInstalledApps()
  {
    int found = 0;
    // This flag also lists apps that were uninstalled while keeping their data.
    installedApps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
    results = new LinkedList<>();
    try
    {
      for (ApplicationInfo info : installedApps)
      {
        // A cancel here returns 0 before the AIScanner runs, leaving results only partly filled.
        if (cancelled) {
          return found;
        }
        // Only user apps that are not ignored
        if (!DatabaseManager.getInstance().recordDatabase.existsIgnoredRecord(info.packageName) && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
        {
          AppScanResult app = new AppScanResult();
          app.packageName = info.packageName;
          app.filePath = info.sourceDir;
          app.label = packageManager.getApplicationLabel(info).toString();
          try
          {
            app.icon = packageManager.getApplicationIcon(info);
          }
          catch (OutOfMemoryError error)
          {
            app.icon = context.getResources().getDrawable(R.drawable.ic_default);
          }
          catch (Exception exception)
          {
            app.icon = context.getResources().getDrawable(R.drawable.ic_default);
          }
          try
          {
            // Only the first signature is hashed; if the package vanished after listing, the
            // certificate stays unset and the app is still added.
            app.certificate = AppUtils.getByteMd5(packageManager.getPackageInfo(app.packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
          }
          catch (PackageManager.NameNotFoundException exception)
          {
            exception.printStackTrace();
          }
          results.add(app);
        }
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    appCount = results.size();
    if (appCount == 0) {
      appCount = 1;
    }
    scanner.scan(results, 5.0F, 95.0F);
    int blackCount = 0;
    Iterator<AppScanResult> iterator = results.iterator();
    while (iterator.hasNext())
    {
      AppScanResult result = iterator.next();
      // Results with upload status -1 are set to 2 and added to the shared UploadService list,
      // which the service is started to process at the end.
      if (result.uploadStatus == -1)
      {
        result.uploadStatus = 2;
        UploadService.uploadList.add(result);
      }
      Logger.e("Virus", "local: " + result.toString());
      // A cancel here returns 0 even if black apps were already counted, leaves the remaining
      // results unsaved and does not start the upload service.
      if (cancelled) {
        return found;
      }
      if (result.safeType.equals("black")) {
        blackCount += 1;
      }
      // The icon is turned into bytes just before saving, so the stored record carries it in that
      // form.
      result.iconBytes = BitmapUtils.drawableToByteArray(result.icon);
      // Insert-or-update by package name keeps a single record per package across repeated scans.
      if (!DatabaseManager.getInstance().recordDatabase.existsRecord(result.packageName)) {
        DatabaseManager.getInstance().recordDatabase.addRecord(result);
      } else {
        DatabaseManager.getInstance().recordDatabase.updateRecord(result);
      }
    }
    Intent intent = new Intent(context, UploadService.class);
    context.startService(intent);
    found = blackCount;
    return found;
  }
  
  public void cancel()
  {
    cancelled = true;
  }
}
