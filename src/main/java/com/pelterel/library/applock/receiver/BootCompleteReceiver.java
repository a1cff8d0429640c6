/*
 * Starts AppLockService whenever this receiver gets any broadcast; the intent's action is never
 * checked, so every delivered broadcast leads to the same start request.
 */
package com.pelterel.library.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelterel.library.applock.service.AppLockService;

/**
 * @Category BroadcastReceiver
 * @Description Boot App BroadcastReceiver
 */
public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception from startService is swallowed, and the broadcast then ends with no
		// service started.
		try {
			Intent lockerService = new Intent(context, AppLockService.class);
			context.startService(lockerService);
		} catch (Exception ex) {

		}
	}
}
