/*
 * Frees memory by running an external boost executable, then reports the gain. onHandleIntent runs
 * on the IntentService worker thread. It measures available memory, runs the executable with a
 * target in MB and waits for it to exit, then measures again. If memory rose, it posts a
 * notification linking to BoostActivity and removes it after 30 seconds.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.MyApplication;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.boost.activity.BoostActivity;

public class HomeService extends IntentService {
	/**
	 * Holds the last formatted gain; it stays "0M" while nothing has been freed.
	 */
	private String freeMemoryText = "0M";

	public HomeService() {
		super("HomeService");
	}

	/**
	 * Returns system-wide available memory in bytes, read from ActivityManager.MemoryInfo.
	 */
	private long getAvailableMemory() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Ask the boost binary for 80% of the free memory, capped at 900 MB, in MB
		long totalAvailMem = (long) (0.8 * getAvailableMemory());
		long maxAvailMem = totalAvailMem > 900 * 1024 * 1024 ? 900 * 1024 * 1024l : totalAvailMem;
		long availMem = maxAvailMem / 1024 / 1024;
		Logger.e("ktaylor", "availMem:" + availMem);
		// The baseline is read just before the process runs, after the target has been computed.
		long startAvailMem = getAvailableMemory();
		try {
			Process process = Runtime.getRuntime().exec(MyApplication.sBoostExecutable + " " + availMem);
			// waitFor blocks the worker thread until the executable exits, so the second reading
			// comes after it has finished. A failure to start is only logged, and the measuring
			// still goes on.
			process.waitFor();
		} catch (Exception e) {
			Logger.e("antivirus", "boost", e);
		}
		Logger.e("ktaylor", "Boost finished");
		long finishAvailMem = getAvailableMemory();
		long freeMemory = finishAvailMem - startAvailMem;
		// Available memory can drop during the run; a negative difference counts as nothing freed,
		// which also suppresses the notification.
		if (freeMemory < 0)
			freeMemory = 0;
		if (freeMemory != 0) {
			freeMemoryText = ConvertUtils.makeSizeToString(freeMemory);
			Logger.e("ktaylor", freeMemoryText);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			CharSequence tickerText = String.format(getResources().getString(R.string.boost_free_memory_nocolor),
					freeMemoryText);
			long when = System.currentTimeMillis();
			String title = getResources().getString(R.string.title_boost);
			String text = String.format(getResources().getString(R.string.boost_free_memory_nocolor), freeMemoryText);
			Intent notificationIntent = new Intent(this, BoostActivity.class);
			Bundle extras = new Bundle();
			extras.putString("num", freeMemoryText);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtras(extras);
			// A unique action makes each notification Intent differ, so FLAG_UPDATE_CURRENT yields
			// a separate PendingIntent rather than reusing an older one.
			notificationIntent.setAction(String.valueOf(System.currentTimeMillis()));
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder = new Notification.Builder(this);
			builder.setContentText(text);
			builder.setContentTitle(title);
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setTicker(tickerText);
			builder.setAutoCancel(true);
			builder.setWhen(when);
			builder.setContentIntent(contentIntent);
			Notification notification = builder.build();
			// Show the result for 30 seconds, then remove it
			try {
				notificationManager.notify(AppConstants.NOTIFICATION_HOME_SERVICE, notification);
				// The sleep holds this IntentService's worker thread, so further start requests
				// wait in the queue for these 30 seconds.
				Thread.sleep(30000);
				notificationManager.cancel(AppConstants.NOTIFICATION_HOME_SERVICE);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
