/*
 * Shows installed apps in a ListView with a header and footer, lets the user sort them by size,
 * date or name, and uninstalls the selected packages. Data comes in from outside: setList supplies
 * the apps, setAllInfo the count text and setSize a map of sizes, and each posts its widget
 * updates to the view's message queue. The three sort listeners share sortTag and keep one toggle
 * per column. Each sorts the apps list in place, sets the button backgrounds and arrow icons, and
 * sends the list back through setList. A sort click works on whatever list setList last stored.
 */
package com.cyvibex.supercleanpro.masterantivirus.appmanager.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.activity.PreinstalledActivity;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.adapter.UninstallerAdapter;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppsSelectType;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppsSortTag;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppsSortType;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.util.AppComparators;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.util.AppManagerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AmUninstallerView extends FrameLayout {

    private View rootView;
    private ViewGroup container;

    private TextView allInfoText;

    private ListView listView;
    private UninstallerAdapter adapter;

    private ImageView sortSizeIcon;
    private ImageView sortDateIcon;
    private ImageView sortNameIcon;
    private LinearLayout sortSizeLayout;
    private LinearLayout sortDateLayout;
    private LinearLayout sortNameLayout;

    /**
     * The count shown in the header text; it stays "0" until setAllInfo is called.
     */
    private String allInfo = "0";
    /**
     * Passed to the adapter on every setList, so the adapter knows which column the list is
     * ordered by.
     */
    private AppsSortTag sortTag = AppsSortTag.TYPE_SIZE;
    private List<AppInfo> apps;

    /**
     * The toggles start true, so the first click on a column flips it to false and shows the
     * ascending icon. Example: size click 1 gives false (TYPE_ASCE, SizeComparator(false)), click
     * 2 gives true (TYPE_DEST, SizeComparator(true)). Each column keeps its own toggle, so
     * switching to another column and back continues from where that column left off.
     */
    private boolean sizeSortToggle = true;
    private boolean dateSortToggle = true;
    private boolean nameSortToggle = true;

    private Context context;

    public AmUninstallerView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public AmUninstallerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public AmUninstallerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews()
    {
        container = this;
        rootView = View.inflate(context, R.layout.am_uninstaller_in, container);
        listView = (ListView) findViewById(R.id.am_uninstaller_in_lv);
        // The header and footer are added before setAdapter; before Android 4.4, ListView rejects
        // addHeaderView once an adapter is set.
        View headerView = LayoutInflater.from(context).inflate(R.layout.am_uninstaller_in_header, null);
        listView.addHeaderView(headerView);
        View footerView = LayoutInflater.from(context).inflate(R.layout.am_uninstaller_in_footer, null);
        listView.addFooterView(footerView);

        adapter = new UninstallerAdapter(context);
        listView.setAdapter(adapter);

        allInfoText = (TextView) findViewById(R.id.am_uninstaller_in_all_info);
        // The format string is filled with allInfo, so the header reads the default "0" until
        // setAllInfo posts a real count.
        allInfoText.setText(String.format(context.getResources().getString(R.string.am_installed_apps_info), allInfo));

        sortSizeIcon = (ImageView) findViewById(R.id.am_uninstaller_in_sort_size_iv);
        sortDateIcon = (ImageView) findViewById(R.id.am_uninstaller_in_sort_date_iv);
        sortNameIcon = (ImageView) findViewById(R.id.am_uninstaller_in_sort_name_iv);
        sortSizeLayout = (LinearLayout) findViewById(R.id.am_uninstaller_in_sort_size);
        sortDateLayout = (LinearLayout) findViewById(R.id.am_uninstaller_in_sort_date);
        sortNameLayout = (LinearLayout) findViewById(R.id.am_uninstaller_in_sort_name);

        sortSizeLayout.setOnClickListener(sizeSortClick);
        sortDateLayout.setOnClickListener(dateSortClick);
        sortNameLayout.setOnClickListener(nameSortClick);

        LinearLayout preinstalledLayout = (LinearLayout) findViewById(R.id.am_uninstaller_in_preinstalled);
        preinstalledLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PreinstalledActivity.class);
                context.startActivity(intent);
            }
        });

        Button uninstallButton = (Button) findViewById(R.id.am_uninstaller_in_uninstall);
        uninstallButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> list = adapter.getSelectedPackageNames();
                if (list != null && list.size() > 0)
                {
                    // The selected package names go to AppManagerUtil with 99 as the last
                    // argument; a null or empty selection only shows a hint.
                    AppManagerUtil.uninstallApp(context, list, 99);
                }
                else
                {
                    Toast.makeText(context, context.getResources().getString(R.string.am_select_clean),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Maps the sort direction to an arrow drawable. Any other value leaves the icon unchanged.
     */
    private void setSortIcon(ImageView imageView, AppsSortType type)
    {
        switch (type)
        {
            case TYPE_ASCE:
                imageView.setImageResource(R.drawable.sort_asce);
                break;
            case TYPE_DEST:
                imageView.setImageResource(R.drawable.sort_desc);
                break;
            case TYPE_NULL:
                imageView.setImageResource(R.drawable.sort_null);
                break;
            default:
                break;
        }
    }

    /**
     * TYPE_SELECTED marks the active column and TYPE_SELECT the inactive ones. Any other value
     * leaves the background unchanged.
     */
    private void setSortBackground(LinearLayout layout, AppsSelectType type)
    {
        switch (type)
        {
            case TYPE_SELECT:
                layout.setBackgroundResource(R.drawable.button_am_sort_select);
                break;
            case TYPE_SELECTED:
                layout.setBackgroundResource(R.drawable.button_am_sort_selected);
                break;
            default:
                break;
        }
    }

    private OnClickListener sizeSortClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            sortTag = AppsSortTag.TYPE_SIZE;
            sizeSortToggle = !sizeSortToggle;
            List<AppInfo> list = apps;
            // These set the same drawables that setSortBackground picks, one per type, with the
            // size column marked as active.
            sortSizeLayout.setBackgroundResource(R.drawable.button_am_sort_selected);
            sortDateLayout.setBackgroundResource(R.drawable.button_am_sort_select);
            sortNameLayout.setBackgroundResource(R.drawable.button_am_sort_select);
            if (sizeSortToggle)
            {
                setSortIcon(sortSizeIcon, AppsSortType.TYPE_DEST);
                setSortIcon(sortDateIcon, AppsSortType.TYPE_NULL);
                setSortIcon(sortNameIcon, AppsSortType.TYPE_NULL);
                // Collections.sort reorders the list object that was passed to setList, so the
                // caller's list is reordered too.
                Collections.sort(list, new AppComparators.SizeComparator(true));
            }
            else
            {
                setSortIcon(sortSizeIcon, AppsSortType.TYPE_ASCE);
                setSortIcon(sortDateIcon, AppsSortType.TYPE_NULL);
                setSortIcon(sortNameIcon, AppsSortType.TYPE_NULL);
                Collections.sort(list, new AppComparators.SizeComparator(false));
            }
            // setList stores the same list again and pushes the new sortTag to the adapter before
            // the redraw is posted.
            setList(list);
        }
    };

    private OnClickListener dateSortClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            sortTag = AppsSortTag.TYPE_DATE;
            dateSortToggle = !dateSortToggle;
            List<AppInfo> list = apps;
            sortSizeLayout.setBackgroundResource(R.drawable.button_am_sort_select);
            sortDateLayout.setBackgroundResource(R.drawable.button_am_sort_selected);
            sortNameLayout.setBackgroundResource(R.drawable.button_am_sort_select);
            if (dateSortToggle)
            {
                setSortIcon(sortSizeIcon, AppsSortType.TYPE_NULL);
                setSortIcon(sortDateIcon, AppsSortType.TYPE_DEST);
                setSortIcon(sortNameIcon, AppsSortType.TYPE_NULL);
                Collections.sort(list, new AppComparators.DateComparator(true));
            }
            else
            {
                setSortIcon(sortSizeIcon, AppsSortType.TYPE_NULL);
                setSortIcon(sortDateIcon, AppsSortType.TYPE_ASCE);
                setSortIcon(sortNameIcon, AppsSortType.TYPE_NULL);
                Collections.sort(list, new AppComparators.DateComparator(false));
            }
            setList(list);
        }
    };

    private OnClickListener nameSortClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            sortTag = AppsSortTag.TYPE_NAME;
            nameSortToggle = !nameSortToggle;
            List<AppInfo> list = apps;
            // Same effect as the direct setBackgroundResource calls in the other two listeners,
            // with the name column marked as active.
            setSortBackground(sortSizeLayout, AppsSelectType.TYPE_SELECT);
            setSortBackground(sortDateLayout, AppsSelectType.TYPE_SELECT);
            setSortBackground(sortNameLayout, AppsSelectType.TYPE_SELECTED);
            if (nameSortToggle)
            {
                setSortIcon(sortSizeIcon, AppsSortType.TYPE_NULL);
                setSortIcon(sortDateIcon, AppsSortType.TYPE_NULL);
                setSortIcon(sortNameIcon, AppsSortType.TYPE_DEST);
                Collections.sort(list, new AppComparators.NameComparator(true));
            }
            else
            {
                setSortIcon(sortSizeIcon, AppsSortType.TYPE_NULL);
                setSortIcon(sortDateIcon, AppsSortType.TYPE_NULL);
                setSortIcon(sortNameIcon, AppsSortType.TYPE_ASCE);
                Collections.sort(list, new AppComparators.NameComparator(false));
            }
            setList(list);
        }
    };

    public void setAllInfo(long appCount)
    {
        // The field changes at once on the calling thread; the text and button updates run later,
        // when the posted runnable executes.
        allInfo = String.valueOf(appCount);
        post(new Runnable() {
            @Override
            public void run() {
                allInfoText.setText(String.format(context.getResources().getString(R.string.am_installed_apps_info), allInfo));
                // Every column is reset to the inactive background and no-arrow icon. sortTag and
                // the three toggles are not reset, so the next click on a column still flips that
                // column's last toggle.
                setSortBackground(sortSizeLayout, AppsSelectType.TYPE_SELECT);
                setSortBackground(sortDateLayout, AppsSelectType.TYPE_SELECT);
                setSortBackground(sortNameLayout, AppsSelectType.TYPE_SELECT);
                setSortIcon(sortSizeIcon, AppsSortType.TYPE_NULL);
                setSortIcon(sortDateIcon, AppsSortType.TYPE_NULL);
                setSortIcon(sortNameIcon, AppsSortType.TYPE_NULL);
            }
        });
    }

    public void setList(List<AppInfo> list)
    {
        // The list and sortTag reach the adapter on the calling thread; only notifyDataSetChanged
        // is posted.
        apps = list;
        adapter.setApps(apps);
        adapter.setSortTag(sortTag);
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setSize(HashMap<String, Long> sizes)
    {
        // Sizes go to the adapter right away, and the redraw is posted so the list shows them.
        adapter.updateSizes(sizes);
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
