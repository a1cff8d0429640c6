/*
 * Shows the apps in a list where each tap toggles that app's lock state, then hands the locked
 * package names to password creation. initView inflates the layout and gives an AppLockListStore
 * to AppLockAdapter; onItemClick flips the AppInfo objects the adapter returns and swaps the row's
 * icon, and launchCreatePassword later reads the lock flags on the adapter's list to collect the
 * package names it sends to CreatePasswordActivity.
 */
package com.cyvibex.supercleanpro.masterantivirus.applock.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelterel.library.applock.model.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.applock.adapter.AppLockAdapter;
import com.cyvibex.supercleanpro.masterantivirus.applock.activity.CreatePasswordActivity;
import com.cyvibex.supercleanpro.masterantivirus.applock.struct.AppLockListStore;

import java.util.ArrayList;

public class AIAppListView extends RelativeLayout implements AdapterView.OnItemClickListener {
    private Context context;
    private ListView listView;
    private AppLockAdapter adapter;
    /**
     * Reused buffer, cleared at the start of each launchCreatePassword call so repeated calls do
     * not pile up names.
     */
    private ArrayList<String> lockedAppNames;

    public AIAppListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public AIAppListView (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
    private void initView() {
        lockedAppNames = new ArrayList<>();
        // Inflated without a parent and then attached with addView, so this view becomes its
        // container.
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.applock_layout_app_list, null);
        addView(contentView);

        listView = (ListView) contentView.findViewById(R.id.app_list);
        listView.setOnItemClickListener(this);

        AppLockListStore applist = new AppLockListStore(context);

        adapter = new AppLockAdapter(context, applist);
        listView.setAdapter(adapter);
    }

    // opens password creation with the packages marked for locking
    public void launchCreatePassword() {
        // The lock flags here are the ones onItemClick has been toggling, so the result reflects
        // every tap made so far.
        ArrayList<AppInfo> list = adapter.getAppList();
        lockedAppNames.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isLocked()) {
                lockedAppNames.add(list.get(i).getPackageName());
            }
        }
        String []lockedPackageName = lockedAppNames.toArray(new String[0]);
        Intent intent = new Intent();
        intent.setClass(this.context, CreatePasswordActivity.class);
        // The locked package names travel as a String array under the "lockedAppName" extra.
        intent.putExtra("lockedAppName", lockedPackageName);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageView lockStatus = (ImageView) view.findViewById(R.id.app_lock_status);
        AppLockAdapter adapter = (AppLockAdapter) listView.getAdapter();
        AppInfo item = (AppInfo) adapter.getItem(position);
        // A locked item becomes unlocked and shows item_select; an unlocked one becomes locked and
        // shows item_selected. Only the tapped row's image is changed directly; the adapter is not
        // notified.
        if (item.isLocked()) {
            item.unlock();
            lockStatus.setImageDrawable(getResources().getDrawable(R.drawable.item_select));
        } else {
            item.lock();
            lockStatus.setImageDrawable(getResources().getDrawable(R.drawable.item_selected));
        }
    }
}
