package jp.co.draratro.support.activity;

import static jp.co.draratro.support.AppTest.idle;
import static jp.co.draratro.support.AppTest.idleFor;
import static jp.co.draratro.support.AppTest.nextStarted;
import static jp.co.draratro.support.AppTest.open;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.draratro.support.AppTest;
import jp.co.draratro.support.R;

/**
 * From the launcher through the licence pages and the update check to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        AppTest.start();
    }

    @Test
    public void acceptingTheLicencePagesLeadsToHome() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        idleFor(1500);

        AcceptLicenseActivity licence = open(AcceptLicenseActivity.class, nextStarted());
        Button accept = licence.findViewById(R.id.accept);
        assertFalse(accept.isEnabled());
        ((CheckBox) licence.findViewById(R.id.welcome_page0_license_check)).setChecked(true);
        accept.performClick();
        idle();
        // The privacy policy is accepted once read to its end; then the two welcome pages.
        assertFalse(accept.isEnabled());
        ((ScrollView) licence.findViewById(R.id.pp_agree_scroll)).scrollTo(0, 10000);
        idle();
        for (int page = 1; page <= 3; page++) {
            assertTrue("page " + page, accept.isEnabled());
            accept.performClick();
            idle();
        }

        open(CheckUpdateActivity.class, nextStarted());
        HomeActivity home = open(HomeActivity.class, nextStarted());
        assertTrue(home.findViewById(R.id.viewpager).isShown());
    }
}
