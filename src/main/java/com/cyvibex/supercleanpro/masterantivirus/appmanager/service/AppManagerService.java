/*
 * Runs app-list maintenance off the main thread: the action of each intent selects one
 * AppManagerUtil operation, namely an initial load, a reload, or adding or removing the single
 * package named in the APPMANAGER_PACKAGENAME extra. As an IntentService it handles queued intents
 * one at a time in arrival order, and it builds a fresh AppManagerUtil for each one.
 */
package com.cyvibex.supercleanpro.masterantivirus.appmanager.service;

import android.app.IntentService;
import android.content.Intent;

import com.cyvibex.supercleanpro.masterantivirus.appmanager.util.AppManagerUtil;

public class AppManagerService extends IntentService {

    /**Intent的action及extra标识*/
    public final static String APPMANAGER_INIT = "APPMANAGER_INIT"; //初始化数据
    public final static String APPMANAGER_RE_INIT = "APPMANAGER_RE_INIT"; //重加载数据
    public final static String APPMANAGER_ADD = "APPMANAGER_ADD"; //添加新包
    public final static String APPMANAGER_REMOVE = "APPMANAGER_REMOVE"; //删除某包
    public final static String APPMANAGER_INIT_TIME = "APPMANAGER_INIT_TIME";//时间传递
    public final static String APPMANAGER_PACKAGENAME = "APPMANAGER_PACKAGENAME";//包传递
    public AppManagerService() {
        super("AppManagerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String action = intent.getAction();
            AppManagerUtil appManagerUtil = new AppManagerUtil(AppManagerService.this);
            // A null action makes this switch throw, and the catch below only prints it; an
            // unrecognised action falls through and does nothing.
            switch (action) {
                case APPMANAGER_INIT:
                    appManagerUtil.loadInstalledPackages();
                    break;
                case APPMANAGER_RE_INIT:
                    appManagerUtil.reload();
                    break;
                case APPMANAGER_ADD:
                    appManagerUtil.addPackage(intent.getStringExtra(APPMANAGER_PACKAGENAME));
                    break;
                case APPMANAGER_REMOVE:
                    appManagerUtil.removePackage(intent.getStringExtra(APPMANAGER_PACKAGENAME));
                    break;
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so one bad intent does not stop the following
            // ones from being handled.
            e.printStackTrace();
        }
    }
}
