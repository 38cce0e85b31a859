/*
 * Shows a rating prompt. Its positive button opens the app's store listing, and its negative
 * button only closes the dialog. Both buttons report a feedback button-press event through
 * ReportUtils with the AnalyticsHelper. Both target URLs come from SettingsHelper's URL settings.
 * The web rating page is used when no activity can handle the market link.
 */
package jp.co.draratro.support.dialog;

import util.ReportUtils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import jp.co.draratro.support.R;
import jp.co.draratro.support.analytics.AnalyticsHelper;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.settings.SettingsHelper;

public class RateDialog extends AlertDialog {

    public static final String LOG_TAG = RateDialog.class.getSimpleName();

    public RateDialog(final Context context) {
        super(context);

        setMessage(context.getResources().getString(R.string.rateMessage));
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.rate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsHelper helper = AnalyticsHelper.getHelper(context);
                ReportUtils.reportEvent(new Event.Builder(Event.Type.FEEDBACK), Event.Attribute.BUTTON_PRESS, "rateNow", helper);
                rateNow();
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.noThanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsHelper helper = AnalyticsHelper.getHelper(context);
                ReportUtils.reportEvent(new Event.Builder(Event.Type.FEEDBACK), Event.Attribute.BUTTON_PRESS, "noThanks", helper);
            }
        });
        // The shown flag is set when the dialog is constructed, so it is already true before
        // show() is called, and stays true even if the dialog is never displayed.
        SettingsHelper.getHelper(context).setRatingDialogShown(true);
    }

    private Uri getMarketURI() {
        SettingsHelper helper = SettingsHelper.getHelper(getContext());
        return Uri.parse(helper.getUrls().getMarketUrl());
    }

    private Uri getWebPageURI() {
        SettingsHelper helper = SettingsHelper.getHelper(getContext());
        return Uri.parse(helper.getUrls().getAppRatingUrl());
    }

    /**
     * The market URI is tried first. If no installed app handles it, the ActivityNotFoundException
     * switches to the web rating page. The error is logged only after that fallback activity has
     * been started.
     */
    private void rateNow() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, getMarketURI());
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, getWebPageURI());
            getContext().startActivity(intent);
            Log.e(LOG_TAG, "Error launching Google Play: " + e + ".");
        }
    }

}
