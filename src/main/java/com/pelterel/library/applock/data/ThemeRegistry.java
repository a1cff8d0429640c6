/*
 * Holds a fixed table of lock-screen themes, built once when the class is first used through the
 * instance initializer of an anonymous HashMap subclass. Each of the six entries, theme0 to
 * theme5, packs resource ids for the background, the normal and pressed dot, the path color and
 * the preview into a ThemeInfo. Callers look themes up by name in the public static map.
 */
package com.pelterel.library.applock.data;

import com.pelterel.library.R;
import com.pelterel.library.applock.model.ThemeInfo;

import java.util.HashMap;

public class ThemeRegistry
{
	/**
	 * Each entry's key is its own themeName, so a new theme needs a unique name or it replaces an
	 * earlier entry. The fields hold resource ids: backgroundResId, dotPressedResId, dotResId and
	 * previewResId take drawables, and pathColorResId takes a color. Each themeN block uses only
	 * its own themeN resources.
	 */
	public static HashMap<String, ThemeInfo> themes = new HashMap<String, ThemeInfo>(){
		{
			// The order of the field assignments does not matter, but themeName must be set before
			// put, because put reads it as the key.
			ThemeInfo theme0 = new ThemeInfo();
			theme0.backgroundResId = R.drawable.applock_theme0_bg;
			theme0.dotPressedResId = R.drawable.applock_theme0_dotpress;
			theme0.dotResId = R.drawable.applock_theme0_dot;
			theme0.pathColorResId = R.color.applockPathColorTheme0;
			theme0.previewResId = R.drawable.applock_theme0_preview;
			theme0.themeName = "theme0";

			// Inserts the entry only after all its fields are set, so the map never holds a
			// half-filled theme.
			put(theme0.themeName, theme0);

			ThemeInfo theme1 = new ThemeInfo();
			theme1.backgroundResId = R.drawable.applock_theme1_bg;
			theme1.dotPressedResId = R.drawable.applock_theme1_dotpress;
			theme1.dotResId = R.drawable.applock_theme1_dot;
			theme1.pathColorResId = R.color.applockPathColorTheme1;
			theme1.previewResId = R.drawable.applock_theme1_preview;
			theme1.themeName = "theme1";

			put(theme1.themeName, theme1);

			ThemeInfo theme2 = new ThemeInfo();
			theme2.backgroundResId = R.drawable.applock_theme2_bg;
			theme2.dotPressedResId = R.drawable.applock_theme2_dotpress;
			theme2.dotResId = R.drawable.applock_theme2_dot;
			theme2.pathColorResId = R.color.applockPathColorTheme2;
			theme2.previewResId = R.drawable.applock_theme2_preview;
			theme2.themeName = "theme2";

			put(theme2.themeName, theme2);

			ThemeInfo theme3 = new ThemeInfo();
			theme3.backgroundResId = R.drawable.applock_theme3_bg;
			theme3.dotPressedResId = R.drawable.applock_theme3_dotpress;
			theme3.dotResId = R.drawable.applock_theme3_dot;
			theme3.pathColorResId = R.color.applockPathColorTheme3;
			theme3.previewResId = R.drawable.applock_theme3_preview;
			theme3.themeName = "theme3";

			put(theme3.themeName, theme3);

			ThemeInfo theme4 = new ThemeInfo();
			theme4.backgroundResId = R.drawable.applock_theme4_bg;
			theme4.dotPressedResId = R.drawable.applock_theme4_dotpress;
			theme4.dotResId = R.drawable.applock_theme4_dot;
			theme4.pathColorResId = R.color.applockPathColorTheme4;
			theme4.previewResId = R.drawable.applock_theme4_preview;
			theme4.themeName = "theme4";

			put(theme4.themeName, theme4);

			ThemeInfo theme5 = new ThemeInfo();
			theme5.backgroundResId = R.drawable.applock_theme5_bg;
			theme5.dotPressedResId = R.drawable.applock_theme5_dotpress;
			theme5.dotResId = R.drawable.applock_theme5_dot;
			theme5.pathColorResId = R.color.applockPathColorTheme5;
			theme5.previewResId = R.drawable.applock_theme5_preview;
			theme5.themeName = "theme5";

			// The map is public, static and not final, so any code can add, replace or remove
			// themes, or swap the whole map, at run time.
			put(theme5.themeName, theme5);
		}
	};
}
