package jp.co.draratro.support.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and starts GcmIntentService with them, holding a wake
 * lock until the service calls completeWakefulIntent.
 * 
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	/** Log tag for this class. */
	public static final String LOG_TAG = GcmBroadcastReceiver.class
			.getSimpleName();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOG_TAG, "Received intent, starting GcmIntentService.");
		// The intent keeps its extras and is sent to GcmIntentService explicitly.
		startWakefulService(context,
				intent.setComponent(new ComponentName(context.getPackageName(),
						GcmIntentService.class.getName())));
		setResultCode(Activity.RESULT_OK);
	}
}
