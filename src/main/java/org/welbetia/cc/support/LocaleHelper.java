package org.welbetia.cc.support;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Helper class to manage internationalization (I18N) of apps in Android
 */
public class LocaleHelper {
    
    /**
     * Applies the saved language, falling back to the system language.
     *
     * @param context
     */
    public static Context applyDefaultLocale(Context context) {
        // The system language is used only when no language has been saved.
        String language = Locale.getDefault().getLanguage();
        String renderedLanguage = getSavedLanguage(context, language);
        return wrapContext(context, renderedLanguage);
    }
    
    /**
     * Applies the saved language, falling back to the given language.
     *
     * @param context
     * @param language
     * @return Context
     */
    public static Context applyLocale(Context context, String language) {
        // A saved language takes precedence over the language passed in.
        language = getSavedLanguage(context, language);
        return wrapContext(context, language);
    }
    
    /**
     * Helper method that updates the locale and returns a new, wrapped context for use.
     * @param context
     * @param language
     * @return
     */
    public static Context wrapContext(Context context, String language) {
        // Saves the language on every call, so the last applied one is used next time.
        saveLanguage(context, language);
        // From API 24 a new configured context is returned; older versions update the given
        // context's resources in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleHelper.createLocaleContext(context, language);
        }
        return LocaleHelper.updateLegacyLocale(context, language);
    }
    
    /**
     * Load the saved language preference.
     * @param context
     * @param defaultLocale
     * @return the default locale given an empty result
     */
    private static String getSavedLanguage(Context context, String defaultLocale) {
        // Returns the given default only when the key has never been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("Locale.Helper.Selected.Language", defaultLocale);
    }
    
    /**
     * Saves the currently selected language
     * @param context
     * @param language
     */
    private static void saveLanguage(Context context, String language) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("Locale.Helper.Selected.Language", language);
        // apply writes asynchronously, so this call does not wait for the disk write.
        editor.apply();
    }
    
    /**
     * Create a locale context, which wraps a Context given one element of the API.
     * @param context
     * @param language
     * @return Context with updated locale settings
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocaleContext(Context context, String language) {
        Locale locale = new Locale(language);
        // Also changes the process-wide default locale, not just this context.
        Locale.setDefault(locale);
        
        // setLocale and setLayoutDirection work on the Configuration object returned by the
        // resources, and createConfigurationContext then builds the new context from it.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        
        return context.createConfigurationContext(configuration);
    }
    
    /**
     * Updates a Context that uses the old API
     * @param context
     * @param language
     * @return Context
     */
    private static Context updateLegacyLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        
        Resources resources = context.getResources();
    
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
    
        // Layout direction is available only from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }
    
        // Changes the resources of the given context itself, which is returned unchanged.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
    
}
