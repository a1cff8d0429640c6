/*
 * Started service that registers HotKeyReceiver for ACTION_SCREEN_ON for as long as it lives, and
 * unregisters it when destroyed. The HotKeyEventModel is static, so its state outlives any one
 * service instance.
 */
package com.cyvibex.supercleanpro.masterantivirus.ansomware.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.cyvibex.supercleanpro.masterantivirus.ansomware.model.HotKeyEventModel;
import com.cyvibex.supercleanpro.masterantivirus.ansomware.receiver.HotKeyReceiver;

/**
 * Runs while anti-ransomware is on and hands each screen-on to HotKeyReceiver; that broadcast
 * reaches only receivers registered at run time.
 */
public class MonitorService extends Service {

    /**
     * One model shared across the process, reachable without a service reference.
     */
    public static HotKeyEventModel mHotKeyEventModel = new HotKeyEventModel();

    private HotKeyReceiver hotKeyReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        hotKeyReceiver = new HotKeyReceiver();
        // Registering in onCreate and unregistering in onDestroy pairs the calls exactly once per
        // service instance; repeated start commands do not register it again.
        registerReceiver(hotKeyReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(hotKeyReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it runs only when started.
        return null;
    }
}
