/*
 * Builds the feedback question as an AlertDialog inside the activity that shows it. Each answer
 * button sends a FEEDBACK analytics event tagged with the button pressed, then finishes the host
 * activity, so the dialog and its activity close together.
 */
package jp.co.draratro.support.feedback;

import util.ReportUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.co.draratro.support.R;
import jp.co.draratro.support.analytics.AnalyticsHelper;
import jp.co.draratro.support.analytics.Event;

/**
 * This fragment shows the feedback dialog.
 */
public class FeedbackDialogFragment extends DialogFragment {
    public static final String LOG_TAG = FeedbackDialogFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = FeedbackDialogFragment.class.getSimpleName();

    /**
     * Public no-argument constructor, which the fragment manager needs to recreate the fragment
     * after a configuration change.
     */
    public FeedbackDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.appName);
        builder.setMessage(R.string.feedbackMessage);

        // The two listeners differ only in the "positive" or "negative" value sent under
        // BUTTON_PRESS. A fresh Event.Builder is made for each press, and getActivity() is read at
        // click time, not when the dialog is built.
        builder.setPositiveButton(R.string.feedbackPositive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                AnalyticsHelper analytics = AnalyticsHelper.getHelper(getActivity());
                ReportUtils.reportEvent(new Event.Builder(Event.Type.FEEDBACK), Event.Attribute.BUTTON_PRESS, "positive", analytics);
                getActivity().finish();
            }
        });
        builder.setNegativeButton(R.string.feedbackNegative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                AnalyticsHelper analytics = AnalyticsHelper.getHelper(getActivity());
                ReportUtils.reportEvent(new Event.Builder(Event.Type.FEEDBACK), Event.Attribute.BUTTON_PRESS, "negative", analytics);
                getActivity().finish();
            }
        });
        return builder.create();
    }

    /**
     * Back or a tap outside closes the dialog, and with it its host, as the buttons do.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getActivity().finish();
    }
}
