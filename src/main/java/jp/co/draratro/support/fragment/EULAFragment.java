/*
 * Shows the license-acceptance page: the license text, a spinner of query locales, and a checkbox
 * that enables the host's accept button. Picking a locale stores it through SettingsHelper and
 * re-applies the license text. The spinner rows label each locale by country and language in the
 * device locale, and the row for the stored locale is checked. All settings access uses the
 * SettingsHelper fetched in onAttach, which runs before the views are built.
 */
package jp.co.draratro.support.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.AcceptLicenseActivity;
import jp.co.draratro.support.settings.SettingsHelper;

public class EULAFragment extends BaseFragment {
    private CheckBox licenseCheck;
    private TextView licenseText;
    private Spinner localeSpinner;
    private LocaleSpinnerAdapter localeSpinnerAdapter;
    /**
     * Set in onAttach; read by the spinner listener, the checkbox setup and the inner adapter.
     */
    private SettingsHelper settingsHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        settingsHelper = SettingsHelper.getHelper(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView;
        rootView = View.inflate(getActivity(), R.layout.welcome_page_0, null);

        setupLicenseText(rootView);

        setupLocaleSpinner(rootView);

        initLicenseCheck(rootView);

        return rootView;
    }

    public void setupLicenseText(View rootView) {
        licenseText = (TextView) rootView.findViewById(R.id.licenseText);
        // LinkMovementMethod makes links inside the text tappable. This method runs again after
        // every locale pick, so the text is set from resources each time.
        licenseText.setMovementMethod(LinkMovementMethod.getInstance());
        licenseText.setText(R.string.FirstLaunch_AcceptLicenseText);
    }

    private void setupLocaleSpinner(final View rootView) {
        localeSpinner = (Spinner) rootView.findViewById(R.id.localeSpinner);
        localeSpinnerAdapter = new LocaleSpinnerAdapter(getContext());
        //update the label of this spinner
        localeSpinner.setAdapter(localeSpinnerAdapter);
        localeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinners also report their first layout, so this runs once for the item chosen
                // by setSelection below and writes that locale back even without user input.
                settingsHelper.setQueryLocale(localeSpinnerAdapter.getItem(position));
                setupLicenseText(rootView);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Positions the spinner on the stored query locale, looked up in the same list the adapter
        // holds.
        localeSpinner.setSelection(settingsHelper.getQueryLocales().indexOf(settingsHelper.getQueryLocale()));
    }

    private void initLicenseCheck(View rootView) {
        licenseCheck = (CheckBox) rootView.findViewById(R.id.welcome_page0_license_check);
        licenseCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((AcceptLicenseActivity) getActivity()).setAcceptLicenseButtonEnabled(isChecked);
            }
        });

        // Pre-checks the box when the license is accepted but the PP license is not. The listener
        // is attached first, so this also enables the accept button.
        if (settingsHelper.isLicenseAccepted() && !settingsHelper.isPPLicenseAccepted()) {
            //make check box status consist with AcceptLicense
            licenseCheck.setChecked(true);
        }
    }

    /**
     * Inner rather than static, so it reads the fragment's settingsHelper when drawing rows. Its
     * items are SettingsHelper's query locales, in that list's order.
     */
    public class LocaleSpinnerAdapter extends ArrayAdapter<Locale> {
        public LocaleSpinnerAdapter(Context context) {
            super(context, R.layout.locale_spinner_item,
                    SettingsHelper.getHelper(context).getQueryLocales());
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses a recycled row when one is given. The instanceof check leaves a row of
                // another type unlabelled instead of failing the cast.
                convertView = View.inflate(getContext(), R.layout.locale_spinner_dropdown_item, null);
            }

            if (convertView instanceof CheckedTextView) {
                Locale curLocale = getItem(position);
                Locale queryLocale = settingsHelper.getQueryLocale();
                Locale deviceLocale = settingsHelper.getDeviceLocale();
                CheckedTextView textView = (CheckedTextView) convertView;
                // Labels read "country (language)" in the device locale; for example, Locale.JAPAN
                // on an English device gives "Japan (Japanese)". The row is checked only when its
                // locale equals the stored query locale.
                textView.setText(getItem(position).getDisplayCountry(deviceLocale) + " (" + getItem(position).getDisplayLanguage(deviceLocale) + ")");
                textView.setChecked(curLocale.equals(queryLocale));
            }
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.locale_spinner_item, null);
            }

            if (convertView instanceof TextView) {
                Locale deviceLocale = settingsHelper.getDeviceLocale();
                TextView textView = (TextView) convertView;
                textView.setText(getItem(position).getDisplayCountry(deviceLocale) + " (" + getItem(position).getDisplayLanguage(deviceLocale) + ")");
            }
            return convertView;
        }
    }
}
