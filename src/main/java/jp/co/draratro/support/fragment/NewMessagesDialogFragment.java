/*
 * Builds an alert that tells the user how many new messages arrived for a model, and sends a
 * positive answer to the Messages page of HomeActivity. createDialog packs the model name and
 * MessageCount into the argument bundle, setArguments copies them into fields, and onCreateDialog
 * reads those fields to choose the text. Both buttons record a NOTIFICATIONS analytics event that
 * names the button pressed.
 */
package jp.co.draratro.support.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.HomeActivity;
import jp.co.draratro.support.analytics.AnalyticsHelper;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.server.response.MessageCount;

/**
 * Dialog that tells the user about new messages for a model.
 */
public class NewMessagesDialogFragment extends DialogFragment
{
    public static final String FRAGMENT_TAG = "NewMessagesDialogFragment";
    /**
     * Keys under which createDialog stores the model name and the count.
     */
    public static final String MODEL_NAME = "modelName";
    public static final String MESSAGE_COUNT = "messageCount";

    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With a null model or count the dialog gets no message, only the two buttons. A count
        // above 1 uses the plural string with the model and the count; for example, a count of 3
        // gives moreThanOneNewMessage(model, 3). A count of 1, 0 or lower uses the single-message
        // string with the model only.
        if (messageCount != null && model != null)
        {
            if (messageCount.getNewMessageCount() > 1)
            {
                builder.setMessage(getActivity().getString(R.string.moreThanOneNewMessage, model,
                        messageCount.getNewMessageCount()));
            }
            else
            {
                builder.setMessage(getActivity().getString(R.string.oneNewMessage, model));
            }
        }
        builder.setPositiveButton(R.string.viewNewMessages, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                AnalyticsHelper.getHelper(getActivity())
                        .recordEvent(new Event.Builder(Event.Type.NOTIFICATIONS).put(Event.Attribute.LEGACY_MESSAGES_DIALOG, "view").build());
                dialog.dismiss();
                // Inside HomeActivity the page is switched in place; from any other activity,
                // HomeActivity is started with CLEAR_TOP and a DefaultTab extra of "Messages".
                if (getActivity() instanceof HomeActivity)
                {
                    ((HomeActivity) getActivity()).setCurrentPage("Messages");
                }
                else
                {
                    Intent i = new Intent(getActivity(), HomeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("DefaultTab", "Messages");
                    startActivity(i);
                }
            }
        });
        builder.setNegativeButton(R.string.dontViewNewMessages, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                AnalyticsHelper.getHelper(getActivity())
                        .recordEvent(new Event.Builder(Event.Type.NOTIFICATIONS).put(Event.Attribute.LEGACY_MESSAGES_DIALOG, "cancel").build());
                dialog.dismiss();
            }
        });
        return builder.create();
    }


    public static NewMessagesDialogFragment createDialog(String model, MessageCount messageCount)
    {
        NewMessagesDialogFragment messagesDialogFragment = new NewMessagesDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(MODEL_NAME, model);
        arguments.putParcelable(MESSAGE_COUNT, messageCount);
        messagesDialogFragment.setArguments(arguments);
        return messagesDialogFragment;
    }

    /**
     * Cached copies of the arguments, read by onCreateDialog.
     */
    private String model;
    private MessageCount messageCount;

    @Override
    public void setArguments(Bundle args)
    {
        // The fields are filled as soon as arguments are attached, before onCreateDialog needs
        // them.
        super.setArguments(args);
        model = args.getString(MODEL_NAME);
        messageCount = args.getParcelable(MESSAGE_COUNT);
    }

}
