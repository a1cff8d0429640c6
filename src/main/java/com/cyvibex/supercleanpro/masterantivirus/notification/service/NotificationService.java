/*
 * Runs a foreground service that keeps an ongoing notification with a custom RemoteViews panel.
 * The panel's buttons send broadcasts whose actions match the filter of a NotificationReceiver
 * registered in onCreate. That receiver calls back into this service through NotificationProxy to
 * toggle the flashlight, rebuild the panel for a new style, or open the scan, Wi-Fi and boost
 * screens. builder, remoteViews and notification are shared across these callbacks. Every update
 * rebuilds the notification and reposts it under AppConstants.NOTIFICATION_ONGOING so it replaces
 * the one shown.
 */
package com.cyvibex.supercleanpro.masterantivirus.notification.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.boost.activity.BoostActivity;
import com.cyvibex.supercleanpro.masterantivirus.main.activity.MainActivity;
import com.cyvibex.supercleanpro.masterantivirus.notification.receiver.NotificationReceiver;
import com.cyvibex.supercleanpro.masterantivirus.notification.util.FlashLightManager;
import com.cyvibex.supercleanpro.masterantivirus.notification.util.StatusBarUtils;
import com.cyvibex.supercleanpro.masterantivirus.scan.activity.ScanVirusActivity;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.activity.WifiActivity;

public class NotificationService extends Service implements NotificationProxy {

    /**
     * Each string serves both as the action of a panel PendingIntent and as an entry in the
     * receiver's IntentFilter, so each pair must stay identical.
     */
    public static final String NOTIFICATION_LIGHT = "NOTIFICATION_LIGHT";
    public static final String NOTIFICATION_WIFI = "NOTIFICATION_WIFI";
    public static final String NOTIFICATION_VIRUS = "NOTIFICATION_VIRUS";
    public static final String NOTIFICATION_BOOST = "NOTIFICATION_BOOST";
    public static final String NOTIFICATION_STYLE_CHANGE = "NOTIFICATION_STYLE_CHANGE";

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private NotificationReceiver receiver;
    private FlashLightManager flashLightManager;
    private RemoteViews remoteViews;
    private Notification notification;

