/*
 * Receives FCM messages, drops repeated deliveries and turns data payloads into notifications that
 * open HomeActivity. On each delivery handleIntent runs first. It records the notification ID
 * under its model in SettingsHelper's pushed-message list and continues to the default handling
 * only for IDs it has not seen. The default handling then dispatches to onMessageReceived. That
 * method maps the data payload onto a Message, posts a notification, records an analytics event
 * and attaches a notification object built from the raw bundle. onNewToken stores each refreshed
 * token in the saved notification preferences.
 */
package jp.co.draratro.support.fcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.mobileconnectors.pinpoint.internal.core.util.StringUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.reflect.TypeToken;

import version.info.TypedHolder;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.HomeActivity;
import jp.co.draratro.support.adapter.MessageAdapter;
import jp.co.draratro.support.analytics.AnalyticsHelper;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.server.request.data.NotificationPrefsRequestData;
import jp.co.draratro.support.server.response.Message;
import jp.co.draratro.support.settings.SettingsHelper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Receives messages from the FCM server.
 * <p/>
 * The receipt of the message will cause onMessageReceived or handleIntent to be called.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String INTENT_KEY_MESSAGE_ID = "messageId";
    public static final String INTENT_KEY_NOTIFICATION_ID = "notificationId";
    public static final String INTENT_KEY_MESSAGE_SOURCE = "messageSource";
    public static final String INTENT_KEY_MESSAGE = "notification";
    private static final String TAG = "MyFirebaseMsgService";
    private static final String PUSH_CHANNEL_ID = "PUSH_CHANNEL_ID";
    private static final String PUSH_CHANNEL_NAME = "PUSH_CHANNEL_NAME";
    /**
     * One static SecureRandom, shared by all instances, supplies both the notification IDs and the
     * PendingIntent request codes.
     */
    private static final SecureRandom random = new SecureRandom();

    private Handler handler;

    public MyFirebaseMessagingService() {
        // A Handler built with no argument binds to the looper of the thread that constructs the
        // service.
        this.handler = new Handler();
    }

    /**
     * Create a notification to inform the user that a server-specified message has been received.
     *
     * @param message message to be sent as a notification.
     */

    @SuppressLint({"WrongConstant", "UnspecifiedImmutableFlag"})
    private void sendNotification(Message message) {
        final NotificationManager nm =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder nb;
        // Any int, negative included, can come out here. The same value is passed to notify and
        // put into the intent extras, so the activity that opens receives the ID of the
        // notification that launched it.
        int notificationId = random.nextInt();
        Intent resultIntent = new Intent(this, HomeActivity.class);
        resultIntent.setData(Uri.parse("ExampleApp://add?data=model"));
        resultIntent.setAction(Intent.ACTION_VIEW);
        // This putExtra overload only compiles because Message is Parcelable or Serializable. The
        // whole message travels with the intent, so HomeActivity gets it without any lookup.
        resultIntent.putExtra(INTENT_KEY_MESSAGE, message);
        resultIntent.putExtra(INTENT_KEY_MESSAGE_SOURCE, "notifications");
        resultIntent.putExtra(INTENT_KEY_NOTIFICATION_ID, notificationId);

        PendingIntent resultPendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // A fresh random request code gives each PendingIntent its own identity. Without it,
            // FLAG_UPDATE_CURRENT would overwrite the extras of another pending notification. From
            // Android 12 a mutability flag is required, hence FLAG_IMMUTABLE there.
            resultPendingIntent = PendingIntent.getActivity(this, random.nextInt(), resultIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Before Android 12 no mutability flag is required. The random request code still
            // keeps each pending notification's extras apart.
            resultPendingIntent = PendingIntent.getActivity(this, random.nextInt(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        String contentTitle;
        // A message without a model falls back to the app name as the title. The message title
        // always becomes the body text.
        if (message.getModel() != null) {
            contentTitle = message.getModel();
        } else {
            contentTitle = getString(R.string.appNameInternal);
        }

        nb = new Notification.Builder(this);
        String channelname = this.getResources().getString(R.string.Push_Channel_Name);
        // The channel is created again for every notification. createNotificationChannel with an
        // existing ID does not reset the user's settings for that channel.
        NotificationChannel notificationChannel = new NotificationChannel(PUSH_CHANNEL_ID, channelname, NotificationManager.IMPORTANCE_HIGH);
        nm.createNotificationChannel(notificationChannel);
        nb.setChannelId(PUSH_CHANNEL_ID);
        nb.setSmallIcon(R.drawable.icn_notification_small);
        nb.setContentTitle(contentTitle);
        nb.setContentText(message.getTitle());
        nb.setContentIntent(resultPendingIntent);
        nb.setColor(getResources().getColor(R.color.sonyAccentColor, null));
        // Each call posts under a new random ID, so a new message adds its own notification
        // instead of replacing the previous one.
        nm.notify(notificationId, nb.build());
    }

    @Override
    public void handleIntent(Intent intent) {
        // The extras are wrapped in a RemoteMessage only to read the data map before the default
        // handling sees the delivery.
        Bundle data = intent.getExtras();
        RemoteMessage message = new RemoteMessage(data);
        Map<String, String> payload = message.getData();
        String notificationId = payload.get("notification_id");
        String model = payload.get("model");
        // If StringUtil.isNullOrEmpty holds for either value, the message skips the pushed-message record and
        // goes straight to the default handling.
        if (StringUtil.isNullOrEmpty(notificationId) || StringUtil.isNullOrEmpty(model)) {
            super.handleIntent(intent);
            return;
        }
        SettingsHelper settingsHelper = SettingsHelper.getHelper(this.getApplicationContext());
        // Stored as a JSON list of DeletedMessage, one entry per model with the notification IDs
        // already seen. If StringUtil.isBlank holds for the stored value, the list starts empty.
        String oldPushed = settingsHelper.getPushedMessages();
        List<MessageAdapter.DeletedMessage> deletedMessageList;
        if(!StringUtil.isBlank(oldPushed)) {
            Type listType = new TypeToken<List<MessageAdapter.DeletedMessage>>() {}.getType();
            // If the stored value is not valid JSON for this list type, Gson throws
            // JsonSyntaxException, and nothing in this method catches it.
            deletedMessageList = new Gson().fromJson(oldPushed, listType);
        } else {
            deletedMessageList = new ArrayList<>();
        }
        int currentModelIndex = -1;
        // Every entry is scanned. The method returns as soon as any entry with this model already
        // holds the ID. If several entries share the model, the last one's index is kept.
        for (int i = 0; i < deletedMessageList.size(); i++) {
            MessageAdapter.DeletedMessage deletedMessage = deletedMessageList.get(i);
            if(model.equals(deletedMessage.getModel())) {
                // A message that was already pushed is not handled again.
                if(deletedMessage.containsId(notificationId)) {
                    // Returning here skips super.handleIntent, so onMessageReceived never runs for
                    // the repeated delivery.
                    return;
                }
                currentModelIndex = i;
            }
        }
        // Example: with the stored list [{model "A", ids ["1"]}], a delivery of model "A" with ID
        // "2" finds index 0 and adds "2" there. A delivery of model "B" with ID "2" appends the
        // new entry {model "B", ids ["2"]}.
        if (currentModelIndex > -1) {
            deletedMessageList.get(currentModelIndex).addId(notificationId);
        } else {
            MessageAdapter.DeletedMessage messageData = new MessageAdapter.DeletedMessage(model, new ArrayList<>());
            messageData.addId(notificationId);
            deletedMessageList.add(messageData);
        }
        Gson gson = new Gson();
        String stringPushed = gson.toJson(deletedMessageList);
        // The list is saved before the default handling runs. A delivery therefore counts as seen
        // even if the later handling fails.
        settingsHelper.setPushedMessages(stringPushed);
        super.handleIntent(intent);
    }

    /**
     * Called when message is received.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // The toString form of the map is logged only; the parsing below uses the Gson form
            // instead.
            String asString = remoteMessage.getData().toString();
            Log.d(TAG, "Received message JSON+getData: " + asString + ".");
            try {
                // The data map is serialised to a JSON object and then read back as a Message.
                // Payload keys therefore fill Message fields under Gson's field naming, and keys
                // that match no field are ignored.
                String json = new Gson().toJson(remoteMessage.getData());
                Message message = new Gson().fromJson(json, Message.class);
                // The notification is posted before the analytics event. A JsonSyntaxException
                // from the parse skips both of them.
                sendNotification(message);
                AnalyticsHelper helper = AnalyticsHelper.getHelper(this.getApplicationContext());
                // The recorded event is keyed by the message's own ID, not by the random
                // notification ID.
                helper.recordEvent(new Event.Builder(Event.Type.NOTIFICATION_RECEIVED).put(Event.Attribute.MESSAGE_ID, message.getMessageId()).build());

            } catch (JsonSyntaxException e) {
                Log.e(TAG, "Error parsing message JSON: " + e + ".");
            }

        }

        // Build the notification payload from the bundle if it has not been built yet.
        Bundle bundle = remoteMessage.bundle;
        // Runs at most once per message: a non-null notification skips this block, set at its end.
        if (remoteMessage.notification == null && TypedHolder.hasNotificationFlag(bundle)) {
            TypedHolder typedHolder = new TypedHolder(bundle);
            // The notification is built from the whole holder. The value assigned to
            // remoteMessage.notification at the end of this block is this object.
            RemoteMessage.Notification builder = new RemoteMessage.Notification(typedHolder);
            String titleLocKey = typedHolder.getRawString("gcm.n.title");
            titleLocKey = typedHolder.getLocKey("gcm.n.title");
            Object[] args = typedHolder.getLocArgs("gcm.n.title");
            String[] titleLocArgs = null;
            if (args != null) {
                titleLocArgs = new String[args.length];
                for (int i = 0; i < titleLocArgs.length; i++) {
                    titleLocArgs[i] = String.valueOf(args[i]);
                }
            }
            String bodyLocKey = typedHolder.getRawString("gcm.n.body");
            bodyLocKey = typedHolder.getLocKey("gcm.n.body");
            args = typedHolder.getLocArgs("gcm.n.body");
            String[] bodyLocArgs = null;
            if (args != null) {
                bodyLocArgs = new String[args.length];
                for (int i = 0; i < bodyLocArgs.length; i++) {
                    bodyLocArgs[i] = String.valueOf(args[i]);
                }
            }
            bodyLocKey = typedHolder.getRawString("gcm.n.icon");
            if (TextUtils.isEmpty(typedHolder.getRawString("gcm.n.sound2"))) {
                typedHolder.getRawString("gcm.n.sound");
            }
            bodyLocKey = typedHolder.getRawString("gcm.n.tag");
            bodyLocKey = typedHolder.getRawString("gcm.n.color");
            bodyLocKey = typedHolder.getRawString("gcm.n.click_action");
            bodyLocKey = typedHolder.getRawString("gcm.n.android_channel_id");
            String link = typedHolder.getRawString("gcm.n.link_android");
            if (TextUtils.isEmpty(link)) {
                link = typedHolder.getRawString("gcm.n.link");
            }
            if (!TextUtils.isEmpty(link)) {
                Uri uri = Uri.parse(link);
            }
            bodyLocKey = typedHolder.getRawString("gcm.n.image");
            bodyLocKey = typedHolder.getRawString("gcm.n.ticker");
            Integer numNotificationPriority = typedHolder.getInteger("gcm.n.notification_priority");
            Integer numVisibility = typedHolder.getInteger("gcm.n.visibility");
            Integer numNotificationCount = typedHolder.getInteger("gcm.n.notification_count");
            Boolean boolSticky = typedHolder.getBoolean("gcm.n.sticky");
            Boolean boolLocalOnly = typedHolder.getBoolean("gcm.n.local_only");
            Boolean boolDefaultSound = typedHolder.getBoolean("gcm.n.default_sound");
            Boolean boolDefaultVibrateTimings = typedHolder.getBoolean("gcm.n.default_vibrate_timings");
            Boolean boolDefaultLightSettings = typedHolder.getBoolean("gcm.n.default_light_settings");

            Long jArrEventTime = typedHolder.getEventTime();
            int[] iArrLightSettings = typedHolder.getLightSettings();
            long[] jArrVibrateTimings = typedHolder.getVibrateTimings();

            remoteMessage.notification = builder;
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        // No-op.
    }

    @Override
    public void onNewToken(String token) {
        // The full saved preference object is read and written back, so the other notification
        // preferences survive the token change.
        SettingsHelper helper = SettingsHelper.getHelper(this);
        NotificationPrefsRequestData data = helper.getNotificationPrefs();
        data.setToken(token);  //replace the key with new token
        helper.setNotificationPrefs(data);

    }

}
