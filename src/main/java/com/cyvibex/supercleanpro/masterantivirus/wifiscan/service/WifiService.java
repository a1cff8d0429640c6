/*
 * Runs a one-shot Wi-Fi speed test when the service is created and reports the result in a
 * notification. onCreate reads the current network name. If that same named network was tested
 * less than three hours ago, the service stops at once. Otherwise it stores the name and time in
 * preferences and launches SpeedTestTask. The task starts the shared bandwidth sampler if a
 * network is connected and downloads each test URL in the background. Back on the main thread it
 * stops sampling, turns the measured download rate into a speed string, posts a notification that
 * opens WifiShowActivity with the name and speed, and then stops the service.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.HttpUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.activity.WifiShowActivity;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.facebook.network.connectionclass.ConnectionClassManager;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.network.NetworkUtils;

public class WifiService extends Service {


    /**
     * These two fields are assigned only on the branch that runs the test, so they stay null when
     * the test is skipped.
     */
    private DeviceBandwidthSampler bandwidthSampler;
    private ConnectionClassManager connectionManager;
    private String wifiName;

    public WifiService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            wifiName = "Unknown";
        } else {
            try {
                // With no BSSID the device is not associated with an access point, so the name is
                // treated as unknown.
                if (info.getBSSID() == null) {
                    wifiName = "Unknown";
                } else {
                    wifiName = info.getSSID();
                    // Strips the surrounding quotes the platform puts around an SSID. For example,
                    // "\"Home\"" becomes Home. The length check leaves a bare pair of quotes
                    // untouched instead of producing an empty name.
                    if (wifiName.startsWith("\"") && wifiName.endsWith("\"") && wifiName.length() > "\"\"".length())
                        wifiName = wifiName.substring("\"".length(), wifiName.length() - "\"".length());
                }
            } catch (Exception e) {
                e.printStackTrace();
                wifiName = "Unknown";
            }
        }

        String lastName = AppUtils.getPreferences(this, "WIFI_LAST_NAME", null);
        long lastTime = AppUtils.getPreferences(this, "WIFI_LAST_TIME", 0L);
        long time = System.currentTimeMillis() - lastTime;
        // Skip the speed test if the same network was tested within the last three hours
        if (lastName != null && lastName.equals(wifiName) && !wifiName.equals("Unknown") && time < 3 * AlarmManager.INTERVAL_HOUR) {
            stopSelf();
        } else {
            // The name and time are saved before the test runs, so another start within the window
            // is skipped even while this test is still in progress.
            AppUtils.setPreferences(this, "WIFI_LAST_NAME", wifiName);
            AppUtils.setPreferences(this, "WIFI_LAST_TIME", System.currentTimeMillis());
            bandwidthSampler = DeviceBandwidthSampler.getInstance();
            connectionManager = ConnectionClassManager.getInstance();
            new SpeedTestTask().execute(AppConstants.URL_TEST);
        }
    }

    private class SpeedTestTask extends AsyncTask<String, Void, Void> {

        protected Void downloadTestFiles(String... params) {
            // Loops over the length of URL_TEST, which matches params only because onCreate passes
            // that same array.
            int count = AppConstants.URL_TEST.length;
            for (int i = 0; i < count; i++) {
                NetworkUtils.download(params[i]);
            }
            return null;
        }

        protected void showSpeedNotification(Void result) {
            // Sampling is stopped before the rate is read, so the reading covers only the
            // downloads.
            bandwidthSampler.stopSampling();
            String speed = NetworkUtils.makeSpeed(connectionManager.getDownloadKBitsPerSecond());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
            try {
                // If the status-bar icon cannot be set, the app's own launcher icon is used
                // instead.
                builder.setSmallIcon(R.drawable.icon_statusbar);
            } catch (Exception e) {
                builder.setSmallIcon(getApplicationInfo().icon);
            }
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_wifi);
            contentView.setTextViewText(R.id.notification_wifi_name, "Wi-Fi:" + wifiName);
            contentView.setTextViewText(R.id.notification_wifi_speed, getResources().getString(R.string.wifi_speed) + ":" + speed);
            builder.setContent(contentView);
            Intent speedIntent = new Intent(WifiService.this, WifiShowActivity.class);
            // Brings an already open WifiShowActivity to the front instead of stacking a new one.
            speedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("wifiSpeed", speed);
            bundle.putString("wifiName", wifiName);
            speedIntent.putExtras(bundle);
            if (speedIntent != null) {
                // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with
                // request code 0, so the latest speed is shown.
                PendingIntent pendingIntent = PendingIntent.getActivity(WifiService.this, 0, speedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
            }
            builder.setAutoCancel(true);
            builder.setTicker(wifiName + ":" + speed);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            // A fixed notification id makes each result replace the previous one.
            notificationManager.notify(AppConstants.NOTIFICATION_WIFI_SHOW, builder.build());
            stopSelf();
        }

        @Override
        protected Void doInBackground(String... params) {
            return downloadTestFiles(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showSpeedNotification(result);
        }

        @Override
        protected void onPreExecute() {
            // Sampling starts only when a network is connected; the downloads run either way.
            if (HttpUtils.isNetworkConnected(WifiService.this)) {
                bandwidthSampler.startSampling();
            }
        }
    }
}
