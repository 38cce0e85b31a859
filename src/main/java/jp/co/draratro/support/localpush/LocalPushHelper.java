/*
 * Arms two one-shot reminder broadcasts to LocalPushReceiver, at noon 7 and 15 days from now, and
 * can cancel them. The two alarms are told apart by PendingIntent request codes 0 and 1, and each
 * intent carries a type extra that the receiver switches on. A settings flag records that
 * scheduling was handled, so scheduleLocalPush arms the alarms at most once while the flag stays
 * set. When the history database already lists a device, the flag is set and no alarms are armed.
 * One lazily created shared instance keeps the context from its first getInstance call.
 */
package jp.co.draratro.support.localpush;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import jp.co.draratro.support.db.HistoryDB;
import jp.co.draratro.support.settings.SettingsHelper;

public class LocalPushHelper {
    /**
     * Extra key under which each alarm intent carries one of the two type values below;
     * LocalPushReceiver reads the same key.
     */
    public static final String LOCAL_PUSH_TYPE = "LocalPushType";
    public static final String LOCAL_PUSH_TYPE_7DAYS = "LocalPushType7";
    public static final String LOCAL_PUSH_TYPE_15DAYS = "LocalPushType15";
    private static LocalPushHelper localPushHelper;
    /**
     * Request codes that keep the two PendingIntents apart; a cancel only matches when it uses the
     * same code and an Intent for the same component.
     */
    private static int LOCAL_PUSH_7DAYS = 0;
    private static int LOCAL_PUSH_15DAYS = 1;
    private Context context;

    private LocalPushHelper(Context context) {
        this.context = context;
    }

    @SuppressLint("WrongConstant")
    private void cancelAlarmFor15DaysLater() {
        // Rebuilds the 15-day PendingIntent with the same request code and target so AlarmManager
        // matches and removes it; extras are ignored when intents are matched, so the missing type
        // extra does not matter.
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, LocalPushReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), LOCAL_PUSH_15DAYS, intent,
                PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
    }

    @SuppressLint("WrongConstant")
    private void cancelAlarmFor7DaysLater() {
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, LocalPushReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), LOCAL_PUSH_7DAYS, intent,
                PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Returns today plus nextDays at 12:00:00 local time, with milliseconds left at their current
     * value. For example, 09:30:15 on day D with nextDays 7 gives D+7 at 12:00:00; Calendar.add
     * rolls over month and year ends.
     */
    private long get12ClockAfterDaysInTimeMillis(int nextDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, nextDays);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        return calendar.getTimeInMillis();
    }

    /**
     * Creates the instance on the first call only; the context passed to any later call is
     * ignored.
     */
    public static LocalPushHelper getInstance(Context context) {
        if (localPushHelper == null) {
            localPushHelper = new LocalPushHelper(context);
        }
        return localPushHelper;
    }

    @SuppressLint("WrongConstant")
    private void scheduleAlarmFor15DaysLater() {
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, LocalPushReceiver.class);
        intent.putExtra(LOCAL_PUSH_TYPE, LOCAL_PUSH_TYPE_15DAYS);
        PendingIntent pendingIntent;
        // From Android 12 (S) on, a mutability flag is required, so FLAG_IMMUTABLE is added;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), LOCAL_PUSH_15DAYS, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), LOCAL_PUSH_15DAYS, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // RTC_WAKEUP uses wall-clock time and wakes the device; set() lets the system deliver the
        // alarm inexactly on newer platforms.
        alarmManager.set(AlarmManager.RTC_WAKEUP, get12ClockAfterDaysInTimeMillis(15), pendingIntent);
    }

    @SuppressLint("WrongConstant")
    private void scheduleAlarmFor7DaysLater() {
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, LocalPushReceiver.class);
        intent.putExtra(LOCAL_PUSH_TYPE, LOCAL_PUSH_TYPE_7DAYS);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), LOCAL_PUSH_7DAYS, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), LOCAL_PUSH_7DAYS, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, get12ClockAfterDaysInTimeMillis(7), pendingIntent);
    }

    /**
     * Cancels both alarms but leaves the settings flag set, so a later scheduleLocalPush returns
     * early and does not re-arm them.
     */
    public void cancelLocalPush() {
        cancelAlarmFor7DaysLater();
        cancelAlarmFor15DaysLater();
    }

    public void scheduleLocalPush() {
        // A stored device means the reminders are not needed, so only the flag is set.
        HistoryDB historyDB = new HistoryDB(context);
        if (historyDB.getMyDevices().size() > 0) {
            SettingsHelper.getHelper(context).setLocalPushAlarm(true);
            return;
        }

        // Returning when the flag is set keeps the 7- and 15-day deadlines counted from the first
        // scheduling instead of pushing them later on each call.
        boolean isLocalPushAlarmSet = SettingsHelper.getHelper(context).isLocalPushAlarm();
        if (isLocalPushAlarmSet) {
            return;
        }
        scheduleAlarmFor7DaysLater();
        scheduleAlarmFor15DaysLater();

        // The flag is set only after both alarms are armed.
        SettingsHelper.getHelper(context).setLocalPushAlarm(true);
    }
}
