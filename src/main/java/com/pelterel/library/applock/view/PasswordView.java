/*
 * The base class for pattern entry: it wraps a PatternView inflated from a layout, centres it, and
 * pads it horizontally by widthPercent. Pattern start and completion events are forwarded to a
 * PatternListener, and subclasses verify the pattern by overriding initListeners or a. The
 * constructors must call initPatternView before initListeners, because the listeners are attached
 * to patternView. The path colour and dot bitmaps come from ApkTheme when it reports a theme, and
 * otherwise from ThemeRegistry with theme0 as the fallback.
 */
package com.pelterel.library.applock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.pelterel.library.R;
import com.pelterel.library.applock.model.ThemeInfo;
import com.pelterel.library.applock.config.SettingShare;
import com.pelterel.library.applock.data.ThemeRegistry;
import com.pelterel.library.applock.theme.ApkTheme;
import com.eftimoff.patternview.PatternView;
import com.eftimoff.patternview.cells.Cell;

import java.util.ArrayList;

public class PasswordView extends BaseView implements com.eftimoff.patternview.PatternView.c {

    /**
     * Fraction of the width the pattern keeps; the rest is split into left and right padding.
     */
    private float widthPercent = 1f;
    protected String password = "";
    protected PatternListener patternListener;
    protected PatternView patternView;

    public PasswordView(Context context) {
        super(context);
        initPatternView();
        initListeners();
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ApplockPatternView);
        try {
            widthPercent = a.getFloat(R.styleable.ApplockPatternView_widthPercent, 1f);
        } catch (Exception e) {
        }
        a.recycle();
        initPatternView();
        initListeners();
    }

    /**
     * Stores the string unchanged; LockView and LoginView compare the detected pattern string
     * against it verbatim.
     */
    public static void savePassword(Context context, String password) {
        new SettingShare(context).putString(SettingShare.PASSWORD_KEY, password);
    }

    /**
     * Registers this view as the detected listener so that a receives completed patterns; LockView
     * overrides this method to use its own listeners instead.
     */
    protected void initListeners() {
        patternView.setOnPatternDetectedListener(this);
        patternView.setOnPatternStartListener(new PatternView.d() {
            @Override
            public void a() {
                if (patternListener != null)
                    patternListener.onPatternStart();
            }
        });
    }

    /**
     * Calls patternView.c() before reporting the pattern string and its length to the listener.
     */
    public void a(String passPattern, int length,
                  ArrayList<Cell> cells) {
        patternView.c();
        if (patternListener != null)
            patternListener.onPatternComplete(passPattern, length);
    }

    /**
     * When useDefaultTheme is true, the inner condition always holds, so theme0 is applied.
     * Otherwise ApkTheme wins if available, then the saved ThemeInfo, then theme0 if nothing is
     * saved.
     */
    public void refreshTheme(boolean useDefaultTheme) {
        Context context = getContext();
        SettingShare settingShare = new SettingShare(context);
        if (useDefaultTheme) {
            ThemeInfo themeInfo = settingShare.getThemeInfo();
            if ((themeInfo == null) || (useDefaultTheme))
                themeInfo = ThemeRegistry.themes.get("theme0");
            patternView.setPathColor(this.getResources().getColor(themeInfo.pathColorResId));
            patternView.setDefaultBitmap(themeInfo.dotResId);
            patternView.setSelectedBitmap(themeInfo.dotPressedResId);
            return;
        }
        ApkTheme apkTheme = new ApkTheme(context);
        if (apkTheme.isThemeAvailable()) {
            patternView.setPathColor(apkTheme.getPatternColor());
            patternView.setDefaultBitmap(apkTheme.getPattern1Bitmap());
            patternView.setSelectedBitmap(apkTheme.getPattern2Bitmap());
            return;
        }
        ThemeInfo themeInfo = settingShare.getThemeInfo();
        if ((themeInfo == null) || (useDefaultTheme))
            themeInfo = ThemeRegistry.themes.get("theme0");
        patternView.setPathColor(getResources().getColor(themeInfo.pathColorResId));
        patternView.setDefaultBitmap(themeInfo.dotResId);
        patternView.setSelectedBitmap(themeInfo.dotPressedResId);
    }

    public void reset() {
        password = "";
        patternView.c();
    }

    protected void initPatternView() {
        // Inflating with a null root means the layout's own root params are not applied, so
        // explicit WRAP_CONTENT params, centred in the parent, are given to addView.
        patternView = (PatternView) LayoutInflater.from(getContext()).inflate(R.layout.applock_layout_password, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(patternView, layoutParams);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 1000 with a fraction of 0.9 gives 100, so 50 px on each side;
        // vertical padding is always 0.
        int hPadding = ((int) (width * (1.0F - widthPercent)));
        this.setPadding(hPadding / 2, 0, hPadding / 2, 0);
    }

    /**
     * Reads only the registry and never consults ApkTheme; a null or unknown name falls back to
     * theme0.
     */
    public void setLocalTheme(String theme) {
        ThemeInfo themeInfo;
        if ((theme != null) && (ThemeRegistry.themes.containsKey(theme)))
            themeInfo = ThemeRegistry.themes.get(theme);
        else
            themeInfo = ThemeRegistry.themes.get("theme0");
        patternView.setPathColor(getResources().getColor(themeInfo.pathColorResId));
        patternView.setDefaultBitmap(themeInfo.dotResId);
        patternView.setSelectedBitmap(themeInfo.dotPressedResId);
    }

    public void setOnPatternListener(PatternListener patternListener) {
        this.patternListener = patternListener;
    }

    /**
     * An available ApkTheme takes precedence over the named theme, so the argument is used only
     * when no APK theme is reported.
     */
    public void setTheme(String theme) {
        ApkTheme apkTheme = new ApkTheme(getContext());
        if (apkTheme.isThemeAvailable()) {
            patternView.setPathColor(apkTheme.getPatternColor());
            patternView.setDefaultBitmap(apkTheme.getPattern1Bitmap());
            patternView.setSelectedBitmap(apkTheme.getPattern2Bitmap());
            return;
        }
        ThemeInfo themeInfo;
        if ((theme != null) && (ThemeRegistry.themes.containsKey(theme)))
            themeInfo = ThemeRegistry.themes.get(theme);
        else
            themeInfo = ThemeRegistry.themes.get("theme0");
        patternView.setPathColor(getResources().getColor(themeInfo.pathColorResId));
        patternView.setDefaultBitmap(themeInfo.dotResId);
        patternView.setSelectedBitmap(themeInfo.dotPressedResId);
    }

    /**
     * onPatternComplete comes from the base view for every finished pattern, while onSuccess and
     * onFailure come from the verifying subclasses.
     */
    public interface PatternListener {
        void onFailure(int code);

        void onPatternComplete(String pattern, int length);

        void onPatternStart();

        void onSuccess(String password);
    }
}
