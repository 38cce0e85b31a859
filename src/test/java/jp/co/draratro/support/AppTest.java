package jp.co.draratro.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * What the app's tests share: the stand-in server, and the app's background work (its AsyncTasks)
 * run on the test thread once the main looper is idle and a network's moment has passed, as on a
 * device the answer comes after the screen is laid out and its animations end.
 */
public final class AppTest {

    private static final Duration NETWORK_TIME = Duration.ofMillis(300);

    private static final List<Runnable> background = new ArrayList<>();

    private AppTest() {
    }

    /** The app's singletons, which would outlive the test's application. */
    private static final String[][] SINGLETONS = {
            {"jp.co.draratro.support.settings.SettingsHelper", "INSTANCE"},
            {"jp.co.draratro.support.util.CountryHelper", "INSTANCE"},
            {"jp.co.draratro.support.util.ServerHelper", "INSTANCE"},
            {"jp.co.draratro.support.feedback.FeedbackHelper", "INSTANCE"},
            {"jp.co.draratro.support.fcm.FcmHelper", "INSTANCE"},
            {"jp.co.draratro.support.gcm.GcmHelper", "INSTANCE"},
            {"jp.co.draratro.support.dynamiclinks.FirebaseDynamicLinksHelper", "instance"},
            {"jp.co.draratro.support.event.EventBus", "instance"},
            {"jp.co.draratro.support.activity.HomeActivity", "instance"},
    };

    /** Call first in each test: a new install on a new device. */
    public static void start() {
        try {
            for (String[] singleton : SINGLETONS) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        StandInServer.start();
        background.clear();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** Runs the main looper and the background work until both are done. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int round = 0; !background.isEmpty(); round++) {
            // Work that keeps starting more (a list paging past its end) fails instead of never ending.
            assertTrue("background work still starting after 100 rounds", round < 100);
            shadowOf(Looper.getMainLooper()).idleFor(NETWORK_TIME);
            while (!background.isEmpty()) {
                background.remove(0).run();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the given time pass, then idles. */
    public static void idleFor(long millis) {
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Opens the screen the intent names, as the system would (a screen that finishes in onCreate
     * goes no further), and lets it load.
     */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        idle();
        return controller.get();
    }
}
