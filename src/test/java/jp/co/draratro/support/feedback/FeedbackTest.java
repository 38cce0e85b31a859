/*
 * Drives the feedback notification through its whole path. FeedbackHelper schedules an alarm;
 * firing it and running FeedbackIntentService posts the notification, whose actions, dismissal and
 * dialog are then checked, with the answer read from AnalyticsHelper's log.
 * handleNextFeedbackIntent must follow every alarm fired or action sent, since it runs the service
 * work those broadcasts start. The second test launches the app twice to check that the rating
 * reminder appears once and not again after No thanks.
 */
package jp.co.draratro.support.feedback;

import static jp.co.draratro.support.AppTest.idle;
import static jp.co.draratro.support.AppTest.idleFor;
import static jp.co.draratro.support.AppTest.nextStarted;
import static jp.co.draratro.support.AppTest.open;
import static jp.co.draratro.support.Notifications.assertAndroidMakes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;

import jp.co.draratro.support.AppLaunch;
import jp.co.draratro.support.AppTest;
import jp.co.draratro.support.Notifications;
import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.FeedbackReminderActivity;

/**
 * The feedback notification and the rating reminder: shown when due, and the user's answer taken.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTest.start();
    }

    @Test
    public void feedbackNotificationTakesTheAnswer() throws Exception {
        // The shadow lets the test read and fire the scheduled alarm without waiting for it.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Due 60000 ms ahead on the elapsed-realtime clock; the alarm is fired directly below, so
        // that delay is never waited out.
        FeedbackHelper.getHelper(app).scheduleFeedbackNotification(SystemClock.elapsedRealtime() + 60000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertAndroidMakes(alarm.operation);
        // Firing sends the alarm's broadcast. The next call runs the service it starts, after
        // which exactly one notification is expected.
        alarms.fireAlarm(alarm);
        handleNextFeedbackIntent();
        Notification notification = Notifications.only();
        // Action 0 is taken as Give feedback and action 1 as No thanks, by their order on the
        // notification.
        PendingIntent giveFeedback = notification.actions[0].actionIntent;
        PendingIntent noThanks = notification.actions[1].actionIntent;
        assertAndroidMakes(giveFeedback);
        assertAndroidMakes(noThanks);
        assertAndroidMakes(notification.contentIntent);
        // The alarm and each button have their own PendingIntent.
        assertEquals(3, new HashSet<>(Arrays.asList(shadowOf(alarm.operation).getRequestCode(),
                shadowOf(giveFeedback).getRequestCode(), shadowOf(noThanks).getRequestCode())).size());

        // Scheduled again meanwhile: "Give feedback" still answers, which removes the notification.
        FeedbackHelper.getHelper(app).scheduleFeedbackNotification(SystemClock.elapsedRealtime() + 60000);
        // The feedback was scheduled again just before, so sending this action checks that the new
        // alarm's PendingIntent did not replace the button's; the three distinct request codes
        // keep them apart.
        giveFeedback.send();
        handleNextFeedbackIntent();
        assertEquals(0, Notifications.shown().size());

        // Its tap opens the dialog, shown once when the screen is turned, which records the answer.
        notification.contentIntent.send();
        // The dialog activity is rebuilt from the same intent and recreated, as on a rotation. One
        // fragment afterwards means the dialog was not added a second time.
        FeedbackDialogActivity dialogActivity = open(FeedbackDialogActivity.class, nextStarted());
        dialogActivity = Robolectric.buildActivity(FeedbackDialogActivity.class, dialogActivity.getIntent()).setup().recreate().get();
        idle();
        assertEquals(1, dialogActivity.getSupportFragmentManager().getFragments().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialogActivity.isFinishing());
        boolean recorded = false;
        // The answer is checked through log lines tagged AnalyticsHelper; any line starting with
        // the positive FEEDBACK event counts.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("AnalyticsHelper")) {
            recorded |= log.msg.startsWith("Event: FEEDBACK {BUTTON_PRESS=positive}");
        }
        assertTrue(recorded);
    }

    /** FeedbackBroadcastReceiver hands the broadcast to FeedbackIntentService. */
    private void handleNextFeedbackIntent() {
        idle();
        // The application shadow yields the service intent the receiver started, and
        // Notifications.runIntentService runs it as FeedbackIntentService.
        Notifications.runIntentService(FeedbackIntentService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void ratingReminderShowsOnceAndNotAgainAfterAnAnswer() {
        AppLaunch.toHome(AppLaunch.launcher());
        // The clock runs 2000 ms after each launch before the reminder is looked for, the same
        // wait both times, so the second check is comparable with the first.
        idleFor(2000);
        FeedbackReminderActivity reminder = open(FeedbackReminderActivity.class, AppLaunch.nextStartedOf(FeedbackReminderActivity.class));
        reminder.findViewById(R.id.noThanks).performClick();
        assertTrue(reminder.isFinishing());

        // The next launch.
        AppLaunch.toHome(AppLaunch.launcher());
        idleFor(2000);
        // After No thanks, the next launch starts no FeedbackReminderActivity.
        assertNull(AppLaunch.nextStartedOf(FeedbackReminderActivity.class));
    }
}
