package jp.co.draratro.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The notifications the app shows, and the rules Android (target SDK 34) sets for them that
 * Robolectric does not enforce.
 */
public final class Notifications {

    private Notifications() {
    }

    public static NotificationManager manager() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    public static List<Notification> shown() {
        return shadowOf(manager()).getAllNotifications();
    }

    /** The one notification shown, which Android would post: its channel exists. */
    public static Notification only() {
        List<Notification> shown = shown();
        assertEquals(1, shown.size());
        String channel = shown.get(0).getChannelId();
        assertTrue("channel " + channel, channel != null && manager().getNotificationChannel(channel) != null);
        return shown.get(0);
    }

    /**
     * Android makes a PendingIntent only from a Context and, for target SDK 34, only with
     * FLAG_IMMUTABLE or FLAG_MUTABLE (the app's own need no changes: immutable); Robolectric lets
     * both pass.
     */
    public static void assertAndroidMakes(PendingIntent pendingIntent) {
        assertNotNull(shadowOf(pendingIntent).getSavedContext());
        assertTrue((shadowOf(pendingIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
    }

    /**
     * Starts the IntentService with the intent as the system does, and waits until its worker
     * thread has handled it.
     */
    public static void runIntentService(Class<? extends IntentService> service, Intent intent) {
        assertEquals(service.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        String worker = "IntentService[" + service.getSimpleName() + "]";
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals(worker) && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        AppTest.idle();
    }
}
