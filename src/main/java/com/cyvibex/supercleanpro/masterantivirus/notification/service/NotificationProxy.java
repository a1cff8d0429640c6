/*
 * Callbacks, one per notification panel action, that NotificationReceiver invokes and
 * NotificationService implements.
 */
package com.cyvibex.supercleanpro.masterantivirus.notification.service;

public interface NotificationProxy {
    void NotificationLight();

    void NotificationStyle();

    void NotificationVirus();

    void NotificationWifi();

    void NotificationBoost();
}
