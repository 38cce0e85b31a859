/*
 * Tests three routes by which the app gets a push: an FCM message handed to
 * MyFirebaseMessagingService, a GCM broadcast that leads to GcmIntentService, and the local-push
 * alarms scheduled when the home screen launches. Each test fires its delivery, then sends the
 * notification's content intent and follows the screens it starts. Intents started by the app are
 * read back in order with nextStarted, so each one must be taken before the next is expected. All
 * tests share the application context.
 */
package jp.co.draratro.support.push;

import static jp.co.draratro.support.AppTest.idle;
import static jp.co.draratro.support.AppTest.nextStarted;
import static jp.co.draratro.support.AppTest.open;
import static jp.co.draratro.support.Notifications.assertAndroidMakes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

import jp.co.draratro.support.AppLaunch;
import jp.co.draratro.support.AppTest;
import jp.co.draratro.support.Notifications;
import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.HomeActivity;
import jp.co.draratro.support.activity.ProductHomeActivity;
import jp.co.draratro.support.activity.ViewMessageActivity;
import jp.co.draratro.support.activity.WelcomeActivity;
import jp.co.draratro.support.db.HistoryDB;
import jp.co.draratro.support.fcm.MyFirebaseMessagingService;
import jp.co.draratro.support.gcm.GcmIntentService;
import jp.co.draratro.support.server.response.Message;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.settings.SettingsHelper;
import standin.StandInServer;

/**
 * Push messages (FCM, GCM) and the local-push reminders, from their delivery to the screen their
 * notification opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Used to build the pushed intents, read string resources, and open the app's preferences and
     * history database.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTest.start();
    }

    @Test
    public void fcmMessageWithTheAppClosedShowsItsNotificationThatOpensTheMessage() throws Exception {
        // Only the licence is accepted and no screen is started, so the message arrives with the
        // app closed.
        AppLaunch.acceptLicence();
        // As Firebase delivers it: the data keys, the keys it adds, and the notification part.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("from", "YOUR_RELEASE_SENDER_ID").putExtra("google.message_id", "0:1705312800000000")
                .putExtra("notification_id", "1003").putExtra("notification_type", "MODEL").putExtra("priority", "CRITICAL")
                .putExtra("model", "TV-55A100").putExtra("title", "Software update 2.1 for TV-55A100")
                .putExtra("url", "/notifications/1003")
                .putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "TV-55A100")
                .putExtra("gcm.n.body", "Software update 2.1 for TV-55A100").putExtra("gcm.n.event_time", "1705312800000");
        // startCommand calls onStartCommand on this thread, which handles the intent and stops, so
        // the notification is posted before the call returns; start ids 1 and 2 mark two separate
        // deliveries.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        // The same message again is dropped.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 2);

        // The second, identical delivery must not add a notification, so exactly one is expected
        // here.
        Notification notification = Notifications.only();
        assertEquals("TV-55A100", notification.extras.getString(Notification.EXTRA_TITLE));
        assertAndroidMakes(notification.contentIntent);
        notification.contentIntent.send();
        // The content intent starts HomeActivity first; only once it is opened does the message
        // screen get started, so the two nextStarted calls must stay in this order.
        open(HomeActivity.class, nextStarted());
        Intent message = nextStarted();
        assertEquals(ViewMessageActivity.class.getName(), message.getComponent().getClassName());
        // The message id carried to the message screen is the pushed notification_id, "1003".
        assertEquals("1003", message.<Message>getParcelableExtra("notification").getMessageId());

        // The home screen's push registration finds Play services: no dialog, and the token is
        // stored and sent.
        assertNull(ShadowDialog.getLatestDialog());
        // getToken keeps one token in preferences per install, so this returns the same token the
        // home screen registered and posted.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, SettingsHelper.getHelper(app).getNotificationPrefs().getToken());
        // The token must appear as a quoted JSON string in the body posted to
        // setNotificationPrefs.
        assertTrue(StandInServer.lastBody("/api/v1/setNotificationPrefs").contains("\"" + token + "\""));
    }

    @Test
    public void gcmMessageShowsItsNotificationThatOpensTheMessage() throws Exception {
        // The notification extra has unquoted names and some unquoted values, so whatever reads it
        // must accept lenient JSON.
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("from", "YOUR_RELEASE_SENDER_ID")
                .putExtra("notification", "{notification_id: '1003', notification_type: MODEL, model: TV-55A100,"
                        + " priority: CRITICAL, title: 'Software update 2.1 for TV-55A100', url: '/notifications/1003'}");
        // The receiver gets the broadcast once the looper runs; it starts GcmIntentService, and
        // that start is then taken and run by hand.
        app.sendOrderedBroadcast(received, null);
        idle();
        Notifications.runIntentService(GcmIntentService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        Notification notification = Notifications.only();
        assertEquals("TV-55A100", notification.extras.getString(Notification.EXTRA_TITLE));
        assertAndroidMakes(notification.contentIntent);
        notification.contentIntent.send();
        Intent message = nextStarted();
        assertEquals("1003", message.<Message>getParcelableExtra("notification").getMessageId());
        // The message screen cancels the notification that opened it.
        open(ViewMessageActivity.class, message);
        // Opening the message screen leaves no notification shown.
        assertEquals(0, Notifications.shown().size());

        // A message without its notification shows none, and lets the device sleep again.
        received.removeExtra("notification");
        // The same broadcast, now with no notification extra, goes down the same receiver and
        // service path.
        app.sendOrderedBroadcast(received, null);
        idle();
        Notifications.runIntentService(GcmIntentService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(0, Notifications.shown().size());
        // The last wake lock taken must have been released by the end of the service run.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void localPushRemindsTwiceUntilAProductIsBookmarked() throws Exception {
        // Launching to home schedules the local-push reminders.
        HomeActivity home = AppLaunch.toHome(AppLaunch.launcher()).get();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> reminders = alarms.getScheduledAlarms();
        // Two alarms make the two reminders.
        assertEquals(2, reminders.size());

        // The first alarm goes off.
        reminders.get(0).operation.send();
        // The alarm's PendingIntent is sent directly instead of moving the clock; idle() runs what
        // it starts.
        idle();
        Notification reminder = Notifications.only();
        assertEquals(app.getString(R.string.LocalPush_bookmark), reminder.extras.getString(Notification.EXTRA_TEXT));
        assertAndroidMakes(reminder.contentIntent);
        // getSavedIntent shows the intent inside the PendingIntent, so tapping the reminder opens
        // WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        // A product bookmarked on its page, as the search results open it, cancels both.
        SWTSearch tv = new Gson().fromJson("{type: model, title: TV-55A100, url: '/support/products/TV-55A100',"
                + " displayName: 'Vista 55\" 4K TV', modelDisplayName: 'Vista 55\" 4K TV'}", SWTSearch.class);
        ProductHomeActivity product = open(ProductHomeActivity.class,
                new Intent(home, ProductHomeActivity.class).putExtra("origin", "Search").putExtra("product", tv));
        // The bookmark menu item is worked through its action view's click, not by selecting the
        // item.
        shadowOf(product).getOptionsMenu().findItem(R.id.bookmark).getActionView().performClick();
        idle();
        assertEquals(1, new HistoryDB(app).getMyDevices().size());
        // Bookmarking stores the product in HistoryDB as one of "my devices" and cancels both
        // scheduled reminders.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
