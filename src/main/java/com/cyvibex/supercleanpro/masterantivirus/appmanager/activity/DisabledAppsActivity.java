/*
 * Lists the disabled system apps with their sizes and opens an info dialog when one is tapped.
 * Each onResume hides the list, starts a spinning loader and runs DisabledLoadTask on a new
 * thread, which fetches the apps, starts the size requests and then sends message 1 to
 * DisabledUpdateHandler. That handler fills the PreinstalledAdapter with the list, sizes and
 * TYPE_ENABLE, then swaps the loader for the list. Sizes reported through getAppSize go into the
 * shared appSizes map and are pushed to the adapter as they arrive.
 */
package com.cyvibex.supercleanpro.masterantivirus.appmanager.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.adapter.PreinstalledAdapter;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.dialog.PreinstalledInfoDialog;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppsEnableType;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.util.AppManagerProxy;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.util.AppManagerUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisabledAppsActivity extends BaseActivity implements AppManagerProxy {

    private List<AppInfo> appList;
    /**
     * Shared between the load thread, the getAppSize callback and the handler; it is replaced on
     * every load.
     */
    private Map<String, Long> appSizes;

    private ImageView loadingView;
    private RotateAnimation spinAnimation;

    private ListView listView;
    private PreinstalledAdapter adapter;

    /**
     * Built in onCreate on the UI thread, so the load thread's message is handled on the UI thread
     * where the views may be touched.
     */
    private DisabledUpdateHandler updateHandler;

    private class DisabledLoadTask implements Runnable {
        @Override
        public void run() {
            loadApps();
            // The message is sent only after loadApps returns, so appList and appSizes are set
            // when the handler reads them.
            Message msg = Message.obtain();
            msg.what = 1;
            updateHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disabled_apps);

        TextView title = (TextView) findViewById(R.id.text_title);
        title.setText(getResources().getString(R.string.am_title_disabled_apps));

        LinearLayout backBtn = (LinearLayout) findViewById(R.id.button_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingView = (ImageView) findViewById(R.id.disabled_apps_loading);

        listView = (ListView) findViewById(R.id.disabled_apps_lv);
        // Keeps row children from taking focus so taps on a row reach the item click listener.
        listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        listView.setOnItemClickListener(new DisabledItemClickListener());

        adapter = new PreinstalledAdapter(this);
        listView.setAdapter(adapter);

        updateHandler = new DisabledUpdateHandler();

        // Pivots at the image centre; one full turn every 500 ms, repeating until clearAnimation
        // is called.
        spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(500);
        spinAnimation.setFillAfter(true);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        loadingView.setAnimation(spinAnimation);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume reloads from scratch, so the list stays hidden until the handler's message
        // arrives.
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(spinAnimation);

        Thread thread = new Thread(new DisabledLoadTask());
        thread.start();
    }

    private void loadApps() {
        AppManagerUtil util = new AppManagerUtil(this, this);
        appList = util.getDisabledSystemApps();
        // A fresh map is set before requesting sizes so the replies for this load land in it.
        appSizes = new HashMap<>();
        util.requestDisabledSystemSizes();
    }

    @Override
    public void getAppSize(String packageName, long size) {
        appSizes.put(packageName, size);
        // Only the sizes are handed over here; notifyDataSetChanged is called only by the handler.
        adapter.updateSizes(appSizes);
    }

    private class DisabledUpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adapter.setApps(appList);
                    adapter.updateSizes(appSizes);
                    // This screen passes TYPE_ENABLE to both the adapter and the dialog, where
                    // PreinstalledActivity passes TYPE_DISABLE.
                    adapter.setEnableType(AppsEnableType.TYPE_ENABLE);
                    adapter.notifyDataSetChanged();

                    listView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    loadingView.clearAnimation();

                    break;
                default:
                    break;
            }
        }
    }

    private class DisabledItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes appList, the same list the handler gave the adapter; the dialog is
            // shown only while the activity is not finishing.
            PreinstalledInfoDialog dialog = new PreinstalledInfoDialog(DisabledAppsActivity.this, appList.get(position), AppsEnableType.TYPE_ENABLE);
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

}
