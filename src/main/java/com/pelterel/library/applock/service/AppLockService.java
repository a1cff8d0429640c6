/*
 * Watches which app is in the foreground and opens a lock screen when a locked app comes to the
 * front. onCreate loads the locked-package map, starts a HandlerThread whose handler polls every
 * 230 ms, and sets a repeating alarm that keeps sending start requests to the service.
 * onStartCommand lets other components edit the map and flags through integer action codes. A map
 * value of false means the app still needs unlocking, and true means it was unlocked in this
 * session. The static lockActive flag keeps a lock screen from opening on every poll, and
 * screen-off or keyguard resets the entries back to false.
 */
package com.pelterel.library.applock.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.pelterel.library.applock.config.LockAppShare;
import com.pelterel.library.applock.config.SettingShare;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AppLockService is a background Service which monitoring the current running app
 */
public class AppLockService extends Service {

    /**
     * Maps a package name to an unlocked-this-session flag: false means the lock screen must show
     * when the app is in front, and true means it was unlocked. It is a ConcurrentHashMap because
     * onStartCommand edits it on the main thread while the monitor thread reads it.
     */
    private Map<String, Boolean> lockedApps;
    private ActivityManager activityManager;
    private PowerManager powerManager;
    private KeyguardManager keyguardManager;
    /**
     * Only filled on pre-Lollipop devices, where it holds the last getRunningTasks result.
     */
    private List<ActivityManager.RunningTaskInfo> runningTasks;
    /**
     * The message code that the monitor loop sends to itself.
     */
    private final int monitorType = 1;
    /**
     * The delay between polls; each poll schedules the next one after it finishes, so the real
     * period is 230 ms plus the time the poll takes.
     */
    private final int monitorIntervalMs = 230;
    /**
     * The global switch read by shouldShowLock; it is loaded from SettingShare with a default of
     * true and can be changed by action code 4.
     */
    private Boolean lockEnabled = false;
    private static Handler handler;
    private static HandlerThread handlerThread;
    /**
     * Guards resetLockState so that the map is cleared once per screen-off period; only
     * onStartCommand sets it back to false, and the repeating alarm triggers that about every
     * second.
     */
    private Boolean resetDone = false;
    /**
     * Static and shared by the whole process; true once a lock screen has been launched.
     * shouldShowLock sets it, resetLockState and every onStartCommand clear it, and action code 8
     * sets it directly.
     */
    private static boolean lockActive = false;
    private static Class serviceClass;

    /**
     * Set Service Class
     * @param c service class
     */
    public static void setServiceClass(Class c){
        serviceClass = c;
    }

