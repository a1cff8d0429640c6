package com.pelterel.library.applock.data;

import com.pelterel.library.R;
import com.pelterel.library.applock.model.ThemeInfo;

import java.util.HashMap;

/**
 * Fixed table of the built-in lock themes, filled once when the class loads.
 */
public class ThemeRegistry
{
	/**
	 * Each entry's key is its own themeName, so a new theme needs a unique name or it replaces an
	 * earlier entry. The fields hold resource ids: previewX, previewWidth, previewY and
	 * previewResId take drawables, and previewHeight takes a color. Each themeN block uses only
	 * its own themeN resources.
	 */
	public static HashMap<String, ThemeInfo> themes = new HashMap<String, ThemeInfo>(){
		{
			ThemeInfo theme0 = new ThemeInfo();
			theme0.previewX = R.drawable.applock_theme0_bg;
			theme0.previewWidth = R.drawable.applock_theme0_dotpress;
			theme0.previewY = R.drawable.applock_theme0_dot;
			theme0.previewHeight = R.color.applockPathColorTheme0;
			theme0.previewResId = R.drawable.applock_theme0_preview;
			theme0.themeName = "theme0";

			put(theme0.themeName, theme0);

			ThemeInfo theme1 = new ThemeInfo();
			theme1.previewX = R.drawable.applock_theme1_bg;
			theme1.previewWidth = R.drawable.applock_theme1_dotpress;
			theme1.previewY = R.drawable.applock_theme1_dot;
			theme1.previewHeight = R.color.applockPathColorTheme1;
			theme1.previewResId = R.drawable.applock_theme1_preview;
			theme1.themeName = "theme1";

			put(theme1.themeName, theme1);

			ThemeInfo theme2 = new ThemeInfo();
			theme2.previewX = R.drawable.applock_theme2_bg;
			theme2.previewWidth = R.drawable.applock_theme2_dotpress;
			theme2.previewY = R.drawable.applock_theme2_dot;
			theme2.previewHeight = R.color.applockPathColorTheme2;
			theme2.previewResId = R.drawable.applock_theme2_preview;
			theme2.themeName = "theme2";

			put(theme2.themeName, theme2);

			ThemeInfo theme3 = new ThemeInfo();
			theme3.previewX = R.drawable.applock_theme3_bg;
			theme3.previewWidth = R.drawable.applock_theme3_dotpress;
			theme3.previewY = R.drawable.applock_theme3_dot;
			theme3.previewHeight = R.color.applockPathColorTheme3;
			theme3.previewResId = R.drawable.applock_theme3_preview;
			theme3.themeName = "theme3";

			put(theme3.themeName, theme3);

			ThemeInfo theme4 = new ThemeInfo();
			theme4.previewX = R.drawable.applock_theme4_bg;
			theme4.previewWidth = R.drawable.applock_theme4_dotpress;
			theme4.previewY = R.drawable.applock_theme4_dot;
			theme4.previewHeight = R.color.applockPathColorTheme4;
			theme4.previewResId = R.drawable.applock_theme4_preview;
			theme4.themeName = "theme4";

			put(theme4.themeName, theme4);

			ThemeInfo theme5 = new ThemeInfo();
			theme5.previewX = R.drawable.applock_theme5_bg;
			theme5.previewWidth = R.drawable.applock_theme5_dotpress;
			theme5.previewY = R.drawable.applock_theme5_dot;
			theme5.previewHeight = R.color.applockPathColorTheme5;
			theme5.previewResId = R.drawable.applock_theme5_preview;
			theme5.themeName = "theme5";

			put(theme5.themeName, theme5);
		}
	};
}
