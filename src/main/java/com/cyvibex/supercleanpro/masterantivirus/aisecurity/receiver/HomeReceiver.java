/*
 * Throttles three background jobs that any broadcast to this receiver can trigger, by comparing
 * the current time with a timestamp stored in preferences. It starts RemoveService in "UNLOCK"
 * mode to refresh package sizes, starts HomeService to free memory when auto clean is on, and
 * starts AppManagerService to re-initialize. Each timestamp is written before its service starts,
 * so another broadcast inside the window does nothing, even if the service failed.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.service.HomeService;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.service.RemoveService;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.service.AppManagerService;

public class HomeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent broadcast) {
		// Refresh the package size records at most once an hour
		long packageSizeTimeOld = AppUtils.getPreferences(context, AppConstants.PACKAGE_SIZE_TIME, 0L);
		long packageSizeTimeNew = System.currentTimeMillis();
		// With the default of 0 the first run always passes. A refresh at time T blocks the next
		// one until more than 3,600,000 ms later, because the test is strictly greater than.
		if (packageSizeTimeNew - packageSizeTimeOld > 60 * 60 * 1000) {
			AppUtils.setPreferences(context, AppConstants.PACKAGE_SIZE_TIME, packageSizeTimeNew);
			Intent intent = new Intent();
			intent.setClass(context, RemoveService.class);
			// RemoveService reads this extra to choose its size-refresh branch.
			intent.putExtra(PackageChangeReceiver.INTENT_ACTION, "UNLOCK");
			context.startService(intent);
		}
		
		// Auto clean at most once every three hours
		if(AppUtils.getPreferences(context, AppConstants.SETTING_AUTO_CLEAN_SWITCH, true))
		{
			long autoCleanTimeOld = AppUtils.getPreferences(context
					,AppConstants.AUTO_CLEAN,0L);
			long autoCleanTimeNew = System.currentTimeMillis();
			if(autoCleanTimeNew-autoCleanTimeOld>3*60*60*1000)
			{
				AppUtils.setPreferences(context, AppConstants.AUTO_CLEAN, autoCleanTimeNew);
    			Intent boostIntent = new Intent();
    			boostIntent.setClass(context, HomeService.class);
    			context.startService(boostIntent);
			}
		}
		
		// Re-initialize the app manager at most once a day
		long appManagerTimeOld = AppUtils.getPreferences(context, "APPMANAGER_INIT_TIME", 0L);
		long appManagerTimeNew = System.currentTimeMillis();
		// 24*60*60*1000 = 86,400,000, which fits in an int, so the int arithmetic does not
		// overflow before the comparison with a long.
		if (appManagerTimeNew - appManagerTimeOld > 24 * 60 * 60 * 1000) {
			AppUtils.setPreferences(context, "APPMANAGER_INIT_TIME", appManagerTimeNew);
			Intent intent = new Intent();
			intent.setClass(context, AppManagerService.class);
			intent.setAction("APPMANAGER_RE_INIT");
			context.startService(intent);
		}
	}
}
