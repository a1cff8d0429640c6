/*
 * Shows a grid of built-in lock themes and theme APKs. On construction it reads registry entries
 * named theme0, theme1 and so on, marks the one matching the saved theme as selected (or the first
 * if none match), and hands them to the adapter with an empty APK array. It then starts a loader
 * that receives the same adapter. Clicks on built-in items go to onThemeSelected; clicks on APK
 * items either report an installed package to onApkThemeSelected or offer to open the market.
 * selectTheme saves a name and updates the selected flags.
 */
package com.pelterel.library.applock.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelterel.library.R;
import com.pelterel.library.applock.adapter.ThemeGridAdapter;
import com.pelterel.library.applock.model.ApkThemeInfo;
import com.pelterel.library.applock.model.ThemeInfo;
import com.pelterel.library.applock.config.SettingShare;
import com.pelterel.library.applock.data.ThemeRegistry;
import com.pelterel.library.applock.helper.DebugLog;
import com.pelterel.library.applock.helper.MarketHelper;
import com.pelterel.library.applock.helper.ThemeXmlLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class provide a gridView to select theme for edit digital lock or gesture lock.
 */
public class ThemeListView extends BaseView implements AdapterView.OnItemClickListener {
    
    /**
     * This inner class define the lock theme type
     * PATTERN-gesture lock theme
     * DIGITAL-digital lock theme
     */
    public enum LockType {
        DIGITAL,
        PATTERN;
    }

    private GridView themeGrid;
    private ThemeGridAdapter themeAdapter;
    private OnThemeItemListener themeItemListener;
    /**
     * Stored by setLockType but not read anywhere in this class.
     */
    private LockType lockType;

    public ThemeListView(Context context) {
        super(context);
        initView();
    }

    public ThemeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        Context context = getContext();
        // The grid is passed as the parent only to resolve layout params; attachToRoot is false,
        // so it is added explicitly below.
        View view = LayoutInflater.from(context).inflate(R.layout.applock_layout_themelist, this, false);
        themeGrid = (GridView)view.findViewById(R.id.theme_list);
        themeGrid.setOnItemClickListener(this);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        DebugLog.log("------initView--------", "-----------");

        // build theme list
        ArrayList<ThemeInfo> datalist = new ArrayList<ThemeInfo>();
        SettingShare share = new SettingShare(context);
        ThemeInfo currentThemeInfo = share.getThemeInfo();

        // build theme information
        boolean selected = false;
        // Keys must run consecutively from theme0 to theme{n-1}, where n is the map size. For
        // example, entries theme0, theme1 and theme5 make get("theme2") return null, and setting
        // selected then throws.
        HashMap<String, ThemeInfo> themeInfos = ThemeRegistry.themes;
        for (int i = 0, n = themeInfos.size(); i < n; i++) {
            String themeName = "theme" + i;
            ThemeInfo themeInfo = themeInfos.get(themeName);
            
            // The flags are written on the objects held in the shared registry map, so they stay
            // set after this view is gone. A null saved theme leaves every flag false until the
            // fallback below.
            if (currentThemeInfo != null && currentThemeInfo.themeName.equals(themeName)) {
                themeInfo.selected = true;
                selected = true;
            } else {
                themeInfo.selected = false;
            }
            
            datalist.add(themeInfo);
        }

        // With no match, theme0 becomes the selected item, so exactly one built-in theme is marked
        // whenever the list is not empty.
        if (!selected && datalist.size() > 0) {
            datalist.get(0).selected = true;
        }

        // Starts with no APK themes; the loader below gets the same adapter the grid shows.
        ApkThemeInfo[] apkThemeInfos = new ApkThemeInfo[0];
        
        themeAdapter = new ThemeGridAdapter(context, datalist, apkThemeInfos, share.getCurrentTheme(), themeGrid);
        themeGrid.setAdapter(themeAdapter);
        
        // download apk info from server
        String url = "https://api.applock.example/theme/tlst";
        ThemeXmlLoader loader = new ThemeXmlLoader(getContext(), url, themeAdapter);
        loader.execute();
    }

    public void refresh() {
        themeAdapter.refreshSelectedTheme();
    }

    /**
     * Persists the name first, then marks only the built-in theme with that name. An unknown name
     * leaves every item unselected, and notifyDataSetChanged redraws the grid.
     */
    public void selectTheme(String themeName) {
        SettingShare share = new SettingShare(getContext());
        share.setBuiltInTheme(themeName);
        
        ArrayList<ThemeInfo> themes = themeAdapter.getBuiltInThemes();
        for (int i = 0, n = themes.size(); i < n; i++) {
            ThemeInfo themeInfo = themes.get(i);
            if (themeInfo.themeName.equals(themeName)) {
                themeInfo.selected = true;
            } else {
                themeInfo.selected = false;
            }
        }
        
        themeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter decides the item kind, and the cast of getItem must match it.
        if (themeAdapter.isApkPosition(position)) {
            final ApkThemeInfo themeInfo = (ApkThemeInfo)themeGrid.getAdapter().getItem(position);
            final String packageName = themeInfo.packageName;
            final Context context = getContext();
            
            // An installed package goes straight to the listener; otherwise a dialog offers to
            // open the market listing. The cancel button only dismisses, which AlertDialog does on
            // any button.
            boolean installed = MarketHelper.isAppInstalled(context, packageName);
            
            if (installed) {
                if (themeItemListener != null) {
                    themeItemListener.onApkThemeSelected(packageName);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.applock_theme_dialog_download_message);
                builder.setPositiveButton(R.string.applock_theme_dialog_button_install, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MarketHelper.openAppMarket(context, packageName);
                    }

                });
                
                builder.setNegativeButton(R.string.applock_theme_dialog_button_cancel, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    
                    }
                });
                
                builder.show();
            }
            
            
        } else {
            // A built-in choice is only reported to the listener and not saved here; callers
            // persist it through selectTheme.
            ThemeInfo themeInfo = (ThemeInfo)themeAdapter.getItem(position);
            
            // callback selected
            if (themeItemListener != null) {
                themeItemListener.onThemeSelected(themeInfo);
            }
        }
    }
    
    public void setOnThemeItemListener(OnThemeItemListener listener) {
        themeItemListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        
        DebugLog.log("------onViewAdded--------", "-----------");
    }

    public void setLockType(LockType lockType) {
        this.lockType = lockType;
    }
    
    
    /**
     * This interface is used in ThemeListView for calling back by
     * grid view item, it listen to grid view item selected event.
     */
    public interface OnThemeItemListener {

        /**
         * this method is called back when a built-in theme item selected
         * @param themeInfo the theme of the item selected
         */
        public void onThemeSelected(ThemeInfo themeInfo);

        /**
         * this method is called back when an installed theme apk item selected
         * @param packageName the package name of the theme apk
         */
        public void onApkThemeSelected(String packageName);
    }
}
