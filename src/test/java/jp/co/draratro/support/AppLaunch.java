package jp.co.draratro.support;

import static jp.co.draratro.support.AppTest.idleFor;
import static jp.co.draratro.support.AppTest.nextStarted;
import static jp.co.draratro.support.AppTest.open;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.draratro.support.activity.AcceptLicenseActivity;
import jp.co.draratro.support.activity.CheckUpdateActivity;
import jp.co.draratro.support.activity.HomeActivity;
import jp.co.draratro.support.activity.WelcomeActivity;
import jp.co.draratro.support.settings.SettingsHelper;

/**
 * The app opened by a user who accepted the licence pages before (stored as their accept buttons
 * store it), from the launcher or a link through the splash, the licence screen and the update
 * check to the home screen.
 */
public final class AppLaunch {

    private AppLaunch() {
    }

    /** The launcher's intent. */
    public static Intent launcher() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** What AcceptLicenseActivity's accept button stores on the licence, privacy and PIM pages. */
    public static void acceptLicence() {
        SettingsHelper settings = SettingsHelper.getHelper(RuntimeEnvironment.getApplication());
        settings.setLicenseAccepted(true);
        settings.setPPLicenseAccepted(true);
        settings.setImproveAgreement(true);
    }

    /** Opens WelcomeActivity with the intent and follows the screens it starts to the home screen. */
    public static ActivityController<HomeActivity> toHome(Intent launch) {
        acceptLicence();
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        idleFor(1500);
        open(AcceptLicenseActivity.class, nextStarted());
        open(CheckUpdateActivity.class, nextStarted());
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        AppTest.idle();
        return controller;
    }

    /** The next screen the app started, skipping any of another class; null when none. */
    public static Intent nextStartedOf(Class<? extends Activity> screen) {
        for (Intent next; (next = nextStarted()) != null; ) {
            if (screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}
