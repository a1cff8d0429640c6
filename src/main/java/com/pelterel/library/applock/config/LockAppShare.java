/*
 * Keeps locked apps as boolean entries keyed by package name in the lock_app preferences file.
 * Changes are forwarded to AppLockService through start-service intents carrying ACTION_KEY and
 * ACTION_DATA_KEY extras.
 */
package com.pelterel.library.applock.config;

import android.content.Context;
import android.content.Intent;

import com.pelterel.library.applock.service.AppLockService;

import java.util.ArrayList;
import java.util.Map;

public class LockAppShare extends BaseShare {

    private static String PREFS_NAME = "lock_app";

    public LockAppShare(Context context) {
        super(context, PREFS_NAME);
    }

    /**
     * Collects every key whose value is true. False entries are skipped, and non-Boolean values
     * fail the cast and are silently ignored. The order follows the map and is not defined.
     */
    public ArrayList<String> getLockedApps() {
        ArrayList<String> result = new ArrayList<>();
        Map<String, ?> allKeysMap = this.prefs.getAll();
        for (Map.Entry<String, ?> entry : allKeysMap.entrySet()) {
            try {
                String key = entry.getKey();
                boolean selected = (Boolean) entry.getValue();
                if (selected) {
                    result.add(key);
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Each package is saved before the intent is sent, and the whole array travels as the
     * ACTION_DATA_KEY extra. A null array returns without writing or starting the service, but an
     * empty array still starts it.
     */
    public void lockApps(String[] apps) {
        if (apps == null) return;
        for (String app : apps) {
            putBoolean(app, true);
        }
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(this.context, AppLockService.class);
        // Action 7 hands the new locks to a service that is already running.
        serviceIntent.putExtra("ACTION_KEY", 7);
        serviceIntent.putExtra("ACTION_DATA_KEY", apps);
        this.context.startService(serviceIntent);
    }

    /**
     * Sends action 3 with one package name as its data; no preference is written.
     */
    public void sendActionData(String packageName) {
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(this.context, AppLockService.class);
        serviceIntent.putExtra("ACTION_KEY", 3);
        serviceIntent.putExtra("ACTION_DATA_KEY", packageName);
        this.context.startService(serviceIntent);
    }
}
