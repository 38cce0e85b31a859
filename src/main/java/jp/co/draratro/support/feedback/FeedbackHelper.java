package jp.co.draratro.support.feedback;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * This class assists with feedback-related tasks, such as scheduling feedback notifications.
 */
public class FeedbackHelper {
    private final Context context;

    // Singleton instance
    private static FeedbackHelper INSTANCE;

    private FeedbackHelper(Context context) {
        this.context = context;
    }

    /**
     * Only the application context is kept, so the singleton never holds an activity. After the
     * first call, the argument is ignored.
     */
    public static FeedbackHelper getHelper(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new FeedbackHelper(context.getApplicationContext());
        }
        return INSTANCE;
    }

    public void scheduleFeedbackNotification(long triggerAtMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, FeedbackBroadcastReceiver.class);
        alarmIntent.putExtra(FeedbackIntentService.INTENT_EXTRA_SHOW_FEEDBACK_NOTIFICATION, true);

        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent, so
        // scheduling again replaces the pending alarm.
        PendingIntent feedbackIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // triggerAtMillis is a time since boot, not a delay from now. ELAPSED_REALTIME does not
        // wake the device, so delivery can wait until it is awake.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerAtMillis, feedbackIntent);
    }

}
