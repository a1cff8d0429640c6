/*
 * Background service that warns about browser activity when safe browsing is on. Below API 23 it
 * registers content observers on the system browser bookmarks and the Chrome history URIs; these
 * scan visited URLs and post results to a handler on the main looper. From API 23 it instead
 * records per-UID byte counts for the two browsers and polls them every 3 seconds to show a
 * one-time first-visit toast. onDestroy undoes whichever branch onCreate took. The URL database
 * singleton is obtained in the constructor and released in onDestroy.
 */
package com.cyvibex.supercleanpro.masterantivirus.browser;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.browser.traffic.TrafficUtils;
import com.cyvibex.supercleanpro.masterantivirus.browser.dialog.UrlSelectDialog;
import com.cyvibex.supercleanpro.masterantivirus.browser.struct.UrlFlowType;

import java.util.List;

public class MonitorService extends Service {
	private Context context;

	//书签URI
	private Uri bookmarksUri = Uri.parse("content://browser/bookmarks");

	//历史URI
	private Uri historyUri = Uri.parse("content://com.android.chrome.browser/history");

	private MonitorHandler handler;
	private UrlDatabase urlDatabase;

	//观察者
	private UrlObserver browserObserver;
	private UrlObserver chromeObserver;

	private int browserUid;
	private int chromeUid;

	private long browserTraffic;
	private long chromeTraffic;

	private Thread trafficPoller;
	private volatile boolean destroyed;

	public MonitorService() {
		urlDatabase = UrlDatabase.getInstance();
		Logger.d("MonitorService", "MonitorService");
	}

