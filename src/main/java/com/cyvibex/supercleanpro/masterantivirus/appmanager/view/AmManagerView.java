/*
 * Shows the APK files found by AppManagerUtil in an expandable list, split into installed and
 * not-installed entries, with install and delete actions on the user's selection. Construction
 * inflates the layout and calls loadData, which shows a spinning loading icon and starts a
 * DataLoader thread. That thread runs getData to fill the two lists, then sends message 1 to
 * UiHandler, which hands the lists to the adapter and swaps the spinner for the content. The
 * handler reads the lists only after the message arrives, so it never sees a half-built list.
 */
package com.cyvibex.supercleanpro.masterantivirus.appmanager.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.adapter.ManagerAdapter;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.util.AppManagerUtil;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.lib.ExpandableGroupStateAdapter;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.lib.FloatingGroupExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class AmManagerView extends FrameLayout {

    private View rootView;
    private ViewGroup container;
    private ImageView loadingView;
    private LinearLayout contentLayout;
    private FloatingGroupExpandableListView listView;
    private ManagerAdapter adapter;

    private List<AppInfo> apps;
    private List<AppInfo> installedApks;
    private List<AppInfo> notInstalledApks;

    private RotateAnimation loadingAnimation;
    private UiHandler uiHandler;

    private AppManagerUtil appManagerUtil;

    private Context context;

    public AmManagerView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public AmManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public AmManagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Runs on the loader thread. Entries whose isInstalled() is true go to installedApks, the rest to
     * notInstalledApks, and nulls are skipped. A null or empty result gives two empty lists, never null.
     */
    private void getData()
    {
        // The install and delete listeners use this instance, and it is only assigned here, once a
        // load has run.
        appManagerUtil = new AppManagerUtil(context);
        apps = appManagerUtil.findApkFiles();
        List<AppInfo> installedApks = new ArrayList<AppInfo>();
        List<AppInfo> notInstalledApks = new ArrayList<AppInfo>();
        if (apps != null && apps.size() > 0)
        {
            for (int i = 0; i < apps.size(); i++)
            {
                AppInfo info = apps.get(i);
                if (info != null)
                {
                    if (info.isInstalled())
                    {
                        installedApks.add(info);
                    }
                    else
                    {
                        notInstalledApks.add(info);
                    }
                }
            }
        }
        // The local lists are published to the fields only after they are fully built, so the
        // handler always reads complete lists.
        this.installedApks = installedApks;
        this.notInstalledApks = notInstalledApks;
    }

    public void initViews()
    {
        container = this;
        // Passing this view as the root attaches the inflated children to it, so the findViewById
        // calls below search them.
        rootView = View.inflate(context, R.layout.am_manager_in, container);
        loadingView = (ImageView) findViewById(R.id.am_manager_in_loading);
        contentLayout = (LinearLayout) findViewById(R.id.am_manager_in_ll);
        listView = (FloatingGroupExpandableListView) findViewById(R.id.am_manager_in_glv);
        // A null indicator hides the list's default expand arrow on group rows.
        listView.setGroupIndicator(null);

        // Spins the icon from 0 to 360 degrees around its own centre (0.5 of its width and
        // height), one turn per 500 ms, forever until UiHandler calls clearAnimation.
        loadingAnimation =  new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(500);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingView.setAnimation(loadingAnimation);

        uiHandler = new UiHandler();
        adapter = new ManagerAdapter(context);
        // The first load starts while the view is still being built; the button listeners are
        // attached after it.
        loadData();

        ((TextView)findViewById(R.id.am_manager_in_install)).setOnClickListener(installClickListener);
        ((TextView)findViewById(R.id.am_manager_in_delete)).setOnClickListener(deleteClickListener);
    }

    public void loadData()
    {
        loadingView.setVisibility(VISIBLE);
        contentLayout.setVisibility(GONE);
        loadingView.startAnimation(loadingAnimation);
        // Each call starts a new thread, so calling loadData again runs another full scan.
        new Thread(new DataLoader()).start();
    }

    // Loads the APK list off the UI thread, then notifies the handler.
    private class DataLoader implements Runnable{

        @Override
        public void run() {
            getData();

            Message msg = Message.obtain();
            // 1 is the only code UiHandler acts on; any other value is ignored.
            msg.what = 1;
            uiHandler.sendMessage(msg);

        }
    }

    /**
     * Created with no Looper argument, the handler is bound to the thread that runs initViews, and
     * handleMessage runs there.
     */
    private class UiHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1:
                    // The selection is cleared before the lists are replaced, so nothing picked
                    // before the reload stays selected.
                    adapter.clearSelection();
                    adapter.setInstalledApps(installedApks);
                    adapter.setNotInstalledApps(notInstalledApks);
                    // A new wrapper is built on every load and replaces the list's previous
                    // adapter.
                    ExpandableGroupStateAdapter expandableAdapter = new ExpandableGroupStateAdapter(adapter);
                    listView.setAdapter(expandableAdapter);

                    loadingView.clearAnimation();
                    loadingView.setVisibility(GONE);
                    contentLayout.setVisibility(VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    private OnClickListener installClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                List<AppInfo> list = adapter.getSelectedApps();
                List<String> paths = new ArrayList<String>();
                if (list != null && list.size() > 0)
                {
                    for (AppInfo info : list)
                    {
                        // Paths are collected in the order getSelectedApps returns them.
                        paths.add(info.getFilePath());
                    }
                    appManagerUtil.InstallApp(context, paths, 98);
                    adapter.clearSelection();
                }
                else
                {
                    // A null or empty selection only shows a hint and installs nothing.
                    Toast.makeText(context, context.getResources().getString(R.string.am_select_install),Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e)
            {
                // Any exception, including one from a null appManagerUtil, is printed and
                // swallowed, so the click does nothing visible.
                e.printStackTrace();
            }
        }
    };

    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                List<AppInfo> list = adapter.getSelectedApps();
                if (list != null && list.size() > 0)
                {
                    for (AppInfo info : list)
                    {
                        appManagerUtil.DeleteFile(context, info.getFilePath());
                        // Only the combined apps list is pruned here; installedApks and
                        // notInstalledApks keep the entry until the next load.
                        if (apps.contains(info))
                        {
                            apps.remove(info);
                        }
                    }
                    // The adapter drops its own copies of the selected rows so the list updates
                    // without a reload.
                    adapter.removeSelectedApps();
                }
                else
                {
                    Toast.makeText(context, context.getResources().getString(R.string.am_select_delete),Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
}
