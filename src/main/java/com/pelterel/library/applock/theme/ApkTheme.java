/*
 * Reads lock screen colors, drawables and bitmaps from a separate installed package named in
 * SettingShare, looking each one up by resource name within that package's context. The
 * constructor builds the package context once. When that fails, every getter returns its default
 * instead of throwing: null for images, or white for colors. isCustomTheme and isThemeAvailable
 * let callers check the theme before they use these getters.
 */
package com.pelterel.library.applock.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.pelterel.library.applock.config.SettingShare;
import com.pelterel.library.applock.helper.MarketHelper;

/**
 * Loads lock screen resources from an installed theme package
 */
public class ApkTheme {
    private Context context;
    private Context themeContext;
    private String themePackage;
    public ApkTheme(Context context){
        this.context = context;
        this.themePackage = new SettingShare(this.context).getLockTheme();
        try {
            // CONTEXT_INCLUDE_CODE together with CONTEXT_IGNORE_SECURITY loads the other package's
            // code as well. A package that is missing or null leaves themeContext null.
            themeContext = this.context.createPackageContext(themePackage, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        }
        catch(Exception e){
        }
    }

    private int getThemeColor(String colorKey){
        // White is the result when there is no theme context or the lookup fails.
        int themeColor = Color.WHITE;
        if(themeContext != null ) {
            try {
                // getIdentifier returns 0 for an unknown name, and getColor(0) throws, which ends
                // in the white default.
                int resId = themeContext.getResources().getIdentifier(colorKey, "color", themePackage);
                themeColor = themeContext.getResources().getColor(resId);
            } catch (Exception e) {
            }
        }

        return themeColor;
    }

    private Drawable getThemeDrawable(String drawableKey){
        Drawable drawable = null;
        if(themeContext != null ) {
            try {
                int resId = themeContext.getResources().getIdentifier(drawableKey, "drawable", themePackage);
                // An unknown name gives id 0, and getDrawable throws, so the result stays null.
                drawable = themeContext.getResources().getDrawable(resId);
            } catch (Exception e) {

            }
        }

        return drawable;
    }

    private Bitmap getThemeBitmap(String drawableKey){
        Bitmap bitmap = null;
        if(themeContext != null ) {
            try {
                int resId = themeContext.getResources().getIdentifier(drawableKey, "drawable", themePackage);
                // decodeResource returns null when the resource cannot be decoded.
                bitmap = BitmapFactory.decodeResource(themeContext.getResources(), resId);
            } catch (Exception e) {

            }
        }

        return bitmap;
    }

    public Drawable getDigitalThemeDrawable(int index){
        Drawable drawable = null;
        try {
            // The name is built by suffix; for example, index 3 reads "selector_digital_theme3".
            drawable = getThemeDrawable("selector_digital_theme" + index);
        }
        catch (Exception ex){

        }

        return drawable;
    }

    public boolean isCustomTheme(){
        return new SettingShare(context).getThemeType().equals(SettingShare.THEME_TYPE_APK);
    }


    public boolean isThemeAvailable(){
        // True only when a package name is set, the APK theme type is chosen, and that package is
        // installed.
        return (themePackage!=null && isCustomTheme()) && MarketHelper.isAppInstalled(context, themePackage);
    }

    public Drawable getBackgroundDrawable(){
        Drawable drawable = null;
        try{
            drawable = getThemeDrawable("background");
        }
        catch (Exception ex){

        }

        return drawable;
    }

    public Bitmap getPattern1Bitmap(){
        Bitmap bitmap = null;
        try{
            bitmap = getThemeBitmap("pattern1");
        }
        catch (Exception ex){

        }

        return bitmap;
    }


    public Drawable getDotDrawable(){
        Drawable drawable = null;
        try {
            drawable = getThemeDrawable("selector_digital_theme_dot");
        }
        catch (Exception ex){

        }

        return drawable;
    }

    public Bitmap getPattern2Bitmap(){
        Bitmap bitmap = null;
        try{
            bitmap = getThemeBitmap("pattern2");
        }
        catch (Exception ex){

        }

        return bitmap;
    }

    public int getPatternColor(){
        // Reads the color named colorPatternPath, and falls back to white when it is missing.
        return getThemeColor("colorPatternPath");
    }


}
