/*
 * Reacts to package install and removal broadcasts. An added package is sent to ScanService and
 * registered with AppManagerService. A removed package has its record deleted from the record
 * database. If its data directory is gone, the package either joins a removal batch already
 * waiting in RemoveService, by adding its stored size and a count to shared preferences, or it
 * starts a new RemoveService run. AppManagerService is then told of the removal. The preference
 * keys are RemoveService's constants, so both sides must use the same names.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.service.RemoveService;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.service.ScanService;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.service.AppManagerService;

import java.io.File;

public class PackageChangeReceiver extends BroadcastReceiver {

	/**
	 * Set at the start of each onReceive so that the private helpers can start services and read
	 * preferences; the helpers rely on it being set first.
	 */
	private Context context;
	public static final String INTENT_ACTION = "INTENT_ACTION";
	/**
	 * The key's value matches its name, spelling included; RemoveService reads the package name
	 * through this same constant.
	 */
	public static final String INTENT_PACKAGE_NANE = "INTENT_PACKAGE_NANE";

	@Override
	public void onReceive(Context context, final Intent intent) {
		this.context = context;
		Logger.d("ktaylor", "onReceive:");
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			String packageName = intent.getDataString();
			if (packageName == null)
				return;
			// The data string has the form "package:<name>"; stripping the scheme prefix leaves a
			// bare name such as "com.example.app".
			packageName = packageName.substring("package:".length());
			Logger.d("ktaylor", "ACTION_PACKAGE_ADDED:" + packageName);
			if (packageName != null) {
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(context, ScanService.class);
				serviceIntent.putExtra(INTENT_PACKAGE_NANE, packageName);
				context.startService(serviceIntent);
				addToAppManager(packageName);
			}
		}
		
		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			String packageName = intent.getDataString();
			if(packageName != null){
				packageName = packageName.substring("package:".length());
				Logger.d("ktaylor", "ACTION_PACKAGE_REMOVED:" + packageName);
				try {
					// The record deletion is wrapped so that a database failure still lets the
					// size handling below run.
					if(DatabaseManager.getInstance().recordDatabase.existsRecord(packageName)){
						DatabaseManager.getInstance().recordDatabase.removeRecord(packageName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handleRemovedPackage(packageName);
			}
		}

	}
	
	private void handleRemovedPackage(String packageName) {
		try {
			// If a data directory with this package name still exists, only its path is logged,
			// and no removal batching happens.
			File f = new File("/data/data/"+packageName);
			if(f.exists()) {
				Logger.e(f.getAbsolutePath());
			}else{
				// Milliseconds since RemoveTimeA was last stamped. With no stamp (0) this value is
				// huge, so the else branch runs.
				long timeOld = System.currentTimeMillis()- AppUtils.getPreferences(context, RemoveService.RemoveTimeA, 0L);
				boolean onExecute = AppUtils.getPreferences(context, RemoveService.RemoveSwitch, false);
				// A removal within a minute of the last one while RemoveService is waiting joins the running batch
				if(timeOld<=60*1000&&onExecute)
				{
					long sizeRemove = AppUtils.getPreferences(context, RemoveService.RemoveSize, 0L);
					// The stored size string is parsed and added to the batch; for example, a
					// batch at 5,000,000 bytes plus an app recorded at 2,000,000 gives 7,000,000.
					sizeRemove += Long.valueOf(DatabaseManager.getInstance().sizeDatabase.getSize(packageName));
					AppUtils.setPreferences(context, RemoveService.RemoveSize, sizeRemove);
					
					int countRemove = AppUtils.getPreferences(context, RemoveService.RemoveCount, 0);
					countRemove += 1;
					AppUtils.setPreferences(context, RemoveService.RemoveCount, countRemove);
					
					long timeNew = System.currentTimeMillis();
					// Re-stamping RemoveTimeA is what keeps RemoveService's five-second wait loop
					// going, so the batch stays open while removals keep arriving.
					AppUtils.setPreferences(context, RemoveService.RemoveTimeA, timeNew);
					
					// The size record is deleted here because RemoveService only deletes the
					// record of the package it was started with.
					DatabaseManager.getInstance().sizeDatabase.removeSize(packageName);
				}else{
					Intent serviceIntent = new Intent();
					serviceIntent.setClass(context, RemoveService.class);
					serviceIntent.putExtra(PackageChangeReceiver.INTENT_PACKAGE_NANE, packageName);
					serviceIntent.putExtra(PackageChangeReceiver.INTENT_ACTION, Intent.ACTION_PACKAGE_REMOVED);
					context.startService(serviceIntent);
					
					// Resetting size and count begins a fresh batch for the new run; RemoveService
					// reads them only after its first five-second sleep.
					AppUtils.setPreferences(context, RemoveService.RemoveSize, 0L);
					AppUtils.setPreferences(context, RemoveService.RemoveCount, 0);
				}
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
				return;
			}
		}
		// Runs after both the directory check and the batching, so AppManagerService hears of the
		// removal unless the catch above returns.
		try {
			Intent intent = new Intent();
			intent.setClass(context, AppManagerService.class);
			intent.setAction("APPMANAGER_REMOVE");
			intent.putExtra("APPMANAGER_PACKAGENAME", packageName);
			context.startService(intent);
		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}

	/**
	 * Tells AppManagerService about a new package through the APPMANAGER_ADD action, with the name
	 * in APPMANAGER_PACKAGENAME.
	 */
	private void addToAppManager(String packageName){
		Intent appmanagerIntent = new Intent();
		appmanagerIntent.setClass(context, AppManagerService.class);
		appmanagerIntent.setAction("APPMANAGER_ADD");
		appmanagerIntent.putExtra("APPMANAGER_PACKAGENAME", packageName);
		context.startService(appmanagerIntent);
	}
}
