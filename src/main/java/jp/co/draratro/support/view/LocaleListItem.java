/*
 * One row of the locale picker, showing a locale's country and language names in the device
 * language and a check mark when it is the locale currently used for queries.
 */
package jp.co.draratro.support.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

import jp.co.draratro.support.R;
import jp.co.draratro.support.settings.SettingsHelper;

public class LocaleListItem extends FrameLayout {

    private SettingsHelper settings;
    private TextView label;
    private View check;

    public LocaleListItem(Context c, SettingsHelper settingsHelper) {
        super(c);
        settings = settingsHelper;

        inflate(c, R.layout.locale_list_item, this);
        label = (TextView) findViewById(R.id.label);
        check = findViewById(R.id.check);
    }

    /**
     * With an English device locale, Locale("ja", "JP") reads "Japan (Japanese)"; the check shows
     * only when both language and country equal those of the query locale.
     */
    public void setLocale(Locale locale) {
        Locale queryLocale = settings.getQueryLocale();
        Locale systemLocale = settings.getDeviceLocale();
        label.setText(locale.getDisplayCountry(systemLocale) + " (" + locale.getDisplayLanguage(systemLocale) + ")");
        check.setVisibility(locale.getLanguage().equals(queryLocale.getLanguage()) && locale.getCountry().equals(queryLocale.getCountry()) ?
                VISIBLE : GONE);
    }
}
