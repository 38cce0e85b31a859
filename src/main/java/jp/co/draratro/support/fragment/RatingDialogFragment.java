/*
 * Shows a two-button prompt asking the user to rate the app. Each button records a FEEDBACK
 * analytics event with its own BUTTON_PRESS value, and the positive button also opens the store
 * page. Building the dialog marks it as shown in the settings helper, whatever the user then taps.
 */
package jp.co.draratro.support.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.util.Log;

import jp.co.draratro.support.R;
import jp.co.draratro.support.analytics.AnalyticsHelper;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.settings.SettingsHelper;

public class RatingDialogFragment extends DialogFragment {

    public static final String LOG_TAG = RatingDialogFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = RatingDialogFragment.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.rateMessage);

        builder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsHelper.getHelper(getActivity()).recordEvent(
                        new Event.Builder(Event.Type.FEEDBACK)
                                .put(Event.Attribute.BUTTON_PRESS, "rateNow")
                                .build());
                rateNow();
            }
        });

        // The negative button only records its event; the AlertDialog closes itself after any
        // button.
        builder.setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsHelper.getHelper(getActivity()).recordEvent(
                        new Event.Builder(Event.Type.FEEDBACK)
                                .put(Event.Attribute.BUTTON_PRESS, "noThanks")
                                .build());
            }
        });

        // The flag is set when the dialog is built, not when a button is pressed. Dismissing it
        // with back or an outside tap therefore still counts as shown, and a rebuild after
        // recreation sets it again.
        SettingsHelper.getHelper(getActivity()).setRatingDialogShown(true);

        return builder.create();
    }

    /**
     * Tries the market URI first. If no installed activity handles it, a VIEW intent for the web
     * rating URL is started instead and the ActivityNotFoundException is logged.
     */
    private void rateNow() {
        try {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, getMarketURI()));
        } catch (ActivityNotFoundException e) {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, getWebPageURI()));
            Log.e(LOG_TAG, "Error launching Google Play: " + e + ".");
        }
    }

    /**
     * Both URIs are parsed from the URL set held by SettingsHelper, so they are not fixed in this
     * class.
     */
    private Uri getMarketURI() {
        return Uri.parse(
                SettingsHelper.getHelper(getActivity()).getUrls().getMarketUrl());
    }

    private Uri getWebPageURI() {
        return Uri.parse(
                SettingsHelper.getHelper(getActivity()).getUrls().getAppRatingUrl());
    }

}