    /**
     * Fills builder and remoteViews, which onCreate turns into the first notification and which
     * later callbacks modify and rebuild. Any exception is printed.
     */
    private void buildNotification() {
        try {
            builder = new NotificationCompat.Builder(getApplicationContext());
            try {
                // If setting the status bar drawable throws, the application's own icon is used
                // instead.
                builder.setSmallIcon(R.drawable.icon_statusbar);
            } catch (Exception e) {
                builder.setSmallIcon(this.getApplicationInfo().icon);
            }

            // The style defaults to light, and any stored value other than exactly
            // NOTIFICATION_STYLE_DARK selects the light layout.
            String value = AppUtils.getPreferences(NotificationService.this, "NOTIFICATION_STYLE", "NOTIFICATION_STYLE_LIGHT");
            if (value.equals("NOTIFICATION_STYLE_DARK")) {
                remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout_dark);
            } else {
                remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
            remoteViews.setOnClickPendingIntent(R.id.no_index, pendingIntent);

            // All four broadcasts share request code 11, but PendingIntent identity compares the
            // Intent action, so the four actions give four distinct PendingIntents. These intents
            // name no component, so they reach the receiver through its registered action filter.
            PendingIntent scanVirusPdIntent = PendingIntent.getBroadcast(this, 11, new Intent().setAction(NOTIFICATION_VIRUS), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.no_scan, scanVirusPdIntent);

            PendingIntent boostpdIntent = PendingIntent.getBroadcast(this, 11, new Intent().setAction(NOTIFICATION_BOOST), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.no_boost, boostpdIntent);

            PendingIntent wifiPdIntent = PendingIntent.getBroadcast(this, 11, new Intent().setAction(NOTIFICATION_WIFI), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.no_wifi, wifiPdIntent);

            PendingIntent flashPdIntent = PendingIntent.getBroadcast(this, 11, new Intent().setAction(NOTIFICATION_LIGHT), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.no_light, flashPdIntent);

            remoteViews.setTextViewText(R.id.scan_text, getResources().getString(R.string.scan));
            remoteViews.setTextViewText(R.id.boost_text, getResources().getString(R.string.boost_btn));
            remoteViews.setTextViewText(R.id.torch_text, getResources().getString(R.string.flashlight));

            builder.setContent(remoteViews);
            // An ongoing, non-auto-cancel notification stays in the shade until stopForeground
            // removes it.
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            builder.setTicker(getResources().getString(R.string.app_name_max));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The receiver is registered before the notification is posted so the first button tap is
     * handled. buildNotification must run before builder.build(). The id passed to startForeground
     * is the one every later notify call reuses.
     */
    @Override
    public void onCreate() {
        flashLightManager = new FlashLightManager(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        receiver = new NotificationReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NOTIFICATION_LIGHT);
        intentFilter.addAction(NOTIFICATION_WIFI);
        intentFilter.addAction(NOTIFICATION_VIRUS);
        intentFilter.addAction(NOTIFICATION_BOOST);
        intentFilter.addAction(NOTIFICATION_STYLE_CHANGE);
        registerReceiver(receiver, intentFilter);

        buildNotification();
        notification = builder.build();
        startForeground(AppConstants.NOTIFICATION_ONGOING, notification);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver, removes the foreground notification (true), and releases the
        // flashlight.
        unregisterReceiver(receiver);
        stopForeground(true);
        flashLightManager.release();
    }

    /**
     * Toggles the torch and its icon. The off path sets the closed icon, then turns off and
     * releases the flashlight. The on path opens, sets the open icon, then turns on. On any
     * exception the flashlight is released and the closed icon reposted, so a failure leaves the
     * panel showing the torch as off.
     */
    @Override
    public void NotificationLight() {
        try {
            if (flashLightManager.isOn()) {
                remoteViews.setImageViewResource(R.id.torch,
                        R.drawable.notification_flishlight_closed);
                flashLightManager.turnOff();
                flashLightManager.release();
            } else {
                flashLightManager.open();
                remoteViews.setImageViewResource(R.id.torch,
                        R.drawable.notification_flashlight_open);
                flashLightManager.turnOn();
            }
            // remoteViews is changed in place, so the notification is rebuilt from it and posted
            // under the foreground id to replace what is shown.
            builder.setContent(remoteViews);
            notification = builder.build();
            notificationManager.notify(AppConstants.NOTIFICATION_ONGOING, notification);
        } catch (Exception e) {
            flashLightManager.release();
            remoteViews.setImageViewResource(R.id.torch,
                    R.drawable.notification_flishlight_closed);
            builder.setContent(remoteViews);
            notification = builder.build();
            notificationManager.notify(AppConstants.NOTIFICATION_ONGOING, notification);
        }
    }

    /**
     * Handles NOTIFICATION_STYLE_CHANGE, which none of the panel's buttons send. A new RemoteViews
     * is created for the chosen layout, so every click intent and label is attached again. The
     * torch icon is restored from flashLightManager.isOn(), because the new views carry no earlier
     * state.
     */
    @Override
    public void NotificationStyle() {
        String value = AppUtils.getPreferences(NotificationService.this, "NOTIFICATION_STYLE", "NOTIFICATION_STYLE_LIGHT");
        if (value.equals("NOTIFICATION_STYLE_DARK")) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout_dark);
        } else {
            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        remoteViews.setOnClickPendingIntent(R.id.no_index, pendingIntent);

        PendingIntent scanVirusPdIntent = PendingIntent.getBroadcast(this, 11, new Intent().setAction(NOTIFICATION_VIRUS), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.no_scan, scanVirusPdIntent);

        PendingIntent boostpdIntent = PendingIntent.getBroadcast(this, 11, new Intent().setAction(NOTIFICATION_BOOST), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.no_boost, boostpdIntent);

        PendingIntent wifiPdIntent = PendingIntent.getBroadcast(this, 11, new Intent().setAction(NOTIFICATION_WIFI), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.no_wifi, wifiPdIntent);

        PendingIntent flashPdIntent = PendingIntent.getBroadcast(this, 11, new Intent().setAction(NOTIFICATION_LIGHT), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.no_light, flashPdIntent);

        if (flashLightManager.isOn()) {//open
            remoteViews.setImageViewResource(R.id.torch, R.drawable.notification_flashlight_open);
        } else {
            remoteViews.setImageViewResource(R.id.torch, R.drawable.notification_flishlight_closed);
        }

        remoteViews.setTextViewText(R.id.scan_text, getResources().getString(R.string.scan));
        remoteViews.setTextViewText(R.id.boost_text, getResources().getString(R.string.boost_btn));
        remoteViews.setTextViewText(R.id.torch_text, getResources().getString(R.string.flashlight));

        builder.setContent(remoteViews);
        notification = builder.build();
        notificationManager.notify(AppConstants.NOTIFICATION_ONGOING, notification);
    }

    /**
     * Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK, since there is
     * no calling task. StatusBarUtils.closeStatusBar is then called with this service.
     */
    @Override
    public void NotificationVirus() {
        Intent intent = new Intent(this, ScanVirusActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        StatusBarUtils.closeStatusBar(this);
    }

    /**
     * Same pattern as NotificationVirus, opening WifiActivity.
     */
    @Override
    public void NotificationWifi() {
        Intent intent = new Intent(this, WifiActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        StatusBarUtils.closeStatusBar(this);
    }

    /**
     * Same pattern as NotificationVirus, opening BoostActivity.
     */
    @Override
    public void NotificationBoost() {
        Intent intent = new Intent(this, BoostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        StatusBarUtils.closeStatusBar(this);
    }

}
