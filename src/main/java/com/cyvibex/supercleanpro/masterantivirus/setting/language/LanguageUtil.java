/*
 * Picks the locale that the app's resources should use and applies it. switchLanguage reads a
 * saved index, where 0 means follow the device. That case goes through resolveLocale, which on its
 * first call records the device locale tag and on later calls compares the stored tag with the
 * device's. A stored tag is mapped through buildLocale's short list of supported languages, and
 * other indices select fixed locales. restartApp broadcasts a style change and relaunches a given
 * activity in a fresh task.
 */
package com.cyvibex.supercleanpro.masterantivirus.setting.language;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.notification.service.NotificationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LanguageUtil {

	/**
	 * The IS_FIRST_SET_LANGUAGE flag makes the first call a setup step: it clears the flag, stores
	 * the device tag under LANGUAGE_DEFAULT and returns the device locale. Later calls return the
	 * device locale when the stored tag still matches it; otherwise they rebuild a locale from the
	 * stored tag. For example, stored "zh_HK" with the device now on "en_US" splits into zh and HK
	 * and yields zh_TW.
	 */
	private static Locale resolveLocale(Context context) {
		Locale locale = null;
		boolean isFirst = AppUtils.getPreferences(context,
				"IS_FIRST_SET_LANGUAGE", true);
		if (isFirst) {
			AppUtils.setPreferences(context, "IS_FIRST_SET_LANGUAGE", false);
			setDefaultLanguage(context);
			locale = Locale.getDefault();
		} else {
			String language = AppUtils.getPreferences(context,
					"LANGUAGE_DEFAULT", "en");
			if (language.equals(currentLocaleTag())) {
				locale = Locale.getDefault();
			} else {
				// A tag with no underscore gives one part and an empty country, and three or more
				// parts fall back to the device locale. Trailing empty parts are dropped, so "en_"
				// splits to just "en".
				String[] langAndCountry = language.split("_");
				if (langAndCountry.length == 2) {
					locale = buildLocale(langAndCountry[0], langAndCountry[1]);
				} else if (langAndCountry.length == 1) {
					locale = buildLocale(langAndCountry[0], "");
				} else {
					locale = Locale.getDefault();
				}
			}
		}
		return locale;
	}

	/**
	 * Joins language and country with an underscore, giving for example "en_US". A device locale
	 * with no country gives "en_".
	 */
	private static String currentLocaleTag() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		String country = l.getCountry();
		return language + "_" + country;
	}

	/**
	 * Returns the device locale unless the language is supported. For zh, HK and TW map to zh_TW
	 * and any other non-empty country maps to zh_CN. For pt, only BR is kept. Languages in the
	 * list get a language-only locale that drops the country, so "de" with "AT" gives de. zh with
	 * an empty country, pt outside Brazil and unlisted languages such as "nl" all keep the
	 * default.
	 */
	private static Locale buildLocale(String language, String country) {
		Locale locale = Locale.getDefault();
		String[] simpleLanguage = new String[] { "en", "ar", "de", "el", "es",
				"fr", "in", "it", "ja", "ko", "pl", "ru", "th", "tr", "uk",
				"vi" };
		List<String> list = new ArrayList<String>(Arrays.asList(simpleLanguage));
		if (language == null || language.length() <= 0) {
			return locale;
		}

		// Chinese: Hong Kong and Taiwan use Traditional, the rest Simplified
		if (language.equals("zh")) {
			if (country != null && country.length() > 0) {
				if (country.equals("HK") || country.equals("TW"))
					locale = new Locale(language, "TW");
				else
					locale = new Locale(language, "CN");
			}
		} else if (language.equals("pt")) {
			if (country != null && country.length() > 0) {
				if (country.equals("BR")) {
					locale = new Locale(language, country);
				} else {
					locale = Locale.getDefault();
				}
			} else {
				locale = Locale.getDefault();
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				if (language.equals(list.get(i))) {
					locale = new Locale(language);
					break;
				}
			}
		}
		return locale;
	}

	@SuppressWarnings("deprecation")
	public static void switchLanguage(Context context) {
		try {
			Resources resources = context.getResources();
			Configuration config = resources.getConfiguration();
			DisplayMetrics dm = resources.getDisplayMetrics();
			Locale locale = Locale.getDefault();

			int languageIndex = AppUtils.getPreferences(context,
					"LANGUAGE_SELECTED", 0);
			// An index outside 0 to 19 matches no case and leaves the device locale in place.
			switch (languageIndex) {
			case 0:
				locale = resolveLocale(context);
				break;
			case 1:
				locale = Locale.ENGLISH;
				break;
			case 2:
				locale = new Locale("ar");
				break;
			case 3:
				locale = Locale.GERMANY;
				break;
			case 4:
				locale = new Locale("el");
				break;
			case 5:
				locale = new Locale("es");
				break;
			case 6:
				locale = Locale.FRENCH;
				break;
			case 7:
				locale = new Locale("in");
				break;
			case 8:
				locale = Locale.ITALIAN;
				break;
			case 9:
				locale = Locale.JAPANESE;
				break;
			case 10:
				locale = Locale.KOREAN;
				break;
			case 11:
				locale = new Locale("pl");
				break;
			case 12:
				locale = new Locale("pt", "BR");
				break;
			case 13:
				locale = new Locale("ru");
				break;
			case 14:
				locale = new Locale("th");
				break;
			case 15:
				locale = new Locale("tr");
				break;
			case 16:
				locale = new Locale("uk");
				break;
			case 17:
				locale = new Locale("vi");
				break;
			case 18:
				locale = Locale.SIMPLIFIED_CHINESE;
				break;
			case 19:
				locale = Locale.TRADITIONAL_CHINESE;
				break;
			}

			// The configuration is rewritten only when the chosen locale differs from the current
			// one, so a repeat call with an unchanged choice skips updateConfiguration.
			if (!config.locale.equals(locale)) {
				config.locale = locale;
				resources.updateConfiguration(config, dm);
			}
		} catch (Exception e) {
			// Any failure is printed and swallowed, so callers cannot tell whether the locale
			// changed.
			e.printStackTrace();
		}
	}

	/**
	 * The broadcast goes out first, with the NotificationService style-change action. Then
	 * CLEAR_TASK together with NEW_TASK drops the current back stack and starts cls as the root of
	 * a fresh task; NEW_TASK also lets a non-activity context start it.
	 */
	public static void restartApp(Context context, Class<?> cls) {

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(NotificationService.NOTIFICATION_STYLE_CHANGE);
		context.sendBroadcast(broadcastIntent);

		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}

	/**
	 * Records the device's current tag, which resolveLocale later compares against to notice a
	 * change of device language.
	 */
	public static void setDefaultLanguage(Context context) {
		AppUtils.setPreferences(context, "LANGUAGE_DEFAULT",
				currentLocaleTag());
	}
}
