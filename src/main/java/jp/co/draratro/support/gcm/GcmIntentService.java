package jp.co.draratro.support.gcm;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Random;

import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.ViewMessageActivity;
import jp.co.draratro.support.analytics.AnalyticsHelper;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.server.response.Message;

/**
 * IntentService used to create notifications for GCM messages.
 * 
 */
public class GcmIntentService extends IntentService {

	/** Key used for retrieving messages from an Intent. */
	public static final String INTENT_KEY_MESSAGE = "notification";

	/** Log tag for this class. */
	public static final String LOG_TAG = GcmIntentService.class
			.getSimpleName();

	/** The push notifications' channel, as the other push receivers name it. */
	private static final String PUSH_CHANNEL_ID = "PUSH_CHANNEL_ID";

	/** Used for creating a unique notification ID and intent request codes. */
	private static final Random random = new Random();

	/** Default constructor. */
	public GcmIntentService() {
		super("GcmIntentService");
		Log.d(LOG_TAG, "Service created.");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(LOG_TAG, "Received Intent.");
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Only regular messages with extras produce a notification. Other message types, such as
		// deleted or send-error, are dropped.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				StringBuilder sb = new StringBuilder();
				sb.append("Intent extras: [");
				boolean first = true;
				// Logs key names only, not their values.
				for (String key : extras.keySet()) {
					if (!first) {
						sb.append(", ");
					}
					sb.append(key);
					first = false;
				}
				sb.append("].");
				Log.d(LOG_TAG, sb.toString());

				// The payload is a JSON string held under the "notification" extra.
				String messageJson = extras
						.getString(GcmIntentService.INTENT_KEY_MESSAGE);
				Log.d(LOG_TAG, "Received message JSON: " + messageJson + ".");

				try {
					Gson gson = new Gson();
					Message message = gson.fromJson(messageJson,
							Message.class);
					// Without the extra there is no message to show.
					if (message == null) {
						throw new JsonSyntaxException("no " + INTENT_KEY_MESSAGE + " extra");
					}
					sendNotification(message);

					AnalyticsHelper
							.getHelper(getApplicationContext())
							.recordEvent(
									new Event.Builder(
											Event.Type.NOTIFICATION_RECEIVED)
											.put(Event.Attribute.MESSAGE_ID,
													message.getMessageId())
											.build());

				} catch (JsonSyntaxException e) {
					Log.e(LOG_TAG, "Error parsing message JSON: " + e + ".");
				}

			}
		}

		// Reached for empty extras, other message types and JSON parse errors alike. This releases
		// the wake lock held for this intent by the receiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Puts the message into a notification and posts it. One notification
	 * should be created for each message.
	 * 
	 * @param message The message to create the notification from.
	 */
	private void sendNotification(Message message) {
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// A random ID makes each message its own notification instead of replacing the last one.
		// The activity receives the ID as an extra.
		int notificationId = random.nextInt();

		Intent intent = new Intent(this, ViewMessageActivity.class);
		intent.putExtra("notification", message);
		intent.putExtra("messageSource", "notifications");
		intent.putExtra("notificationId", notificationId);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);

		// A random request code keeps each PendingIntent distinct. Without FLAG_UPDATE_CURRENT, a
		// matching PendingIntent would be reused and a later notification would open with an
		// earlier message's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				random.nextInt(), intent, PendingIntent.FLAG_IMMUTABLE);

		String title;
		// Falls back to the app name when the message has no model.
		if (message.getModel() != null) {
			title = message.getModel();
		} else {
			title = getString(R.string.appNameInternal);
		}

		mNotificationManager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL_ID,
				getString(R.string.Push_Channel_Name), NotificationManager.IMPORTANCE_HIGH));
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, PUSH_CHANNEL_ID).setSmallIcon(
				R.drawable.icn_notification_small)
				.setContentTitle(title)
				.setContentText(message.getTitle())
				.setContentIntent(contentIntent)
				.setColor(getResources().getColor(R.color.sonyAccentColor));
		mNotificationManager.notify(notificationId, mBuilder.build());
	}
}
