package jp.co.draratro.support.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Reads a string resource in a given language and country rather than the device's.
 */
public class LanguageUtil {

    public static String getStringByLocale(Context context, int resId, String language, String country) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language, country));
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }
}