	private void registerObservers() {
		try {
			// The history observer also listens to descendant URIs (the true flag), while the
			// bookmarks observer watches only the exact URI.
			context.getContentResolver().registerContentObserver(bookmarksUri, false, browserObserver);
			context.getContentResolver().registerContentObserver(historyUri, true, chromeObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterObservers() {
		try {
			context.getContentResolver().unregisterContentObserver(browserObserver);
			context.getContentResolver().unregisterContentObserver(chromeObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showUrlDialog(final String domain) {
		Logger.d("ObserverBrowser","showDialog");
		try {
			UrlSelectDialog urlSelectDialog = new UrlSelectDialog(context);
			// The system alert window type lets a dialog be shown from a Service, which has no
			// activity window to attach to.
			urlSelectDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			
			DialogInterface.OnClickListener positiveBlock = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Logger.d("ObserverBrowser","update ignore");
					// Ignored domains are checked by UrlObserver before it posts an alert, so
					// accepting here stops later alerts for this domain.
					urlDatabase.insertIgnoreUrl(domain);
				}
			};
			urlSelectDialog.setPositiveListener(positiveBlock);
			
			urlSelectDialog.setNegativeListener(null);
			urlSelectDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the main looper, so the toast and dialog are created on the UI thread even when
	 * messages come from the poller or scan threads.
	 */
	private class MonitorHandler extends Handler {
		MonitorHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppConstants.MSG_FIRST_VISIT_BROWSER:
				Toast.makeText(context, context.getResources().getString(R.string.url_first_tip), Toast.LENGTH_LONG).show();
				break;
			case AppConstants.MSG_SYSTEM_BROWSER:
			case AppConstants.MSG_CHROME_BROWSER:
				// The key "domain" matches the bundle that UrlObserver.sendBlockedDomain builds;
				// other message codes are ignored.
				String domain = msg.getData().getString("domain");
				showUrlDialog(domain);
				break;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the observers or poller are created, because both use this field.
		context = this;
		handler = new MonitorHandler(Looper.getMainLooper());
		UrlDatabase.getInstance();
		if (Build.VERSION.SDK_INT < 23) {
			browserObserver = new UrlObserver(this, handler, bookmarksUri, UrlFlowType.TYPE_BROWSER);
			chromeObserver = new UrlObserver(this, handler, historyUri, UrlFlowType.TYPE_CHROME);
			registerObservers();
		} else {
			// Must run before the poller starts, since the poller copies these byte counts as its
			// starting baseline.
			recordBrowserTraffic();
			Logger.d("MonitorService", browserUid + "," + browserTraffic + "|" + chromeUid + "," + chromeTraffic);
			trafficPoller = new Thread(new TrafficPoller());
			trafficPoller.start();
		}
	}

	@Override
	public void onDestroy() {
		if (Build.VERSION.SDK_INT < 23) {
			unregisterObservers();
		} else {
			destroyed = true;
			// Wakes the poller from its sleep so it ends at once instead of after up to 3 seconds.
			trafficPoller.interrupt();
		}
		// Releases the database only after observers are unregistered, so no observer callback
		// queries it afterwards.
		UrlDatabase.Uninit();
		super.onDestroy();
	}
	
	private void recordBrowserTraffic() {
		try {
			PackageManager pm = getPackageManager();
			List<PackageInfo> info = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
			
			for (PackageInfo pi : info) {
				String[] permissions = pi.requestedPermissions;
				if (permissions != null && permissions.length > 0) {
					for (String permission : permissions) {
						// The brace-less if makes the whole package-name check below its body, so
						// only packages that request INTERNET are recorded. A browser that is not
						// installed leaves its UID at 0, and the poller skips it.
						if (Manifest.permission.INTERNET.equals(permission))
							 if (pi.packageName.equals("com.android.browser")) {
								browserUid = pi.applicationInfo.uid;
								browserTraffic = TrafficUtils.getTotalBytesManual(browserUid);
							} else if (pi.packageName.equals("com.android.chrome")) {
								chromeUid = pi.applicationInfo.uid;
								chromeTraffic = TrafficUtils.getTotalBytesManual(chromeUid);
							}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class TrafficPoller implements Runnable {
		@Override
		public void run() {
			// Local copies hold the last seen byte count for each browser, so the fields set by
			// recordBrowserTraffic stay unchanged.
			long browserTx = browserTraffic;
			long chromeTx = chromeTraffic;
			while (!destroyed) {
				// Nothing is measured while safe browsing is off or after the first visit. The
				// loop still wakes every 3 s to check the preferences, until onDestroy.
				if (AppUtils.getPreferences(context, "SAFE_BROWSING", false)) {
					if (AppUtils.getPreferences(context, "IS_FIRST_VISIT_BROWSER", true)) {
						if (browserUid > 0) {
							long tx = TrafficUtils.getTotalBytesManual(browserUid);
							// Any change counts as browser network use; the absolute value also
							// counts a drop, for example a counter reset from 5000 to 0.
							long dTx = Math.abs(tx - browserTx);
							if (dTx > 0) {
								notifyFirstVisit();
								// Returning ends the thread for good, so the first-visit toast is
								// sent at most once per service run.
								return;
							}
							browserTx = tx;
						}
						if (chromeUid > 0) {
							long tx = TrafficUtils.getTotalBytesManual(chromeUid);
							long dTx = Math.abs(tx - chromeTx);
							if (dTx > 0) {
								notifyFirstVisit();
								return;
							}
							chromeTx = tx;
						}
					}
				}
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					// onDestroy interrupts the sleep, and the poller ends.
					return;
				}
			}
		}
		
		/**
		 * Posts to the main-looper handler because a Toast must be shown from a looper thread. It
		 * then clears the preference so neither the poller nor the observers send the toast again.
		 */
		private void notifyFirstVisit() {
			Logger.d("MonitorService", "first toast | uid ");
			Message msg = Message.obtain();
			msg.what = AppConstants.MSG_FIRST_VISIT_BROWSER;
			handler.sendMessage(msg);
			// 立即存入SharedPreferences
			AppUtils.setPreferences(context, "IS_FIRST_VISIT_BROWSER", false);
		}
	}
}
