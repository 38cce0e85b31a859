package jp.co.draratro.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.common.internal.zzz;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import jp.co.draratro.support.activity.BaseActivity;
import jp.co.draratro.support.activity.HomeActivity;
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
            {"app.gesture.ConnectivityHolder", "instance"},
            {"jp.co.draratro.support.localpush.LocalPushHelper", "localPushHelper"},
            {"jp.co.draratro.support.customtab.SessionHelper", "sCurrentSession"},
            {"com.google.android.gms.gcm.GoogleCloudMessaging", "instance"},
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
        // The screens still open and the message list's refresh flag of an earlier test.
        BaseActivity.activities.clear();
        HomeActivity.msgListNeedRefresh = false;
        installPlayServices();
        StandInServer.start();
        background.clear();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /**
     * The host's part of a device: Google Play services and the Play Store installed and enabled,
     * at the version play-services-base asks for, signed with the certificate play-services-basement
     * checks (its GoogleSignatureVerifier compares the signature with the certificates the library
     * holds; the first, Google's release certificate, is read from the library here).
     */
    public static void installPlayServices() {
        byte[] certificate;
        try {
            Field certificates = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
            certificates.setAccessible(true);
            certificate = ObjectWrapper.unwrap(((zzz[]) certificates.get(null))[0].zzd());
        } catch (ReflectiveOperationException | RemoteException e) {
            throw new AssertionError(e);
        }
        for (String packageName : new String[] {GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_PACKAGE,
                GooglePlayServicesUtilLight.GOOGLE_PLAY_STORE_PACKAGE}) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.setLongVersionCode(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
            info.signatures = new Signature[] {new Signature(certificate)};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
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

    /** Begins the stand-in server again from its data set as changed so (a copy, named by the
     * standin.data property while it starts). */
    public static void serverData(Consumer<JsonObject> change) {
        try {
            JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/standin/data.json"))).getAsJsonObject();
            change.accept(data);
            Path copy = Files.createTempFile("standin", ".json");
            copy.toFile().deleteOnExit();
            Files.writeString(copy, data.toString());
            System.setProperty("standin.data", copy.toString());
            StandInServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            System.clearProperty("standin.data");
        }
    }

    /** How many requests to that path the stand-in received in this test (Picasso's image requests
     * come on its own threads, so a request's place in the log tells little). */
    public static int sent(String path) {
        int count = 0;
        for (String[] request : StandInServer.requests()) {
            count += request[2].equals(path) ? 1 : 0;
        }
        return count;
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Opens the screen the intent names, as the system would (the intent through a Parcel, its
     * objects by their own CREATOR; a screen that finishes in onCreate goes no further), and lets
     * it load.
     */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ActivityController<T> controller = Robolectric.buildActivity(screen, Intent.CREATOR.createFromParcel(parcel)).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        idle();
        return controller.get();
    }
}
