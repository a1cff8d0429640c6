/*
 * Sends click reports as local broadcasts with action MAX_REPORT, which ReportReceiver passes on
 * to ReportService. sendReport packs the package name and click type under ReportService's extra
 * keys, so the service can read them back.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.lib.report;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

/**
 * Singleton that registers ReportReceiver for local "MAX_REPORT" broadcasts on the first
 * getInstance call, and again on the first one after unRegisterGameReceiver.
 */
public class ReportManager {
	private static volatile ReportManager instance = null;
	/**
	 * Static so that the static unRegisterGameReceiver can reach the receiver the constructor
	 * registered.
	 */
	private static ReportReceiver receiver;
	private static LocalBroadcastManager broadcastManager;

	private ReportManager(Context context) {
		broadcastManager = LocalBroadcastManager.getInstance(context);
		receiver = new ReportReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("MAX_REPORT");
		broadcastManager.registerReceiver(receiver, filter);
	}

	public static ReportManager getInstance(Context context) {
		if (instance == null) {
			instance = new ReportManager(context);
		}
		return instance;
	}

	public static void unRegisterGameReceiver(Context context) {
		try {
			broadcastManager = LocalBroadcastManager.getInstance(context);
			// If unregistering throws, the exception is printed and instance is kept, so the next
			// getInstance does not register again.
			broadcastManager.unregisterReceiver(receiver);
			instance = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendReport(String clickType, String packageName) {
		Logger.e("send message");
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		bundle.putString(ReportService.CLICK_PACKAGE_NAME, packageName);
		bundle.putString(ReportService.CLICK_TYPE, clickType);

		intent.putExtras(bundle);
		intent.setAction("MAX_REPORT");
		// Uses whichever manager was stored last, by the constructor or by unRegisterGameReceiver.
		broadcastManager.sendBroadcast(intent);

	}

}
