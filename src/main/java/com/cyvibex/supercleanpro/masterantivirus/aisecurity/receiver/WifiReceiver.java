/*
 * Starts WifiService when the Wi-Fi network state changes to connected and stops it on any other
 * state. This happens only while the Wi-Fi notification preference, which defaults to off, is on.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.service.WifiService;

public class WifiReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppUtils.getPreferences(context, AppConstants.NOTIFICATION_WIFI_IS_OPEN, false)) {
			try {
				NetworkInfo networkInfo;
				// The assignment inside the condition reads network info only for the
				// network-state action; if that extra is missing, the broadcast is skipped.
				if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())
						&& null != (networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO))) {
					boolean isConnect = networkInfo.getState() == NetworkInfo.State.CONNECTED;
					Intent wifiServiceIntent = new Intent(context, WifiService.class);
					if (isConnect) {
						context.startService(wifiServiceIntent);
					} else {
						context.stopService(wifiServiceIntent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
