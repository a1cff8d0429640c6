/*
 * Shows theme previews in a grid, with built-in themes first and APK themes after them. With n
 * built-in themes, positions 0..n-1 map to builtInThemes and positions from n onward map to
 * apkThemes[position - n]. Each cell is sized from the grid's column width, starts with a default
 * preview decoded once in the constructor, and gets a badge by comparison with selectedTheme.
 * refreshSelectedTheme rereads the current theme from SettingShare, and setApkThemes swaps the APK
 * array; both redraw the grid.
 */
package com.pelterel.library.applock.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelterel.library.R;
import com.pelterel.library.applock.config.SettingShare;
import com.pelterel.library.applock.helper.DebugLog;
import com.pelterel.library.applock.helper.DisplayHelper;
import com.pelterel.library.applock.helper.DrawableLoader;
import com.pelterel.library.applock.helper.MarketHelper;
import com.pelterel.library.applock.model.ApkThemeInfo;
import com.pelterel.library.applock.model.ThemeInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ThemeGridAdapter extends BaseAdapter {

    private ArrayList<ThemeInfo> builtInThemes;

    private ApkThemeInfo[] apkThemes;

    private Context context;

    private GridView gridView;

    /**
     * Holds either a built-in theme name or an APK package name. getView calls equals on it, so it
     * must not be null.
     */
    private String selectedTheme;

    /**
     * Placeholder bitmap shared by every cell until that cell's own preview is set.
     */
    private Bitmap defaultPreview;

    public ThemeGridAdapter(Context context,
                            ArrayList<ThemeInfo> builtInThemes,
                            ApkThemeInfo[] apkThemes, String selectedTheme,GridView gridView) {
        this.builtInThemes = builtInThemes;
        this.apkThemes = apkThemes;
        this.context = context;
        this.selectedTheme = selectedTheme;
        this.gridView = gridView;
        InputStream previewStream = this.context.getResources().openRawResource(R.drawable.applock_default_preview);
        defaultPreview= BitmapFactory.decodeStream(previewStream);
        // A failed close is ignored because the bitmap has already been decoded.
        try {
            previewStream.close();
        } catch (IOException e) {
        }
        // Logs the placeholder's width and its pixel memory in bytes, which is row bytes times
        // height.
        DebugLog.log("-------------"+defaultPreview.getWidth(),"-----------------"+(defaultPreview.getRowBytes()*defaultPreview.getHeight()));
    }

    /**
     * Goes through getCurrentTheme, so when no APK theme is available the selection becomes a
     * registry theme name.
     */
    public void refreshSelectedTheme() {
        SettingShare settingShare = new SettingShare(this.context);
        this.selectedTheme = settingShare.getCurrentTheme();
        notifyDataSetChanged();
    }

    public void setApkThemes(ApkThemeInfo[] apkThemes) {
        this.apkThemes = apkThemes;
        notifyDataSetChanged();
    }

    /**
     * For example, with 4 built-in themes, positions 4 and up are APK themes.
     */
    public boolean isApkPosition(int position) {
        if (position >= builtInThemes.size()) return true;
        return false;
    }

    public ArrayList<ThemeInfo> getBuiltInThemes(){
        return builtInThemes;
    }

    @Override
    public int getCount() {
        // apkThemes must be non-null; an empty array gives just the built-in count.
        return builtInThemes.size() + apkThemes.length;
    }

    @Override
    public Object getItem(int position) {
        // For example, 4 built-in and 2 APK themes give a count of 6; position 5 maps to
        // apkThemes[1] and position 6 returns null.
        if (position >= getCount()) return null;
        if (isApkPosition(position)) {
            return this.apkThemes[position - builtInThemes.size()];
        } else {
            return this.builtInThemes.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.applock_item_theme, null);
            viewHolder.selectedImage = (ImageView) convertView.findViewById(R.id.selected_imgage);
            viewHolder.previewImage = (ImageView) convertView.findViewById(R.id.preview_imgage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The default preview is set first so a recycled cell does not keep the previous theme's
        // image while the new one loads.
        viewHolder.previewImage.setImageBitmap(defaultPreview);
        // The parent is cast to GridView to read the column width; the gridView field is used only
        // for the loader.
        GridView gridView = (GridView) parent;
        int columnWidth = gridView.getColumnWidth();
        // Example: if 5 dp comes to 15 px, a 300 px column gives a height of 1920 × 285 / 1080 =
        // 506 px, with integer division truncating.
        int padding = DisplayHelper.dpToPx(this.context, 5.0f);
        // keep the 1080x1920 aspect ratio of the previews
        int height = 1920 * (columnWidth - padding) / 1080;
        // The width is the full column, while the height is computed from the column minus
        // padding.
        convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, height));
        String themeName;
        if (isApkPosition(position)) {
            ApkThemeInfo apkTheme = (ApkThemeInfo) getItem(position);
            DrawableLoader loader = new DrawableLoader(this.context, apkTheme.imageUrl);
            // The preview view is tagged with the same url the loader is given.
            viewHolder.previewImage.setTag(apkTheme.imageUrl);
            // The loader is given the whole grid, not this cell's image view.
            loader.execute(this.gridView);
            // Badge for APK themes: a selected mark if its package is the current theme; otherwise
            // an eye if the package is installed and a download icon if it is not.
            if (this.selectedTheme.equals(apkTheme.packageName)) {//SETTED
                viewHolder.selectedImage.setImageResource(R.drawable.applock_theme_selected);
            } else {
                // The install check runs on every bind of an APK cell.
                boolean exists = MarketHelper.isAppInstalled(this.context, apkTheme.packageName);
                if (exists) {//NEED PREVIEW
                    viewHolder.selectedImage.setImageResource(R.drawable.applock_theme_eye);
                } else {//NEED DOWNLOAD
                    viewHolder.selectedImage.setImageResource(R.drawable.applock_theme_download);
                }

            }
            // The badge always shows for APK themes.
            viewHolder.selectedImage.setVisibility(View.VISIBLE);
        } else {
            ThemeInfo themeInfo = (ThemeInfo) getItem(position);
            // Built-in previews are decoded from the raw resource on every bind, replacing the
            // default preview set above.
            InputStream bitmapStream = context.getResources().openRawResource(themeInfo.previewResId);
            viewHolder.previewImage.setImageBitmap(BitmapFactory.decodeStream(bitmapStream));
            try {
                bitmapStream.close();
            } catch (IOException e) {
            }
            themeName = themeInfo.themeName;
            // Built-in cells are tagged with the theme name, while APK cells are tagged with the
            // image url.
            viewHolder.previewImage.setTag(themeName);
            viewHolder.previewImage.setBackgroundResource(R.color.applockColorGray);
            // Only the selected built-in theme shows the badge. Other cells hide it with GONE,
            // which also clears a badge left on a recycled cell.
            if (this.selectedTheme.equals(themeName)) {
                viewHolder.selectedImage.setImageResource(R.drawable.applock_theme_selected);
                viewHolder.selectedImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedImage.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Holds the badge and preview views of one cell and is stored as the cell's tag.
     */
    public static class ViewHolder {
        public ImageView selectedImage;
        public ImageView previewImage;
    }

}
