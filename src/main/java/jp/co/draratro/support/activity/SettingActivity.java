/*
 * Shows the settings list, sends each tapped row to its screen or dialog, and refreshes row
 * captions and region-specific rows every time the screen resumes. onCreate binds the views and
 * registers this activity as the one click listener for all twelve tappable views. onClick then
 * dispatches on the view id. Several rows hand off to the home screen's shared instance instead of
 * starting an activity here. The import row records an analytics event and opens a confirmation
 * dialog, whose Continue button either opens an external link or starts an in-app import screen,
 * depending on the region.
 */
package jp.co.draratro.support.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import jp.co.draratro.support.R;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.server.request.data.NotificationPrefsRequestData;
import jp.co.draratro.support.settings.SettingsHelper;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView menuNotificationTxt;
    private TextView menuCountryRegionTxt;
    private TextView menuImproveAgreementTxt;

    private View menuNotification;
    private View menuCountryRegion;
    private View menuLicenceAgreement;
    private View menuPrivacyPolicy;
    private View menuCaPrivacyNotice;
    private View menuImproveAgreement;
    private View menuAccessibility;
    private View menuLicenses;
    private View menuOfficialSite;
    private View menuImport;
    private View menuImportIcon;
    private View menuAbout;

    public SettingActivity() {
        super("Settings");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // The title comes from a string resource, so it follows the device language rather than
        // the "Settings" page name given to the base class.
        getActionBar().setTitle(getResources().getString(R.string.TabBarItem_Settings));
        menuNotification = viewById(R.id.setting_notifications);
        menuNotificationTxt = viewById(R.id.setting_notifications_txt);
        menuCountryRegion = viewById(R.id.setting_country_region);
        menuCountryRegionTxt = viewById(R.id.setting_country_region_txt);
        menuLicenceAgreement = viewById(R.id.setting_licence_agreement);
        menuPrivacyPolicy = viewById(R.id.setting_privacy_policy);
        menuCaPrivacyNotice = viewById(R.id.setting_ca_privacy_notice);
        menuImproveAgreement = viewById(R.id.setting_improve_agreement);
        menuImproveAgreementTxt = viewById(R.id.setting_improve_agreement_txt);
        menuAccessibility = viewById(R.id.setting_accessibility);
        menuLicenses = viewById(R.id.setting_licenses);
        menuOfficialSite = viewById(R.id.setting_official_site);
        menuImport = viewById(R.id.setting_import_from_my_sony);
        menuImportIcon = viewById(R.id.setting_import_from_my_sony_icon);
        menuAbout = viewById(R.id.setting_about);

        menuNotification.setOnClickListener(this);
        menuCountryRegion.setOnClickListener(this);
        menuLicenceAgreement.setOnClickListener(this);
        menuPrivacyPolicy.setOnClickListener(this);
        menuCaPrivacyNotice.setOnClickListener(this);
        menuImproveAgreement.setOnClickListener(this);
        menuAccessibility.setOnClickListener(this);
        menuLicenses.setOnClickListener(this);
        menuOfficialSite.setOnClickListener(this);
        menuImport.setOnClickListener(this);
        menuImportIcon.setOnClickListener(this);
        menuAbout.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown on this screen.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each of the twelve registered views has its own branch below; an id that matches none of
        // them does nothing.
        int id = v.getId();
        if (id == R.id.setting_notifications) {
            startActivity(new Intent(SettingActivity.this, NotificationSettingsActivity.class));
        } else if (id == R.id.setting_country_region) {
            startActivity(new Intent(SettingActivity.this, PickLocaleActivity.class));
        } else if (id == R.id.setting_licence_agreement) {
            startActivity(new Intent(SettingActivity.this, EulaActivity.class));
        } else if (id == R.id.setting_privacy_policy) {
            startActivity(new Intent(SettingActivity.this, PrivacyPolicyActivity.class));
        } else if (id == R.id.setting_ca_privacy_notice) {
            // This row and the accessibility, licenses and official site rows call methods on the
            // home activity's static instance rather than starting an activity from here.
            HomeActivity.instance.openCaliforniaPrivacy();
        } else if (id == R.id.setting_improve_agreement) {
            startActivity(new Intent(SettingActivity.this, PIMActivity.class));
        } else if (id == R.id.setting_accessibility) {
            HomeActivity.instance.openAccessibility();
        } else if (id == R.id.setting_licenses) {
            HomeActivity.instance.openSettingLicenses();
        } else if (id == R.id.setting_official_site) {
            HomeActivity.instance.openOfficialSite();
        }else if (id == R.id.setting_import_from_my_sony) {
            // The press is recorded before the dialog opens, so it is logged even if the user then
            // cancels; the dialog's own buttons record separate Continue and Cancel events.
            Event event = new Event.Builder(Event.Type.MY_SONY).put(Event.Attribute.BUTTON_PRESS,"import_Setting").build();
            getAnalytics().recordEvent(event);
            alertSignIn();
        } else if (id == R.id.setting_import_from_my_sony_icon) {
            // The icon beside the import row opens an information dialog instead of the import
            // flow.
            alertUpdateInfo();
        } else if (id == R.id.setting_about) {
            startActivity(new Intent(SettingActivity.this, AboutActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is read on every resume, not in onCreate, so changes made in the notification or
        // region screens show up when the user returns here.
        NotificationPrefsRequestData.NotificationLevel level = SettingsHelper.getHelper(this).getNotificationPrefs().getLevel();
        // Only the three listed levels change the caption; any other level leaves the previous
        // text in place.
        switch (level) {
            case OFF:
                menuNotificationTxt.setText(R.string.notificationSettingNone);
                break;
            case CRITICAL_ONLY:
                menuNotificationTxt.setText(R.string.notificationSettingCriticalOnly);
                break;
            case ALL:
                menuNotificationTxt.setText(R.string.notificationSettingAll);
                break;
        }
        //set current country Locale to text view
        Locale currentLocale = SettingsHelper.getHelper(this).getQueryLocale();
        // getDisplayCountry gives the country name in the device's default language, e.g.
        // "Belgium" for a query locale of nl_BE on an English device.
        String currentCountry = currentLocale.getDisplayCountry();
        String countryTxt = currentCountry;
        // In countries with several listed languages, the language is appended so the entries can
        // be told apart, e.g. fr_BE becomes "Belgium(French)" on an English device. This is a
        // substring test against the whole list, so any locale string found inside it takes this
        // form, not only a full entry.
        if ("nl_BE,fr_BE,fr_LU,de_LU,fr_CH,de_CH,en_HK,zh_HK,zh_MO,en_MO".contains(currentLocale.toString())) {
            countryTxt = currentCountry + "(" + currentLocale.getDisplayLanguage() + ")";
        }
        menuCountryRegionTxt.setText(countryTxt);
        //set improve agreement setting
        if (isUSA()) {
            menuCaPrivacyNotice.setVisibility(View.VISIBLE);
        } else if (isEU() || isHongKong() || isMacao()) {
            menuImproveAgreement.setVisibility(View.VISIBLE);
            // The caption reflects the stored agreement choice and is re-read on each resume, so a
            // change made in the agreement screen appears on return.
            if (SettingsHelper.getHelper(this).getImproveAgreement()) {
                menuImproveAgreementTxt.setText(R.string.Settings_PIM_Agree);
            } else {
                menuImproveAgreementTxt.setText(R.string.Settings_PIM_Disagree);
            }
        }
        //set Import My Sony message CTA
        if (isMySonyArea()) {
            menuImport.setVisibility(View.VISIBLE);
        }
        //set accessibility
        if (isFrance()) {
            menuAccessibility.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a dialog from a custom layout with Continue and Cancel buttons. It is not cancelable,
     * so one of the two must be pressed. The dialog is held in a one-element array so the
     * anonymous listeners, created before the dialog exists, can still reach it; they only run
     * after show, by which time the slot is filled.
     */
    private void alertSignIn() {
        final Dialog[] dialog = {null};
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);
        View contentView = View.inflate(this, R.layout.moveto_mysony_alert, null);
        TextView txtSignIn = contentView.findViewById(R.id.moveto_mysony_alert_continue);
        txtSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Event event = new Event.Builder(Event.Type.MY_SONY).put(Event.Attribute.BUTTON_PRESS,"import_Setting_Continue").build();
                getAnalytics().recordEvent(event);
                dialog[0].dismiss();
                // In Taiwan the import URL from settings is opened in whatever app handles it; if
                // no app resolves the intent, nothing happens.
                if (isTaiWan()) {
                    final Uri uri = Uri.parse(SettingsHelper.getHelper(SettingActivity.this).getUrls().getImportFromMySony());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        SettingActivity.this.startActivity(intent);
                    }
                } else {
                    // Elsewhere the in-app screen starts with extras saying it was opened from
                    // settings and for an import.
                    Intent intent= new Intent(SettingActivity.this, MySonyActivity.class);
                    intent.putExtra(MySonyActivity.TAG_ACTION_FROM, MySonyActivity.TAG_ACTION_FROM_SETTING);
                    intent.putExtra(MySonyActivity.TAG_ACTION_FOR, MySonyActivity.TAG_ACTION_FOR_IMPORT);
                    SettingActivity.this.startActivity(intent);
                }
            }
        });
        TextView txtCancel = contentView.findViewById(R.id.moveto_mysony_alert_cancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Event event = new Event.Builder(Event.Type.MY_SONY).put(Event.Attribute.BUTTON_PRESS,"import_Setting_Cancel").build();
                getAnalytics().recordEvent(event);
                dialog[0].dismiss();

            }
        });
        alertBuilder.setView(contentView);
        dialog[0] = alertBuilder.create();
        dialog[0].show();
    }

    /**
     * Shows a non-cancelable, single-button information dialog, using the same one-element array
     * pattern as alertSignIn.
     */
    private void alertUpdateInfo() {
        final Dialog[] dialog = {null};
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);
        View contentView = View.inflate(this, R.layout.alert_model_imported, null);
        TextView titleView = contentView.findViewById(R.id.alert_model_imported_title);
        // Each paragraph is a bullet, its text and a blank line. In the EU the text is two bullets
        // (the first message, then the fourth); elsewhere only the first paragraph appears.
        String msg = "・" + getResources().getString(R.string.AlertView_MySony_message_string1) + "\n\n";
        if (isEU()) {
            msg = msg + "・" + getResources().getString(R.string.AlertView_MySony_message_string4) + "\n\n";
        }
        titleView.setText(msg);
        TextView textView = contentView.findViewById(R.id.alert_model_imported_ok);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog[0].dismiss();
            }
        });
        alertBuilder.setView(contentView);
        dialog[0] = alertBuilder.create();
        dialog[0].show();
    }
}
