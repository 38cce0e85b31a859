/*
 * Receives the alarm broadcasts armed by LocalPushHelper and posts a notification that opens
 * WelcomeActivity when tapped. onReceive stores the delivered context in a field before calling
 * sendNotification, which reads that field, so the two must run in that order. Both reminder types
 * post the same bookmark message.
 */
package jp.co.draratro.support.localpush;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.security.SecureRandom;

import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.WelcomeActivity;

import androidx.core.app.NotificationCompat;

public class LocalPushReceiver extends BroadcastReceiver {

    /**
     * The same id is used to register the channel and to build the notification; registering a
     * channel whose id already exists does not create a second one.
     */
    private static final String PUSH_CHANNEL_ID = "PUSH_CHANNEL_ID";
    private static final SecureRandom random = new SecureRandom();
    private Context context;

    @SuppressLint({"NotificationTrampoline", "WrongConstant", "UnspecifiedImmutableFlag"})
    private void sendNotification(String title, String message) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A random id gives each notification its own slot instead of replacing an earlier one,
        // unless the same value happens to be drawn again.
        int notificationId = random.nextInt();
        Intent intent = new Intent(context, WelcomeActivity.class);
        PendingIntent pendingIntent;
        // A random request code makes each PendingIntent distinct, so FLAG_UPDATE_CURRENT seldom
        // finds an existing one to update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, random.nextInt(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, random.nextInt(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PUSH_CHANNEL_ID);
        String channelName = context.getResources().getString(R.string.Push_Channel_Name);
        // IMPORTANCE_HIGH allows heads-up display; once the channel exists, the user's own setting
        // for it wins over this value on later registrations.
        NotificationChannel channel = new NotificationChannel(PUSH_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);

        notificationManager.createNotificationChannel(channel);
        builder.setChannelId(PUSH_CHANNEL_ID);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);

        builder.setSmallIcon(R.drawable.icn_notification_small);
        builder.setContentText(message);
        builder.setStyle(bigTextStyle);
        builder.setContentIntent(pendingIntent);
        // The accent color tints the small icon; the null theme resolves the color without theme
        // attributes.
        builder.setColor(context.getResources().getColor(R.color.sonyAccentColor, null));
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must be stored before sendNotification runs, because that method reads this field rather
        // than a parameter.
        this.context = context;
        Bundle bundleIntent = intent.getExtras();

        // The type extra set by LocalPushHelper selects the branch; a value matching neither case
        // posts nothing.
        String pushType = bundleIntent.getString(LocalPushHelper.LOCAL_PUSH_TYPE);

        switch (pushType) {
            case LocalPushHelper.LOCAL_PUSH_TYPE_7DAYS: {
                String title = "";
                String message = context.getResources().getString(R.string.LocalPush_bookmark);
                sendNotification(title, message);
                break;
            }
            case LocalPushHelper.LOCAL_PUSH_TYPE_15DAYS: {
                String title = "";
                String message = context.getResources().getString(R.string.LocalPush_bookmark);
                sendNotification(title, message);
                break;
            }
        }
    }
}
