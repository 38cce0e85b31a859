package jp.co.draratro.support.feedback;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * This class receives feedback-related intents, and starts FeedbackIntentService
 * with them.
 */
public class FeedbackBroadcastReceiver extends WakefulBroadcastReceiver {
    /**
     * Log tag; also printed when an intent is received.
     */
    public static final String TAG = FeedbackBroadcastReceiver.class.getSimpleName();

    /**
     * This method is called when the BroadcastReceiver is receiving an Intent
     * broadcast.
     * @param context the Context
     * @param intent  the received Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received intent, starting FeedbackIntentService.");

        // Rewrites the received intent to target FeedbackIntentService explicitly, keeping its
        // extras. The wakeful start holds a wake lock until the service calls
        // completeWakefulIntent.
        startWakefulService(context,
                intent.setComponent(new ComponentName(context.getPackageName(),
                        FeedbackIntentService.class.getName())));
        // Reports success when the broadcast is ordered.
        setResultCode(Activity.RESULT_OK);
    }
}
