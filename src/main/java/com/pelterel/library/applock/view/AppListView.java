/*
 * Shows the installable app list and toggles an app's lock when a row is tapped. A tap first
 * notifies the listener, then checks usage permission, a stored password, and login, in that
 * order. When these checks pass, toggleAppLock flips the AppInfo, writes LockAppShare, updates the
 * row's LockButtonView, and sends action code 0 or 1 to AppLockService.
 */
package com.pelterel.library.applock.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelterel.library.R;
import com.pelterel.library.applock.adapter.AppListAdapter;
import com.pelterel.library.applock.model.AppInfo;
import com.pelterel.library.applock.config.LockAppShare;
import com.pelterel.library.applock.config.SettingShare;
import com.pelterel.library.applock.data.AppListStore;
import com.pelterel.library.applock.dialog.CommonDialog;
import com.pelterel.library.applock.helper.SettingUtil;
import com.pelterel.library.applock.service.AppLockService;

public class AppListView extends BaseView implements AdapterView.OnItemClickListener{
    private Context context;
    private ListView listView;
    private OnAppListListener listener;
    private LinearLayout container;
    public AppListView(Context context) {
        super(context);
        this.context = context;
        initView();
        bindListeners();
    }

    public AppListView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        initView();
        bindListeners();
    }

    private void initView() {
        // Inflated with no parent and then added to this RelativeLayout, so the layout root's XML
        // layout parameters are not applied.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.applock_layout_app_list, null);
        this.addView(container);
        listView = (ListView) container.findViewById(R.id.app_list);
        AppListStore store = new AppListStore(context);
        // The adapter uses the order from getSortedApps, and click positions index into this same
        // list.
        AppListAdapter adapter = new AppListAdapter(context, store.getSortedApps());
        listView.setAdapter(adapter);
    }

    /**
     * Toggle AppInfo Lock State
     *
     * @param position
     * @param view
     */
    private void toggleAppLock(int position, View view) {
        // Reads the tapped row's AppInfo from the adapter by its position.
        AppInfo app = (AppInfo) ((AppListAdapter) listView.getAdapter()).getItem(position);
        boolean isLocked = app.isLocked();
        String appPackageName = app.getPackageName();
        LockAppShare lockAppShare = new LockAppShare(context);
        Intent serviceAction = new Intent();
        serviceAction.setClass(context, AppLockService.class);
        // A locked app is unlocked: it is stored as false, and code 1 removes it from the service
        // map. Otherwise it is stored as true, and code 0 adds it to the service map as needing
        // unlock.
        if (isLocked) {
            app.unlock();
            lockAppShare.putBoolean(appPackageName, false);
            serviceAction.putExtra("ACTION_KEY", 1);
        } else {
            app.lock();
            lockAppShare.putBoolean(appPackageName, true);
            serviceAction.putExtra("ACTION_KEY", 0);
        }

        // The tapped row view is updated directly, without notifying the adapter.
        LockButtonView lockButtonView = (LockButtonView) view.findViewById(R.id.app_lock_status);
        if (!isLocked) {
            lockButtonView.setLock(true);
        } else {
            lockButtonView.setUnlock(true);
        }

        serviceAction.putExtra("ACTION_DATA_KEY", appPackageName);
        // AppLockService receives this in onStartCommand, which also clears its lockActive and
        // resetDone flags.
        context.startService(serviceAction);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {
        if(listener!=null){
            // The listener hears about every tap before any checks, even when the toggle is then
            // blocked.
            listener.onItemSelected(view, position, id);
        }

        if (new SettingUtil(context).hasUsagePermission()) {
            SettingShare settingShare = new SettingShare(context);

            // An empty stored password leads to onPasswordNotSet, and a user who is not logged in
            // leads to onVerifyRequired; both paths return without toggling.
            if (settingShare.getString(SettingShare.PASSWORD_KEY).equals("")) {
                if(listener!=null){
                    listener.onPasswordNotSet();
                    return;
                }
            } else if (!settingShare.isLoggedIn()) {
                listener.onVerifyRequired();
                return;
            }
            toggleAppLock(position, view);
        } else {
            // Without usage permission, a confirm dialog appears, and its positive button calls
            // onPermissionRequested.
            new CommonDialog(context).showConfirmDialog(R.string.applock_permit_dialog_message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    listener.onPermissionRequested();
                }
            });
        }

    }

    public void setOnAppListListener(OnAppListListener listener){
        this.listener = listener;
    }

    /**
     * Callbacks through which the host handles taps that this view cannot complete by itself.
     */
    public interface OnAppListListener{
        void onVerifyRequired();
        void onPermissionRequested();
        void onPasswordNotSet();
        void onItemSelected(View view, final int position, long id);
    }
}