    /**
     * Schedule or cancel the repeating alarm which restarts this service
     * @param context
     * @param enabled true to schedule the alarm, false to cancel it
     */
    private static void toggleAlarm(Context context, boolean enabled) {
        // Checked first so that an alarm which already exists is left alone rather than
        // rescheduled.
        boolean scheduled = isAlarmScheduled(context);
        // Uses the same request code 0 and the same intent as isAlarmScheduled, so both calls
        // refer to one PendingIntent.
        PendingIntent serviceIntent = PendingIntent.getService(context, 0, new Intent(context, AppLockService.class), 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if(enabled) {
            if (!scheduled) {
                // Clears any leftover alarm, then repeats every 1000 ms starting now on RTC, which
                // does not wake the device; each firing delivers another onStartCommand.
                alarmManager.cancel(serviceIntent);
                alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 1000, serviceIntent);
            }
        } else{
            // Disabling cancels both the alarm and the PendingIntent itself, so isAlarmScheduled
            // reports false afterwards.
            alarmManager.cancel(serviceIntent);
            serviceIntent.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns null.
        return null;
    }

    /**
     * initial Service, start the restart alarm and the monitor thread
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The map is loaded before the handler exists, so the first poll always sees a non-null
        // map.
        loadLockedApps();
        keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        activityManager =(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Polling runs on this background looper rather than on the main thread.
        handlerThread = new HandlerThread("AppLockerMonitorThread");
        powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        handlerThread.start();
        // Schedules the one-second restart alarm; the scheduling step is skipped when a matching
        // alarm already exists.
        toggleAlarm(getApplicationContext(), true);
        handler = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case monitorType:
                        try{
                            // While the keyguard is shown or the screen is off, the lock state
                            // resets and no foreground check runs. The break leaves the switch,
                            // but the next poll is still scheduled below.
                            if((keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode()) || (powerManager!=null && !powerManager.isScreenOn())){
                                resetLockState();
                                break;
                            }
                        }catch(Exception ex){

                        }

                        // This is null when no foreground app could be found, and shouldShowLock
                        // then returns false.
                        String foreGroundPackage = getForegroundPackage();
                        if(shouldShowLock(foreGroundPackage)) {
                            Intent newIntent = new Intent();
                            try {
                                // setClassName with a Context uses this service's own package, so
                                // the launch only succeeds, rather than being swallowed, when this
                                // activity class exists in the app that hosts the service.
                                String activityClassName = "com.cyvibex.supercleanpro.masterantivirus.applock.activity.LockActivity";
                                newIntent.setClassName(AppLockService.this, activityClassName);
                                // Passes the locked package to the lock activity.
                                newIntent.putExtra("ACTION_DATA_KEY",foreGroundPackage);
                                // NEW_TASK is required to start an activity from a Service
                                // context.
                                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(newIntent);
                            }
                            catch(Exception ex){

                            }
                        }
                        break;
                }
                // Runs after every message, including the screen-off path, so the loop keeps going
                // until handlerThread quits.
                handler.sendEmptyMessageDelayed(monitorType, monitorIntervalMs);
            }
        };

        if(handler != null){
            // Starts the first poll immediately.
            handler.sendEmptyMessage(monitorType);
        }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Quitting the looper ends the poll loop; any queued poll message is dropped.
        handlerThread.quit();
        stopForeground(true);
        // Sends a restart action so that a registered receiver can start the service again after
        // it is destroyed.
        sendBroadcast(new Intent("com.cleanmaxdex.library.applock.BootCompleteReceiver"));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Sends the same restart broadcast when memory is low, while the service is still running.
        sendBroadcast(new Intent("com.cleanmaxdex.library.applock.BootCompleteReceiver"));
    }

    /**
     *
     * @param packageName the package name of current running app
     * @return true when the package is locked and the lock screen is not already shown
     */
    private boolean shouldShowLock(String packageName){
        boolean result = false;
        // Returns true only when the lock is enabled, the package is in the map with false, and no
        // lock screen is active, and it sets lockActive as it does so. For example, with {a:false}
        // and lockActive false the result is true; the next poll 230 ms later returns false for a
        // until something clears lockActive.
        if(packageName != null && lockEnabled){
            if (lockedApps.get(packageName) != null && lockedApps.get(packageName).equals(false)) {
                    if(!lockActive) {
                        lockActive = true;
                        result = true;
                    }

            }
        }

        return result;
    }

    /**
     * reset current lock state
     */
    private void resetLockState(){
        // lockActive is always cleared, but the map is set back to all false only on the first
        // call after resetDone was cleared.
        lockActive = false;
        if(!resetDone){
            for(Map.Entry<String, Boolean> item : lockedApps.entrySet()){
                // setValue on a ConcurrentHashMap entry writes through to the map itself.
                item.setValue(false);
            }

            resetDone = true;
        }
    }

    /**
     * load all locked apps
     */
    private void loadLockedApps() {
        ArrayList<String> apps = new LockAppShare(this).getLockedApps();
        // Replaces the whole map, so reloading with action code 6 drops every unlocked flag and
        // every entry that was added only through onStartCommand.
        lockedApps = new ConcurrentHashMap<>();
        int len = apps.size();
        // An exception stops loading partway through and keeps the entries already put.
        try {
            for (int i = 0; i < len; i++) {
                lockedApps.put(apps.get(i), false);
            }
        } catch (Exception ex) {
        }

        // The lock is enabled when the setting was never stored.
        lockEnabled = new SettingShare(this).getBoolean(SettingShare.LOCK_ENABLED_KEY, true);
    }

    /***
     *
     * @intent Service Action Intent
     * @flags Supply additional flags about how the service should be started: either 0 or START_FLAG_REDELIVERY and/or START_FLAG_RETRY.
     * @startId A unique integer representing this specific request to start.
     * When combined with START_FLAG_REDELIVERY, this ID is one that was redelivered to you and must be used when calling stopSelfResult(int).
     * This is the same as startId passed to onStart.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request, including each alarm firing, clears lockActive and resetDone, which
        // allows another lock screen and another reset.
        lockActive = false;
        resetDone = false;
        int returnValue;
        if(intent !=null){
            // Without ACTION_KEY the code is -1 and falls to default, so plain starts only perform
            // the reset above.
            int actionCode = intent.getIntExtra("ACTION_KEY", -1);
            String packageName;
            switch (actionCode) {
                case 0:
                    // add a locked app if it is not known yet
                    packageName = intent.getStringExtra("ACTION_DATA_KEY");
                    if(packageName != null) {
                        // Code 0 adds a package only when it is absent, so an existing unlocked
                        // flag survives; code 2 overwrites the flag to false.
                        if(lockedApps.get(packageName) == null){
                            lockedApps.put(packageName, false);
                        }
                    }
                    break;
                case 1:
                    // remove a locked app
                    packageName = intent.getStringExtra("ACTION_DATA_KEY");
                    if(packageName != null){
                        lockedApps.remove(packageName);
                    }
                    break;
                case 2:
                    // mark an app as locked
                    packageName = intent.getStringExtra("ACTION_DATA_KEY");
                    if(packageName != null){
                        lockedApps.put(packageName, false);
                    }
                    break;
                case 3:
                    // mark an app as unlocked
                    packageName = intent.getStringExtra("ACTION_DATA_KEY");
                    if(packageName != null){
                        lockedApps.put(packageName, true);
                    }
                    break;
                case 4:
                    // A missing extra keeps the current value.
                    lockEnabled = intent.getBooleanExtra("ACTION_DATA_KEY", lockEnabled);
                    break;
                case 6:
                    loadLockedApps();
                    break;
                case 7:
                    // mark several apps as locked
                    String[] packageNames = intent.getStringArrayExtra("ACTION_DATA_KEY");
                    if(packageNames != null) {
                        for (String tmpPackageName : packageNames) {
                            lockedApps.put(tmpPackageName, false);
                        }
                    }
                    break;
                case 8:
                    // A missing extra clears lockActive.
                    lockActive = intent.getBooleanExtra("ACTION_DATA_KEY", false);
                    break;
                default:
                    break;
            }

            // Both branches return the base Service result.
            returnValue = super.onStartCommand(intent, flags, startId);
        }
        else{
            returnValue = super.onStartCommand(intent, flags, startId);
        }
        return returnValue;
    }

    /**
     * get current running app
     * @return package name of current running app
     */
    private String getForegroundPackage(){
        String packageName = null;
        // On Lollipop and later, the app with the latest last-used time in usage stats counts as
        // the foreground app. Without usage access the list is empty and the result stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                UsageStatsManager mUsageStatsManager =(UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                List<UsageStats>  stats = mUsageStatsManager
                        .queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - (10 * 1000), time);
                if (stats != null && !stats.isEmpty()) {
                    UsageStats usageStats = null;
                    for (UsageStats us : stats) {
                        if (usageStats == null || (usageStats != null && usageStats.getLastTimeUsed() < us.getLastTimeUsed())) {
                            usageStats = us;
                        }
                    }
                    packageName = usageStats.getPackageName();
                }
            } catch (Exception ex) {
            }
        } else {
            try {
                // Before Lollipop, the top task's top activity gives the package. An empty list
                // makes get(0) throw, which is caught here, and the result stays null.
                this.runningTasks = activityManager.getRunningTasks(1);
                ActivityManager.RunningTaskInfo runningTaskInfo = this.runningTasks.get(0);
                if (runningTaskInfo.numActivities > 0) {
                    packageName = runningTaskInfo.topActivity.getPackageName();
                }
            } catch (Exception e) {
            }
        }
        return packageName;
    }

    private static boolean isAlarmScheduled(Context context) {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this result tells
        // whether toggleAlarm already created one.
        return PendingIntent.getService(context, 0, new Intent(context, AppLockService.class), PendingIntent.FLAG_NO_CREATE) != null;
    }
}
