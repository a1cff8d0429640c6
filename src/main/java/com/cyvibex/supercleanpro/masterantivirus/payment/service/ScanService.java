/*
 * Runs on IntentService's worker thread and scans one installed package named by the
 * PAYMENT_PACKAGE_SERVICE extra. It builds an AppScanResult from package manager data: package
 * name, APK path, label and an MD5 of the first signing certificate. That result goes to AIScanner
 * as a one-element list. If the scanner marks it "black", a dialog activity is started with the
 * package and virus name, and otherwise a toast is shown on the main thread.
 */
package com.cyvibex.supercleanpro.masterantivirus.payment.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AIScanner;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;
import com.cyvibex.supercleanpro.masterantivirus.payment.activity.VirusPaymentDialogActivity;

import java.util.LinkedList;
import java.util.List;

public class ScanService extends IntentService
{
	private Context context;
	/**
	 * Extra key under which callers pass the package name to scan.
	 */
	public static final String PAYMENT_PACKAGE_SERVICE = "PAYMENT_PACKAGE_SERVICE";

	public ScanService()
	{
		super("ScanService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Kept so that the toast runnable, which runs later on the main thread, has a context to
		// use.
		context = this;

		String packageName;
		try
		{
			packageName = intent.getStringExtra(PAYMENT_PACKAGE_SERVICE);
		}
		catch (Exception e)
		{
			// A null intent makes getStringExtra throw, and the service then ends without
			// scanning.
			return;
		}

		PackageManager pm = getPackageManager();
		try
		{
			ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
			// Apps without a data directory are skipped silently.
			if (ai != null && ai.dataDir != null)
			{
				AppScanResult application = new AppScanResult();
				application.packageName = ai.packageName;
				application.filePath = ai.sourceDir;
				application.label = pm.getApplicationLabel(ai).toString();
				try
				{
					// If signatures can't be read, certificate stays unset but the scan still goes
					// ahead.
					PackageInfo packageInfo = pm.getPackageInfo(application.packageName, PackageManager.GET_SIGNATURES);
					if (packageInfo != null)
					{
						if (packageInfo.signatures.length > 0)
						{
							application.certificate = AppUtils.getByteMd5(packageInfo.signatures[0].toByteArray());
						}
					}
				}
				catch (PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
				}

				List<AppScanResult> applications = new LinkedList<AppScanResult>();
				applications.add(application);

				AIScanner scanner = new AIScanner(this, null);
				// The verdict is read back from the same application object once scan returns, so
				// safeType and virusName are expected to be filled in by the scanner.
				scanner.scan(applications, 0.0F, 100.0F);

				if (application.safeType.equalsIgnoreCase("black"))
				{
					Intent dialogIntent = new Intent(this, VirusPaymentDialogActivity.class);
					// Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK because
					// there is no calling activity task to join.
					dialogIntent.setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					dialogIntent
							.putExtra("INTENT_RECORD_PACKAGENAME", packageName);
					dialogIntent
							.putExtra("INTENT_RECORD_VIRUS_NAME", application.virusName);
					startActivity(dialogIntent);
				}
				else
				{
					// Toasts need a Looper thread, and onHandleIntent runs on a worker thread, so
					// the toast is posted to the main looper.
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(ScanService.this.context, "Max is keeping your payment safe.", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// A package that is not installed ends the scan with no message.
			return;
		}
	}
}
