package com.cyvibex.supercleanpro.masterantivirus.notification.service;

/**
 * Callbacks run by NotificationReceiver, one for each action broadcast from the notification
 * buttons.
 */
public interface NotificationProxy {
    void NotificationProxy();

    void NotificationStyle();

    void NotificationVirus();

    void NotificationWifi();

    void NotificationBoost();
}
