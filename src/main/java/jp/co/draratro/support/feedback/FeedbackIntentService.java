/*
 * Runs on an IntentService worker thread for intents that FeedbackBroadcastReceiver forwards while
 * holding a wake lock. An intent flagged to show the notification, as FeedbackHelper's alarm is,
 * posts the feedback notification. An intent from one of its answer buttons passes the answer to
 * processFeedback and removes the notification. The buttons' PendingIntents go back through the
 * receiver to this service, and the content tap opens FeedbackDialogActivity.
 */
package jp.co.draratro.support.feedback;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import jp.co.draratro.support.R;

/**
 * This intent service handles showing the feedback notification and processing feedback.
 */
public class FeedbackIntentService extends IntentService {
    public static final String TAG = FeedbackIntentService.class.getSimpleName();
    /**
     * This extra is checked before the feedback-action extra, so an intent carrying both only
     * shows the notification.
     */
    public static final String INTENT_EXTRA_SHOW_FEEDBACK_NOTIFICATION = "ShowFeedbackNotification";
    public static final String INTENT_EXTRA_RECEIVE_FEEDBACK_ACTION = "ReceiveFeedbackAction";
    public static final String INTENT_EXTRA_SHOW_FEEDBACK_DIALOG = "ShowFeedbackDialog";
    public static final String INTENT_EXTRA_FEEDBACK_VALUE = "AppWasHelpful";
    /**
     * The same id both posts and cancels the notification, so a new post replaces any feedback
     * notification still showing.
     */
    public static final int FEEDBACK_NOTIFICATION_ID = 324637834;
    /**
     * The app's push notification channel, which the feedback notification shares.
     */
    private static final String PUSH_CHANNEL_ID = "PUSH_CHANNEL_ID";

    /**
     * Default constructor for service.
     */
    public FeedbackIntentService() {
        super(TAG);
    }

    /**
     * Builds and displays the feedback notification.
     */
    private void showFeedbackNotification() {
        Context context = this.getApplicationContext();
        // "Positive" button attaches a BroadcastReceiver for the feedback intent
        Intent positiveIntent = new Intent(context, FeedbackBroadcastReceiver.class);
        positiveIntent.putExtra(INTENT_EXTRA_RECEIVE_FEEDBACK_ACTION, true);
        positiveIntent.putExtra(INTENT_EXTRA_FEEDBACK_VALUE, true);
        // Own request code, so this PendingIntent does not replace the alarm's (code 0) extras
        PendingIntent positivePendingIntent = PendingIntent.getBroadcast(context, 2,
                positiveIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // "Negative" button attaches a BroadcastReceiver for the feedback intent
        Intent negativeIntent = new Intent(context, FeedbackBroadcastReceiver.class);
        negativeIntent.putExtra(INTENT_EXTRA_RECEIVE_FEEDBACK_ACTION, true);
        negativeIntent.putExtra(INTENT_EXTRA_FEEDBACK_VALUE, false);
        // Own request code, so this PendingIntent does not replace the positive one's extras
        PendingIntent negativePendingIntent = PendingIntent.getBroadcast(context, 1,
                negativeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Tapping the notification opens FeedbackDialogActivity
        Intent detailIntent = new Intent(context, FeedbackDialogActivity.class);
        detailIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 here does not clash with the alarm's, since activity and broadcast
        // PendingIntents are kept apart. SINGLE_TOP reuses the dialog activity if it is already on
        // top instead of stacking another.
        PendingIntent detailPendingIntent = PendingIntent.getActivity(context, 0,
                detailIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PUSH_CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(context.getString(R.string.appName));
        builder.setContentText(context.getString(R.string.feedbackMessage));
        NotificationCompat.Action positiveButton = new NotificationCompat.Action(0, context.getString(R.string.feedbackPositive), positivePendingIntent);
        builder.addAction(positiveButton);
        NotificationCompat.Action negativeButton = new NotificationCompat.Action(0, context.getString(R.string.feedbackNegative), negativePendingIntent);
        builder.addAction(negativeButton);
        builder.setContentIntent(detailPendingIntent);
        // Max priority matters before Android 8; from then on the channel's IMPORTANCE_HIGH below
        // decides.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setWhen(0L);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(context.getString(R.string.feedbackMessage));
        builder.setStyle(bigTextStyle);
        // Auto-cancel applies only to a tap on the notification body, not to action buttons, which
        // is why the answer branch cancels by id.
        builder.setAutoCancel(true);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This must run before notify on Android 8 and later. Re-creating an existing channel id
        // does not change its importance, so repeating it on every post has no further effect.
        mNotificationManager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL_ID,
                context.getString(R.string.Push_Channel_Name), NotificationManager.IMPORTANCE_HIGH));
        mNotificationManager.notify(FEEDBACK_NOTIFICATION_ID, builder.build());
    }

    private void processFeedback(boolean appWasHelpful) {
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // getBooleanExtra defaults to false, so an intent with neither extra skips both branches
        // and only releases its wake lock.
        if (intent.getBooleanExtra(INTENT_EXTRA_SHOW_FEEDBACK_NOTIFICATION, false)) {
            showFeedbackNotification();
        } else if (intent.getBooleanExtra(INTENT_EXTRA_RECEIVE_FEEDBACK_ACTION, false)) {
            boolean wasHelpful = intent.getBooleanExtra(INTENT_EXTRA_FEEDBACK_VALUE, false);
            processFeedback(wasHelpful);
            NotificationManager mNotificationManager =
                    (NotificationManager) this.getApplicationContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(FEEDBACK_NOTIFICATION_ID);
        }
        // Releases the wake lock taken by startWakefulService in FeedbackBroadcastReceiver. It
        // runs after either branch and stays last, so the device may sleep only once the work is
        // done.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
