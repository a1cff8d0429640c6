/*
 * Relays broadcast actions from the notification panel to a NotificationProxy, mapping each known
 * action string to one proxy method and ignoring any other action. NotificationService registers
 * an instance at runtime with its own filter and passes itself as the proxy.
 */
package com.cyvibex.supercleanpro.masterantivirus.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvibex.supercleanpro.masterantivirus.notification.service.NotificationProxy;
import com.cyvibex.supercleanpro.masterantivirus.notification.service.NotificationService;

public class NotificationReceiver extends BroadcastReceiver {

    private NotificationProxy proxy;

    public NotificationReceiver(NotificationProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action throws inside this block, as does any exception from a proxy method; both
        // are caught and only printed.
        try {
            if (intent.getAction().equals(NotificationService.NOTIFICATION_LIGHT)) {
                proxy.NotificationLight();
            } else if (intent.getAction().equals(NotificationService.NOTIFICATION_WIFI)) {
                proxy.NotificationWifi();
            } else if (intent.getAction().equals(NotificationService.NOTIFICATION_STYLE_CHANGE)) {
                proxy.NotificationStyle();
            } else if (intent.getAction().equals(NotificationService.NOTIFICATION_VIRUS)) {
                proxy.NotificationVirus();
            } else if (intent.getAction().equals(NotificationService.NOTIFICATION_BOOST)) {
                proxy.NotificationBoost();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
