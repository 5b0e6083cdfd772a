/*
 * Stores the chosen UI language in default shared preferences under "current_language" and builds
 * Contexts whose resources use that language. applySavedLanguage reads the stored code, falling
 * back to the device language, then goes through applyLanguage, which saves it again. So after the
 * first call the fallback is persisted too. getLanguageName maps the stored value to a display
 * name using two parallel string-array resources, and getSupportedLocale maps the device locale
 * onto one of a fixed set of language_country pairs.
 */
package com.sytetor.lolreadyup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LanguageUtils {
    public static Context applySavedLanguage(Context context) {
        final String language = getSavedLanguage(context);
        return applyLanguage(context, language);
    }

    public static Context applyLanguage(Context context, String language) {
        // Saving comes before building the context; commit writes to preferences synchronously, so
        // a following read sees the new value.
        saveLanguage(context, language);
        return createLocalizedContext(context, language);
    }

    public static String getSavedLanguage(Context ctx) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Null marks "never chosen"; an empty string is returned as stored.
        String language = pref.getString("current_language", null);

        // if no language previously saved, then get system default language
        if (language == null) {
            // Only the language part of the device locale is used, e.g. "de" for a German locale
            // with any country.
            language = Locale.getDefault().getLanguage();
        }

        return language;
    }

    private static void saveLanguage(Context ctx, String language) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString("current_language", language);
        editor.commit();
    }

    private static Context createLocalizedContext(Context context, String language) {
        Locale locale = new Locale(language);
        Resources res = context.getResources();
        // Copies the current configuration so the shared Resources configuration is not changed;
        // only the returned context uses the new locale.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        context = context.createConfigurationContext(config);

        return context;
    }
    
	public static String getLanguageName(Context ctx) {
		// The two arrays are read as parallel: the name at index i belongs to the locale value at
		// index i.
		final String[] locale_names = ctx.getResources()
				.getStringArray(R.array.language_array);
		final String[] locale_values = ctx.getResources()
				.getStringArray(R.array.locale_array);

		String current_locale = PreferenceManager.getDefaultSharedPreferences(
				ctx).getString("current_language", null);

		if (current_locale == null) {
			// The fallback is in "ll_CC" form, e.g. "fr_FR" on a French device.
			current_locale = LanguageUtils.getSupportedLocale().toString();
		}
		
		// If no locale value matches, the first language name is returned.
		String ret = locale_names[0];
		
		// get value in locale names that corresponds to the current locale
		for (int i = 0; i < locale_values.length; i++) {
			String str = locale_values[i];
			// A match needs the stored value to begin with an array entry, so a short entry can
			// match a longer stored value; the first matching entry wins.
			if (current_locale.startsWith(str)) {
				ret = locale_names[i];
				break;
			}
		}
		
		return ret;
	}
	
    /**
     * Finds the locale matching the device's current locale as best as possible.
     * @return a Locale built from the matching language and country string.
     */
    public static Locale getSupportedLocale() {
        Locale l = Locale.getDefault();
        // Any device language outside the checked list yields en_US.
        String loc = "en_US";	// default to en_US
        
        // compare based on two letter language code
        if (l.toString().startsWith("en")) {
        	loc = "en_US";
        } else if (l.toString().startsWith("de")) {
        	loc = "de_DE";
        } else if (l.toString().startsWith("fr")) {
        	loc = "fr_FR";
        } else if (l.toString().startsWith("it")) {
        	loc = "it_IT";
        } else if (l.toString().startsWith("ko")) {
        	loc = "ko_KR";
        } else if (l.toString().startsWith("ru")) {
        	loc = "ru_RU";
        } else if (l.toString().startsWith("tr")) {
        	loc = "tr_TR";
        } else if (l.toString().startsWith("pt")) {
        	loc = "pt_BR";
        } else if (l.toString().startsWith("es")) {
        	loc = "es_MX";
        }
        
        // The fixed "ll_CC" string is split into language and country, e.g. a device locale
        // "pt_PT" gives "pt_BR" and then new Locale("pt", "BR").
        return new Locale(loc.substring(0, 2), loc.substring(3));
    }
}
