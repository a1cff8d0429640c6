package com.cyvibex.supercleanpro.masterantivirus.ansomware.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin of anti-ransomware (policy res/xml/ansomware_device_admin.xml): it lets the
 * rescue screen reset the lock screen password.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
